/*
 * Wraps an add-label button and, on each click, posts a new AddMarkedLabelEvent to the app's
 * global event bus for whichever subscriber handles it.
 */
package com.daldato.dxbb.stranger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.view.event.AddMarkedLabelEvent;

public class AddMarkedLabelView extends RelativeLayout implements View.OnClickListener {

    private Button addLabelButton;

    public AddMarkedLabelView(Context context) {
        super(context);
    }

    public AddMarkedLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddMarkedLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up in onFinishInflate because the child button exists only after the layout's XML
        // children are inflated; the layout must contain add_label.
        addLabelButton = (Button) findViewById(R.id.add_label);
        addLabelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EventBusFactory.globalBus.post(AddMarkedLabelEvent.newInstance());
    }
}
