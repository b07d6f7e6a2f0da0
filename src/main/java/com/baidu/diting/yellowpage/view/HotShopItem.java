/*
 * Clickable row for one hot shop that inflates its own layout in the constructor and shows the
 * shop name and formatted number. bind stores the YSuggest and its list position. Once a
 * suggestion is bound, a click logs a stat event tagged with that position and opens an
 * FNDialerPopup over the root view to call the shop's number.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.common.utils.Utils;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.yellowpage.entity.v2.YSuggest;
import com.daldato.dxbb.R;

public class HotShopItem extends RelativeLayout {
    private TextView nameView;
    private TextView numberView;
    private YSuggest suggest;
    /**
     * List position, used only to label the click stat: position 3 gives click_item_3.
     */
    private int position =0;

    public HotShopItem(Context context) {
        this(context, null);
    }

    public HotShopItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotShopItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.hot_shop_item, this);
        bindViews(context);
        setClickable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yellowpage_text_item_selector));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suggest != null) {
                    StatWrapper.event(getContext(), "id_click_hot_number_item", "click_item_"+position, 1);
                    // The root view only anchors the popup, which is shown centered over the
                    // window.
                    new FNDialerPopup(getContext(), v.getRootView(), suggest.tel,
                            suggest.name, "id_hot_number_dial_out").show();
                }
            }
        });
    }

    private void bindViews(Context context) {
        nameView = (TextView) findViewById(R.id.tv_name);
        numberView = (TextView) findViewById(R.id.tv_number);
    }


    public void bind(YSuggest suggest,int position) {
        this.suggest=suggest;
        this.position=position;
        // A null suggestion replaces the stored one but leaves the old text on screen, and later
        // clicks then do nothing.
        if (this.suggest != null) {
            nameView.setText(suggest.name);
            numberView.setText(Utils.formatPhoneNumber(suggest.tel));
        }
    }
}
