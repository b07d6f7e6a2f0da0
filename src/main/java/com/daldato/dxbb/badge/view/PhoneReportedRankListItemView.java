/*
 * One row of the reported-number ranking. bind copies a PhoneReportedRankModel into five text
 * views, colours the rank so the top three stand apart, and looks up the number's location through
 * PhoneNumberUtils. Clicking anywhere on the row posts a RankItemClickEvent carrying the number
 * and label as they are currently displayed. Views are found in onFinishInflate, so bind works
 * only on an inflated row.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.model.PhoneReportedRankModel;
import com.daldato.dxbb.event.RankItemClickEvent;
import com.daldato.phonelocation.PhoneNumberUtils;

public class PhoneReportedRankListItemView extends RelativeLayout implements
        View.OnClickListener {
    private TextView rankText;
    private TextView numberText;
    private TextView labelText;
    private TextView countText;
    private TextView callLocationText;

    public PhoneReportedRankListItemView(Context context) {
        super(context);
    }

    public PhoneReportedRankListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneReportedRankListItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        rankText = (TextView) findViewById(R.id.rank);
        numberText = (TextView) findViewById(R.id.number);
        countText = (TextView) findViewById(R.id.count);
        labelText = (TextView) findViewById(R.id.label);
        callLocationText = (TextView) findViewById(R.id.call_location);
        // The listener is set on the row itself rather than on a child, so the whole row is the
        // tap target.
        setOnClickListener(this);
    }

    public void bind(PhoneReportedRankModel rankModel) {
        String number = rankModel.getNumber();
        String numberLabel = PhoneNumberUtils.getLocation(number);

        int rank = rankModel.getRank();
        // Ranks 1, 2 and 3 each get their own colour; every other rank, including 0 or a negative
        // value, gets the shared colour.
        if (rank == 1) {
            rankText.setTextColor(getResources().getColor(
                    R.color.report_rank_number_one));
        } else if (rank == 2) {
            rankText.setTextColor(getResources().getColor(
                    R.color.report_rank_number_two));
        } else if (rank == 3) {
            rankText.setTextColor(getResources().getColor(
                    R.color.report_rank_number_three));
        } else {
            rankText.setTextColor(getResources().getColor(
                    R.color.report_rank_number_other));
        }
        rankText.setText(String.valueOf(rank));
        numberText.setText(number);
        labelText.setText(rankModel.getLabel());
        countText.setText(rankModel.getCount());
        callLocationText.setText(numberLabel);
    }

    @Override
    public void onClick(View v) {
        // Reads back from the text views instead of keeping the model, so the event reflects the
        // last bind; before any bind, both strings are whatever the layout holds.
        EventBusFactory.globalBus.post(RankItemClickEvent.of(
                numberText.getText().toString(),
                labelText.getText().toString()));
    }

}
