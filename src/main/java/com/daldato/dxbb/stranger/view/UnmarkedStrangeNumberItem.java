/*
 * Renders one unmarked-number row from either a merged call-log entry or a stranger-call entry,
 * showing the number, formatted time and location, with a checkbox for selection. Any tap on the
 * row toggles the checkbox. Each change is passed to the registered listener with the row position
 * from the last bind.
 */
package com.daldato.dxbb.stranger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.model.StrangerCallModel;
import com.daldato.dxbb.utils.DateTimeUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.TimeZone;

public class UnmarkedStrangeNumberItem extends RelativeLayout implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView numberView;

    private TextView timeView;

    private TextView locationView;

    private CheckBox checkBox;

    private OnListItemCheckedChangeListener listener;

    /**
     * -1 until the first bind, so a check change before that reports position -1.
     */
    private int position = -1;

    public UnmarkedStrangeNumberItem(Context context) {
        super(context);
    }

    public UnmarkedStrangeNumberItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnmarkedStrangeNumberItem(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        numberView = (TextView) findViewById(R.id.call_number);
        timeView = (TextView) findViewById(R.id.call_time);
        locationView = (TextView) findViewById(R.id.call_location);
        checkBox = (CheckBox) findViewById(R.id.toggle);
        checkBox.setOnCheckedChangeListener(this);
        setOnClickListener(this);
    }

    public void setOnListItemCheckedListener(
            OnListItemCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void bind(MergedCallLogModel model, int position, boolean checked) {
        // Stored before setChecked, since setChecked fires onCheckedChanged on a state change and
        // the listener must see this row's position.
        this.position = position;
        checkBox.setChecked(checked);

        String number = model.getNumber();
        numberView.setText(number);
        // Subtracts the duration from the date before formatting; for example, a date of 100000
        // and a duration of 30000 give 70000, shown relative to now in the default zone.
        String time = DateTimeUtils.getDateTimeString(getContext(),
                model.getDate() - model.getDuration(),
                System.currentTimeMillis(), TimeZone.getDefault());
        timeView.setText(time);
        String location = PhoneNumberUtils.getLocation(number);
        locationView.setText(location);
    }

    public void bind(StrangerCallModel model, int position, boolean checked) {
        this.position = position;
        checkBox.setChecked(checked);
        String number = model.getNumber();
        numberView.setText(number);
        // Here the model's time is used as is, with no duration adjustment.
        String time = DateTimeUtils.getDateTimeString(getContext(),
                model.getTime(), System.currentTimeMillis(),
                TimeZone.getDefault());
        timeView.setText(time);
        String location = PhoneNumberUtils.getLocation(number);
        locationView.setText(location);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onItemCheckedChanged(this, position, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // The click always toggles the box, whatever its visibility, and the change reaches the
        // listener through onCheckedChanged.
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Callback for check changes; receives this item, its bound position and the new state.
     */
    public interface OnListItemCheckedChangeListener {
        public void onItemCheckedChanged(UnmarkedStrangeNumberItem item,
                int position, boolean isChecked);
    }
}
