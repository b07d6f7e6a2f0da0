/*
 * Inflates calllog_title_divider into this FrameLayout and keeps references to its title,
 * subtitle, lines, arrow and more views, plus big_divider_height in pixels.
 */
package com.baidu.diting.timeline.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

public class TitleDivider extends FrameLayout {

    public TitleDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the views as children, so the findViewById calls
        // below search them.
        LayoutInflater.from(context).inflate(R.layout.calllog_title_divider, this);
        titleView = (TextView) findViewById(R.id.timeline_title);
        subtitleView = findViewById(R.id.timeline_subtitile);
        topLine = findViewById(R.id.call_log_item_layout_with_action);
        bottomLine = findViewById(R.id.calllog_divide_bottom);
        arrowView = findViewById(R.id.calllog_divide_arrow);
        moreView = findViewById(R.id.calllog_divide_more);
        // getDimension returns a float and the cast drops the fraction, e.g. 2.5 becomes 2.
        dividerHeight = (int) getResources().getDimension(R.dimen.big_divider_height);
    }

    private TextView titleView;
    private View subtitleView;
    private View topLine;
    private View bottomLine;
    private View arrowView;
    private View moreView;

    private int dividerHeight;

}
