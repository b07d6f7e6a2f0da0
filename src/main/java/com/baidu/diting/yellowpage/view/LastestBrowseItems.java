/*
 * Lists recently browsed shops as wrapped text items, with a "see more" control that changes the
 * layout's line limit. refresh registers on the bus once per pending load and asks the manager for
 * the latest browse shops. onLatestListAvailable rebuilds one ShopHistoryItem per ShopHistory,
 * shows the view when the list is non-empty, clears loading and unregisters. onMeasure decides
 * after each measure pass whether the see-more control shows, based on whether the wrap layout
 * reports hidden lines.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.diting.dao.ShopHistory;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.baidu.diting.yellowpage.events.LatestBrowseShopListEvent;
import com.daldato.dxbb.R;
import com.daldato.dxbb.view.AutoWrapLayout;
import com.squareup.otto.Subscribe;

import java.util.List;

public class LastestBrowseItems extends RelativeLayout {

    /**
     * Holds the history items; its line limit and hasMoreLines drive the see-more control.
     */
    private AutoWrapLayout browseLayout;
    private View seeMoreView;
    /**
     * Set by refresh and cleared by the event handler, so each bus registration is matched by one
     * unregister.
     */
    private boolean loading = false;

    public LastestBrowseItems(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.latest_browse_shop_items, this);
        browseLayout = (AutoWrapLayout) findViewById(R.id.latest_browse_items);
        seeMoreView = findViewById(R.id.click_see_more);
        // Both start hidden: the container until a non-empty list arrives, and the see-more
        // control until measuring finds hidden lines.
        setVisibility(View.GONE);
        seeMoreView.setVisibility(View.GONE);

        seeMoreView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the layout's max lines to 0 and hides the control; the next onMeasure reads
                // hasMoreLines again and shows the control if lines are still reported hidden.
                browseLayout.setMaxLines(0);
                seeMoreView.setVisibility(View.GONE);
            }
        });
        browseLayout.setPaddingProvider(paddingProvider);
    }

    public LastestBrowseItems(Context context) {
        this(context, null, 0);
    }

    public LastestBrowseItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void refresh() {
        // register only once until the pending list has arrived
        if(!loading){
            loading = true;
            YellowPageManagerV2.bus.register(this);
        }
        YellowPageManagerV2.getInstance().loadLatestBrowseShops();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onLatestListAvailable(LatestBrowseShopListEvent event) {
        browseLayout.removeAllViews();

        List<ShopHistory> shops = event.getShops();
        // shops is used without a null check, so the event must carry a list; an empty list leaves
        // visibility as it was.
        int size = shops.size();
        for (int i = 0; i < size; i++) {
            ShopHistoryItem item = new ShopHistoryItem(getContext());
            // The position is 1-based, and the item also uses it in its click statistics label.
            item.bindShop(shops.get(i), i + 1);
            browseLayout.addView(item);
        }
        if (shops.size() > 0) {
            setVisibility(View.VISIBLE);
        }
        // Cleared before unregistering, so the next refresh registers again.
        loading = false;
        YellowPageManagerV2.bus.unregister(this);
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Runs after super.onMeasure, so the child layout has been measured for this pass before
        // hasMoreLines is read.
        super.onMeasure(width, height);
        // offer "see more" while the layout hides some lines
        if (browseLayout.hasMoreLines()) {
            seeMoreView.setVisibility(View.VISIBLE);
        } else {
            seeMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Items get 18dp horizontal padding on the outer side of the first and last positions and 22dp
     * on inner sides, with no vertical padding. A single item is both first and last, so it gets
     * 18dp on both sides.
     */
    private AutoWrapLayout.IPaddingProvider paddingProvider = new AutoWrapLayout.IPaddingProvider() {

        @Override
        public int getTopPadding(int index, int count, boolean isFirst, boolean isLast) {
            return 0;
        }

        @Override
        public int getRightPadding(int index, int count, boolean isFirst, boolean isLast) {
            return isLast ? SystemUtils.dipToPx(getContext(), 18.0F)
                          : SystemUtils.dipToPx(getContext(), 22.0F);
        }

        @Override
        public int getLeftPadding(int index, int count, boolean isFirst, boolean isLast) {
            return isFirst ? SystemUtils.dipToPx(getContext(), 18.0F)
                           : SystemUtils.dipToPx(getContext(), 22.0F);
        }

        @Override
        public int getBottomPadding(int index, int count, boolean isFirst, boolean isLast) {
            return 0;
        }
    };
}
