/*
 * Shows one label as a button's text and, when clicked, posts a ToMarkStrangeNumberEvent carrying
 * that text to the global event bus.
 */
package com.daldato.dxbb.stranger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.view.event.ToMarkStrangeNumberEvent;

public class MarkedLabelView extends RelativeLayout implements View.OnClickListener {

    private Button labelButton;

    public MarkedLabelView(Context context) {
        super(context);
    }

    public MarkedLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkedLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        labelButton = (Button) findViewById(R.id.label_button);
        labelButton.setOnClickListener(this);
    }

    /**
     * Enabling acts on the inner button only, and isEnabled reads the state back from it. Both use
     * labelButton, so onFinishInflate must have run first.
     */
    @Override
    public void setEnabled(boolean enable) {
        labelButton.setEnabled(enable);
    }

    public void setMarkedLabel(String label) {
        labelButton.setText(label);
    }

    public String getMarkedLabel() {
        return labelButton.getText().toString();
    }

    @Override
    public boolean isEnabled() {
        return labelButton.isEnabled();
    }

    @Override
    public void onClick(View v) {
        // The event carries whatever text the button shows now, so it reflects the latest
        // setMarkedLabel call.
        EventBusFactory.globalBus.post(ToMarkStrangeNumberEvent.create(labelButton
                .getText().toString()));
    }
}
