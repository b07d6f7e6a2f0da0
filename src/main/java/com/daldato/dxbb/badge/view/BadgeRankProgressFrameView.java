/*
 * A deprecated rank panel with a rank label and a progress bar, both found by id once the view is
 * inflated from XML. levelDrawables lists three layer-list drawables in level order, with level1
 * at index 0 and level3 at index 2.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

@Deprecated
public class BadgeRankProgressFrameView extends RelativeLayout implements View.OnClickListener {
    private TextView rankView;
    private ProgressBar progressBar;
    private int[] levelDrawables = new int[] {
            R.drawable.unknown_number_report_rank_progress_bar_layerlist_level1,
            R.drawable.unknown_number_report_rank_progress_bar_layerlist_level2,
            R.drawable.unknown_number_report_rank_progress_bar_layerlist_level3,
    };

    public BadgeRankProgressFrameView(Context context) {
        super(context);
    }

    public BadgeRankProgressFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeRankProgressFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist among this view's XML children, or the fields are set to null.
        rankView = (TextView) findViewById(R.id.badge_rank);
        progressBar = (ProgressBar) findViewById(R.id.badge_rank_progress);
    }

    @Override
    public void onClick(View v) {
    }

}
