/*
 * Compound view whose constructor inflates its own layout and wires the inner button. A tap posts
 * a CallNumberEvent to EventBusFactory.yellowPageBus, built from whatever number setCallNumber
 * last stored. If no number was set, null is handed to CallNumberEvent.fromText.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.event.CallNumberEvent;

public class FNCallButton extends FrameLayout implements View.OnClickListener{
    private String callNumber;

    private TextView text;
    private View button;

    public FNCallButton(Context context) {
        this(context, null);
    }

    public FNCallButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FNCallButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating into this frame has to come before the lookups below, because the text and
        // button children exist only after it.
        inflate(getContext(), R.layout.fn_call_button, this);
        text = (TextView) findViewById(R.id.text);

        button = findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    public void setText(CharSequence s) {
        text.setText(s);
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getCallNumber() {
        return callNumber;
    }

    @Override
    public void onClick(View v) {
        EventBusFactory.yellowPageBus.post(CallNumberEvent.fromText(callNumber));
    }
}
