/*
 * Renders one row of a rank list and turns a tap on the row into a label event. bind copies a
 * BadgeRankItem into five text views, looks up the number's location through PhoneLocationUtil and
 * colors the rank by place. onClick reads the number and label back from those views and posts a
 * LabelIntentFactory event on ActionRouter.EventBus. Because the click reads the views rather than
 * the item, bind must run before a tap for the event to carry data.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.event.LabelIntentFactory;
import com.daldato.dxbb.badge.model.BadgeRankItem;
import com.daldato.phonelocation.PhoneLocationUtil;

public class BadgeRankListItemView extends RelativeLayout implements View.OnClickListener {
    private TextView rankView;
    private TextView numberView;
    private TextView labelView;
    private TextView countView;
    private TextView locationView;

    public BadgeRankListItemView(Context context) {
        super(context);
    }

    public BadgeRankListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeRankListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        rankView = (TextView) findViewById(R.id.rank);
        numberView = (TextView) findViewById(R.id.number);
        countView = (TextView) findViewById(R.id.count);
        labelView = (TextView) findViewById(R.id.label);
        locationView = (TextView) findViewById(R.id.call_location);

        setOnClickListener(this);
    }

    public void bind(BadgeRankItem item) {
        String number = item.getNumber();

        String location = PhoneLocationUtil.getLocation(number);

        int rank = item.getRank();

        // Ranks 1, 2 and 3 each get their own color, and every other value, including 0 or a
        // negative, gets the "other" color. For example, rank 7 uses report_rank_number_other.
        if (rank == 1) {
            rankView.setTextColor(getResources().getColor(R.color.report_rank_number_one));
        } else if (rank == 2) {
            rankView.setTextColor(getResources().getColor(R.color.report_rank_number_two));
        } else if (rank == 3) {
            rankView.setTextColor(getResources().getColor(R.color.report_rank_number_three));
        } else {
            rankView.setTextColor(getResources().getColor(R.color.report_rank_number_other));
        }

        rankView.setText(String.valueOf(rank));
        numberView.setText(number);
        labelView.setText(item.getLabel());
        countView.setText(item.getCount());
        locationView.setText(location);
    }

    @Override
    public void onClick(View v) {
        // The number and label come from the displayed text, so they are whatever bind last set,
        // or empty strings if bind has not run.
        ActionRouter.EventBus.post(LabelIntentFactory.create(numberView.getText().toString(),
                labelView.getText().toString()));
    }
}
