/*
 * Settings screen for data updates that shows download controls and refreshes item summaries.
 * Child views are looked up once inflation ends. The inner EventHandler is registered with the
 * global Otto bus only while the view is attached, so bus events reach it only between attach and
 * detach. A ToggleCancelButtonEvent shows or hides the cancel-all button and its shadow by the
 * download manager's running count, and an UpdateSuccessEvent picks which of the two update items
 * gets a new summary. Pressing cancel-all stops the downloads and hides the buttons at once.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.android.common.utils.DXbbLog;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.LabelUpdateManager;
import com.daldato.dxbb.phonelocation.LocationUpdateManager;
import com.daldato.dxbb.preference.PreferenceScreen;
import com.daldato.dxbb.update.download.DataDownloadManager;
import com.daldato.dxbb.update.event.ToggleCancelButtonEvent;
import com.daldato.dxbb.update.event.UpdateSuccessEvent;
import com.daldato.dxbb.update.view.DataUpdateItemView;
import com.squareup.otto.Subscribe;

public class DataUpdateSettingView extends RelativeLayout implements View.OnClickListener {

    private final static String TAG = "DataUpdateSettingView";

    private PreferenceScreen preferenceScreen;

    private View bottomBarShadow;

    private DataUpdateItemView locationUpdateItem;
    private DataUpdateItemView strangerNumberItem;
    private View cancelAllButton;

    /**
     * A single instance is kept so that the same object registered on attach is the one
     * unregistered on detach.
     */
    private EventHandler eventHandler = new EventHandler();

    public DataUpdateSettingView(Context context) {
        super(context);
    }

    public DataUpdateSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataUpdateSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs onFinishInflate to have run, since both views are looked up there.
     */
    private void showButtons() {
        bottomBarShadow.setVisibility(VISIBLE);
        cancelAllButton.setVisibility(VISIBLE);
    }

    private void hideButtons() {
        cancelAllButton.setVisibility(GONE);
        bottomBarShadow.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DXbbLog.logError(TAG, "onAttachedToWindow");

        EventBusFactory.globalBus.register(eventHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DXbbLog.logError(TAG, "onDetachedFromWindow");

        EventBusFactory.globalBus.unregister(eventHandler);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 取消选项按钮的引用及点击监听
        cancelAllButton = findViewById(R.id.cancel_all_btn);
        cancelAllButton.setOnClickListener(this);

        bottomBarShadow = findViewById(R.id.bottombar_shadow);

        preferenceScreen = (PreferenceScreen) findViewById(R.id.preference_screen);
        // The categories are built as soon as the screen reference is found.
        preferenceScreen.refreshCategories();

        locationUpdateItem = (DataUpdateItemView) findViewById(R.id.update_loaction_view);
        strangerNumberItem = (DataUpdateItemView) findViewById(R.id.update_stranger_number_view);
    }

    @Override
    public void onClick(View view) {

        DXbbLog.logError(TAG, "onClick");

        switch (view.getId()) {
            case R.id.cancel_all_btn: {
                // The buttons are hidden right after cancelling, without waiting for a
                // ToggleCancelButtonEvent.
                DataDownloadManager.getInstance().cancelAll();
                hideButtons();
            }
            break;
        }
    }

    public class EventHandler {

        @Subscribe
        public void dataUpdate(ToggleCancelButtonEvent event) {
            // Reads the live running count instead of event data: a count of 2 shows the buttons,
            // and 0 hides them.
            if (DataDownloadManager.getInstance().getRunningCount() > 0) {
                showButtons();
            } else {
                hideButtons();
            }
        }

        @Subscribe
        public void updateSuccess(UpdateSuccessEvent event) {
            DXbbLog.logError(TAG, "updateSuccess");

            String type = event.getData();
            Context context = getContext();
            // The event's string selects the item: phone_location_update refreshes the location
            // item, phone_label_update refreshes the stranger-number item, and any other string
            // only logs a warning.
            if (type.equals("phone_location_update")) {
                locationUpdateItem.setSummary(LocationUpdateManager.getInstance(context).getUpdateName());
            } else if (type.equals("phone_label_update")) {
                strangerNumberItem.setSummary(LabelUpdateManager.getInstance(context).getUpdateName());
            } else {
                DXbbLog.logWarn(TAG, "arguments invalidate");
            }
        }
    }
}
