/*
 * Hosts the recommended-app list, which stays hidden until a non-empty list is shown. Attaching
 * registers on the bus and asks the manager to load the app list, and detaching unregisters. The
 * subscribed handler passes the event's entities to showApps. showApps rebuilds one
 * YellowPageAppItem per entity with a 0-based position and shows a divider above every item except
 * the first.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.diting.yellowpage.entity.v2.YAppEntity;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.baidu.diting.yellowpage.events.AppRecommentListAvailableEvent;
import com.daldato.dxbb.R;
import com.squareup.otto.Subscribe;

import java.util.List;

public class YellowPageAppListView extends RelativeLayout {

    private LinearLayout appContainer;

    public YellowPageAppListView(Context context) {
        this(context, null);
    }

    public YellowPageAppListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YellowPageAppListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.yellow_page_applist_layout, this);
        appContainer = (LinearLayout) findViewById(R.id.app_container);
        setVisibility(View.GONE);
    }

    public void refresh() {
        YellowPageManagerV2.bus.register(this);
        YellowPageManagerV2.getInstance().loadAppList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events from reaching a view that is no longer attached.
        YellowPageManagerV2.bus.unregister(this);
    }

    @Subscribe
    public void onAppRecommentListAvailable(AppRecommentListAvailableEvent event) {
        showApps(event.appEntities);
    }

    public void showApps(List<YAppEntity> appEntities) {
        // A null list hides the view without removing old rows; an empty list removes them and
        // hides the view.
        if (appEntities == null) {
            setVisibility(View.GONE);
        } else {
            appContainer.removeAllViews();
            Context mContext = getContext();
            int size = appEntities.size();
            for (int i = 0; i < size; i++) {
                YAppEntity app = appEntities.get(i);
                YellowPageAppItem item = new YellowPageAppItem(mContext);
                item.bindApp(app, i);
                appContainer.addView(item);
                // The divider appears only between rows: for three apps, rows 1 and 2 show it and
                // row 0 does not.
                if (i != 0) {
                    item.setTopLineVisibility(View.VISIBLE);
                } else {
                    item.setTopLineVisibility(View.GONE);
                }
            }

            if (size > 0) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }
}
