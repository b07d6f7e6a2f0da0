/*
 * Shows a label and a button inflated from a layout, and a tap on the button posts a call event
 * for the stored number on the widget event bus. The number is only held here and read when the
 * tap happens, so setCallNumber must run first for the right number to go out; if it never ran,
 * the event is built from null.
 */
package com.daldato.dxbb.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.diting.event.KeyboardEvents;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;

/**
 * A button that places a call to its number.
 */
public class WidgetCallButton extends FrameLayout implements View.OnClickListener {
    private TextView label;
    private View callButton;
    private String callNumber;

    public WidgetCallButton(Context context) {
        this(context, null);
    }

    public WidgetCallButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetCallButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.fn_call_button, this);

        label = (TextView) findViewById(R.id.text);
        callButton = findViewById(R.id.button);
        // The listener is attached to the inner button view rather than to this frame, so only
        // taps on that child post the event.
        callButton.setOnClickListener(this);

    }

    public void setCallNumber(String number) {
        callNumber = number;
    }

    public void setButtonText(CharSequence name) {
        label.setText(name);
    }

    public String getCallNumber() {
        return callNumber;
    }

    @Override
    public void onClick(View v) {
        EventBusFactory.widgetBus
                .post(KeyboardEvents.CallEvent.create(callNumber));
    }
}
