/*
 * Shows a wrapped row of hot-shop entries loaded by the yellow-page manager, starting hidden until
 * data arrives. Attaching to the window calls refresh, which registers this view on the shared bus
 * and asks the manager to load the index asynchronously. The subscribed handler then rebuilds one
 * HotShopItem per hot shop, numbered from 1, and sets visibility from the list size. The
 * registered flag is state shared by refresh and the handler; the handler unregisters only after a
 * result that carries a hot-shop list.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.diting.yellowpage.entity.v2.YellowPageIndexEntityV2;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.baidu.diting.yellowpage.events.YellowEntityAvailableEvent;
import com.daldato.dxbb.R;
import com.daldato.dxbb.view.AutoWrapLayout;
import com.squareup.otto.Subscribe;

public class HotShopItems extends RelativeLayout {

    /**
     * Receives the item views; paddingProvider sets each child's spacing from its position.
     */
    private AutoWrapLayout hotShopLayout;
    /**
     * True from the refresh that registered on the bus until the handler unregisters; it stops a
     * second registration.
     */
    private boolean registered;

    public HotShopItems(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.hot_shop_items, this);
        this.hotShopLayout = (AutoWrapLayout) findViewById(R.id.hot_shop_layout);
        // Stays hidden until the event handler finds at least one hot shop.
        setVisibility(View.GONE);
        // paddingProvider is a field initializer, which runs before this constructor body, so it
        // is already non-null here.
        hotShopLayout.setPaddingProvider(paddingProvider);
    }

    public HotShopItems(Context context) {
        this(context, null, 0);
    }

    public HotShopItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void refresh() {
        // Registers on the bus before starting the load so the result event can reach this view;
        // it is called both on attach and on the fragment's resume, so it registers only once.
        if (!registered) {
            YellowPageManagerV2.bus.register(this);
            registered = true;
        }
        YellowPageManagerV2.getInstance().loadIndexAsync();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onLatestListAvailable(YellowEntityAvailableEvent event) {
        // Clears old children first, so each event replaces the list instead of appending to it.
        hotShopLayout.removeAllViews();
        YellowPageIndexEntityV2 index = event.getEntity();

        if (index != null && index.hotShops != null) {

            int size = index.hotShops.size();
            for (int i = 0; i < size; i++) {
                HotShopItem item = new HotShopItem(getContext());
                // The position is 1-based: the first shop is bound with 1.
                item.bind(index.hotShops.get(i), i + 1);
                hotShopLayout.addView(item);
            }
            if (index.hotShops.size() > 0) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
            // Unregisters only in this branch; a null index or null list leaves the view
            // registered and the flag true, so a later refresh does not register again.
            YellowPageManagerV2.bus.unregister(this);
            registered = false;
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Horizontal padding is 18dp on the outer edges and 27dp on inner sides. For three items, the
     * first gets 18dp left and 27dp right, and the last gets 27dp left and 18dp right. Top and
     * bottom are 15dp each, converted by dipToPx on every call.
     */
    private AutoWrapLayout.IPaddingProvider paddingProvider = new AutoWrapLayout.IPaddingProvider() {

        @Override
        public int getTopPadding(int index, int count, boolean isFirst, boolean isLast) {
            return SystemUtils.dipToPx(getContext(), 15.0F);
        }

        @Override
        public int getRightPadding(int index, int count, boolean isFirst, boolean isLast) {
            return isLast ? SystemUtils.dipToPx(getContext(), 18.0F)
                          : SystemUtils.dipToPx(getContext(), 27.0F);
        }

        @Override
        public int getLeftPadding(int index, int count, boolean isFirst, boolean isLast) {
            return isFirst ? SystemUtils.dipToPx(getContext(), 18.0F)
                           : SystemUtils.dipToPx(getContext(), 27.0F);
        }

        @Override
        public int getBottomPadding(int index, int count, boolean isFirst, boolean isLast) {
            return SystemUtils.dipToPx(getContext(), 15.0F);
        }
    };
}
