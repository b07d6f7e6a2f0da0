/*
 * Row view for one search suggestion: bind writes the model's text into the suggest label, and
 * setDividerVisible shows or hides the last-item divider. Child views are looked up on each call
 * rather than cached.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.model.SuggestModel;

public class FNSuggestListItemView extends LinearLayout {

    public FNSuggestListItemView(Context context) {
        super(context);
    }

    public FNSuggestListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void bind(SuggestModel item) {
        ((TextView) findViewById(R.id.suggest)).setText(item.getText());
    }

    public void setDividerVisible(boolean visible) {
        View divider = findViewById(R.id.last_item_divider);
        // The null check lets layouts without a last-item divider use this view.
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
