/*
 * A message bar holding a text input and a send button, both looked up by resource id once the bar
 * is inflated. A click on send hides the soft keyboard, trims the typed text and posts it as a
 * MessageEvent on the shared event bus. The bar does not clear itself after sending: a caller
 * decides when to call clearInput, and can switch the input and button on or off together with
 * setEnabled.
 */
package com.daldato.dxbb.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.daldato.dxbb.feedback.FeedBackDbHelper;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.dxbb.feedback.view.event.MessageEvent;

public class FeedbackConversationBottomBar extends RelativeLayout implements View.OnClickListener {

    private Button sendButton;
    private EditText contentInput;

    /******** Constructor ********/

    public FeedbackConversationBottomBar(Context context) {
        super(context);
    }

    public FeedbackConversationBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackConversationBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /******** Override ********/

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //findView
        sendButton = (Button)findViewById(ResId.send);
        sendButton.setOnClickListener(this);
        contentInput = (EditText)findViewById(ResId.content);
    }

    public void onClick(View v) {
        int vId = v.getId();
        // Only the send button is given this listener, and the id check means no other view's
        // click can post a message.
        if(vId == ResId.send) {
            hideKeyboard();
            // Because of the trim, whitespace-only input is posted as an empty string rather than
            // rejected here.
            String content = contentInput.getText().toString().trim();
            FeedBackDbHelper.EventBus.post(MessageEvent.create(content));
        }
    }

    /******** Public ********/

    /**
     * Clear message input
     */
    public void clearInput() {
        contentInput.setText(null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Toggles only the two child views; the bar's own enabled state is left as it was.
        contentInput.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /******** Private ********/

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)this.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passes the input's window token, so the keyboard dismissed is the one attached to that
        // field's window.
        inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
    }
}
