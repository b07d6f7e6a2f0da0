/*
 * Renders one marked-number row: bind fills in the number, matched label, formatted date, location
 * and a blacklist tag, then sets the checkbox state and visibility. Clicks depend on mode. With
 * the checkbox shown, a click toggles it, which reports the row position to the registered
 * listener. With it hidden, a click posts a ModifyMarkedStrangeNumberEvent carrying the number and
 * label on screen.
 */
package com.daldato.dxbb.stranger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.FirewallManager;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberModel;
import com.daldato.dxbb.stranger.view.event.ModifyMarkedStrangeNumberEvent;
import com.daldato.dxbb.utils.DateTimeUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.TimeZone;

public class MarkedStrangeNumberItem extends LinearLayout implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView numberView;

    private TextView labelView;

    private TextView timeView;

    private TextView locationView;

    private TextView blackListTagView;

    private CheckBox checkBox;

    /**
     * Row index from the last bind, passed back to the listener with each check change.
     */
    private int position;

    private OnListItemCheckedChangeListener listener;

    public void setOnListItemCheckedListener(
            OnListItemCheckedChangeListener listener) {
        this.listener = listener;
    }

    public MarkedStrangeNumberItem(Context context) {
        super(context);
    }

    public MarkedStrangeNumberItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        numberView = (TextView) findViewById(R.id.call_number);
        labelView = (TextView) findViewById(R.id.call_label);
        timeView = (TextView) findViewById(R.id.call_time);
        locationView = (TextView) findViewById(R.id.call_location);
        blackListTagView = (TextView) findViewById(R.id.black_list_tag);
        checkBox = (CheckBox) findViewById(R.id.toggle);
        checkBox.setOnCheckedChangeListener(this);
        setOnClickListener(this);
    }

    public void bind(MarkedStrangeNumberModel model, boolean editable,
            boolean selected, int position) {
        // Position is stored before the setChecked call below, because setChecked fires
        // onCheckedChanged when the state changes and the listener must get this row's index, not
        // the previous one.
        this.position = position;
        String number = model.getNumber();
        numberView.setText(number);
        // The label comes from the store's substring lookup, not from the model's own name, so it
        // can differ when another marked number matches first; a null result leaves the text
        // empty.
        String label = MarkedStrangeNumberDataStore.getLabelFor(number);
        labelView.setText(label);
        // The model's date is formatted relative to the current time in the device's default zone.
        String time = DateTimeUtils.getDateTimeString(getContext(),
                model.getDate(), System.currentTimeMillis(),
                TimeZone.getDefault());
        timeView.setText(time);
        String location = PhoneNumberUtils.getLocation(number);
        locationView.setText(location);

        if (FirewallManager.isInBlackStore(number)) {
            blackListTagView.setVisibility(View.VISIBLE);
        } else {
            blackListTagView.setVisibility(View.GONE);
        }

        checkBox.setChecked(selected);
        // In non-edit mode the checkbox is hidden, which also switches onClick to posting the
        // modify event.
        checkBox.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onItemCheckedChanged(this, position, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (checkBox.getVisibility() == View.VISIBLE) {
            // Toggling here goes through onCheckedChanged, so the listener hears about row clicks
            // the same way as direct taps on the box.
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            EventBusFactory.globalBus
                    .post(ModifyMarkedStrangeNumberEvent.create(numberView
                            .getText().toString(), labelView.getText()
                            .toString()));
        }
    }

    public interface OnListItemCheckedChangeListener {
        public void onItemCheckedChanged(MarkedStrangeNumberItem item,
                int position, boolean isChecked);
    }
}
