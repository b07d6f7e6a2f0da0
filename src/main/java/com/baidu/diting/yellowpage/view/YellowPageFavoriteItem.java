/*
 * A row showing one favorite category name, which reports clicks on that name to a listener
 * supplied by the caller. bindCategory stores the category and listener together. onClick passes
 * the stored category to the listener, so the callback receives whatever was last bound, including
 * null.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.diting.yellowpage.entity.v2.YCollectionCategory;
import com.daldato.dxbb.R;

public class YellowPageFavoriteItem extends RelativeLayout implements View.OnClickListener {

    /**
     * Callback for a tap on the category name; it receives the bound category.
     */
    public static interface OnFavoriteItemClickListener {
        void onCategoryClick(YCollectionCategory category);
    }

    private OnFavoriteItemClickListener listener;
    private YCollectionCategory category;
    private TextView categoryName;

    public YellowPageFavoriteItem(Context context) {
        super(context);
        initView(context);
    }

    public YellowPageFavoriteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public YellowPageFavoriteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout and returns this, so the lookup searches
        // this view.
        View root = inflate(context, R.layout.yellow_page_favorite_item, this);
        categoryName = (TextView) root.findViewById(R.id.category_name);

        categoryName.setOnClickListener(this);
    }

    public void bindCategory(YCollectionCategory category, OnFavoriteItemClickListener listener) {
        this.category = category;
        this.listener = listener;
        // A null category is still stored, and the previous name stays shown, so a click then
        // reports null.
        if (this.category != null) {
            this.categoryName.setText(category.name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_name:
                // Clicks before bindCategory, or after binding a null listener, are ignored.
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
                break;
        }
    }
}
