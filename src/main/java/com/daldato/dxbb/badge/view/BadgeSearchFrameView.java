/*
 * A search bar. onFinishInflate finds the text field and the button and listens to the button, and
 * a click posts a SearchEventFactory event carrying the typed text on ActionRouter.EventBus.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.event.SearchEventFactory;

public class BadgeSearchFrameView extends RelativeLayout implements View.OnClickListener {
    private EditText searchEditText;
    private ImageButton searchButton;

    public BadgeSearchFrameView(Context context) {
        super(context);
    }

    public BadgeSearchFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeSearchFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchButton = (ImageButton) findViewById(R.id.search);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search:
            String searchContent = searchEditText.getText().toString();

            // Blank or whitespace-only input posts nothing. Any other input is sent untrimmed, so
            // "  abc " goes out with its spaces.
            if (!searchContent.trim().equals("")) {
                ActionRouter.EventBus.post(SearchEventFactory.create(searchContent));
            }
            break;
        }
    }

}
