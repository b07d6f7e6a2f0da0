/*
 * A search box whose button posts the typed phone number on the global event bus as a
 * SearchStrangeNumberEvent; the views are wired in onFinishInflate.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.event.SearchStrangeNumberEvent;

public class PhoneReportSearchFrameView extends RelativeLayout implements
        View.OnClickListener {
    private ImageButton searchButton;

    private EditText searchEditText;

    public PhoneReportSearchFrameView(Context context) {
        super(context);
    }

    public PhoneReportSearchFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneReportSearchFrameView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The EditText is kept so onClick can read its current text when the button is pressed.
        searchEditText = (EditText) findViewById(R.id.search_edittext);

        searchButton = (ImageButton) findViewById(R.id.search);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                String phoneNumber = searchEditText.getText().toString();
                // Empty or whitespace-only input posts nothing; otherwise the text is sent
                // untrimmed, so " 123 " arrives with its spaces.
                if (!phoneNumber.trim().equals("")) {
                    EventBusFactory.globalBus.post(SearchStrangeNumberEvent.of(phoneNumber));
                }
                break;
            default:
                break;
        }
    }
}
