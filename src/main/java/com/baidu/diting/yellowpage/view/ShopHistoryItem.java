/*
 * A single-line, clickable text item for one browsing-history shop. bindShop stores the shop and
 * its display position. A click logs a statistics event with that position, saves a browse record
 * through the manager, and opens the detail activity with the shop's name and URL in a bundle
 * under the "bundle" extra. initView applies the same fixed styling from every constructor.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.dao.ShopHistory;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.FNDetailFragmentActivity;

public class ShopHistoryItem extends TextView {

    private ShopHistory shop;
    /**
     * Position as passed to bindShop; LastestBrowseItems passes 1-based values, so the first
     * item's stat label reads "click_item_1".
     */
    private int position = 0;

    public ShopHistoryItem(Context context) {
        super(context);
        initView(context);
    }

    public ShopHistoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShopHistoryItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setTextSize(15);
        setTextColor(context.getResources().getColor(R.color.c2));
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.yellowpage_text_item_selector));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before bindShop, or after binding null, do nothing.
                if (shop != null) {
                    StatWrapper.event(getContext(), "id_click_latest_shop_item",
                            "click_item_" + position, 1);
                    // Records the shop as browsed again on each click.
                    YellowPageManagerV2.getInstance().saveBrowseRecord(shop.getName(),
                            shop.getNumber(), shop.getUrl());
                    Intent intent = new Intent(getContext(), FNDetailFragmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_EXTRA_CATEGORY_TITLE", shop.getName());
                    bundle.putString("INTENT_EXTRA_CATEGORY_URL", shop.getUrl());
                    intent.putExtra("bundle", bundle);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void bindShop(ShopHistory cv, int position) {
        shop = cv;
        this.position = position;
        if (shop != null) {
            setText(shop.getName());
        } else {
            // Clears the text for null, so the view never keeps showing an earlier shop's name.
            setText("");
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Setting a background drawable can apply that drawable's own padding, so the background
        // is set first and the requested padding is applied after it, which lets the requested
        // padding win.
        setBackgroundDrawable(getContext().getResources().getDrawable(
                R.drawable.yellowpage_text_item_selector));
        super.setPadding(left, top, right, bottom);
    }
}
