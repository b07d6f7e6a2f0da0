/*
 * A form with a feedback field and a contact field whose drafts can be kept in FeedbackPrefs.
 * saveInputs writes the trimmed texts out, and restoreInputs puts the stored values back into the
 * fields. clearInputs blanks both the fields and the stored drafts.
 */
package com.daldato.dxbb.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.daldato.dxbb.feedback.FeedbackPrefs;
import com.daldato.dxbb.feedback.ResId;

public class NewFeedbackFrameView extends RelativeLayout {

    private EditText feedbackInput;
    private EditText contactInput;

    /******** Constructor ********/

    public NewFeedbackFrameView(Context context) {
        super(context);
    }

    public NewFeedbackFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewFeedbackFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /******** Override ********/

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //findView
        feedbackInput = (EditText)findViewById(ResId.feedback);
        contactInput = (EditText)findViewById(ResId.contact);
    }

    /******** Public ********/

    public CharSequence getFeedback() {
        // Returns the field's own editable text, so later typing changes what the caller holds
        // unless the caller copies it.
        return feedbackInput.getText();
    }

    public CharSequence getContact() {
        return contactInput.getText();
    }

    public void setFeedback(CharSequence feedback) {
        feedbackInput.setText(feedback);
    }

    public void setContact(CharSequence contact) {
        contactInput.setText(contact);
    }

    /**
     * Clear text
     */
    public void clearInputs() {
        feedbackInput.setText(null);
        contactInput.setText(null);
        // Clears the stored drafts too, so a later restoreInputs cannot refill the fields with old
        // text.
        FeedbackPrefs.setFeedback(null);
        FeedbackPrefs.setContact(null);
    }

    public void saveInputs() {
        // Trims before storing, so a restore brings back " hi " as "hi".
        FeedbackPrefs.setFeedback(getFeedback().toString().trim());
        FeedbackPrefs.setContact(getContact().toString().trim());
    }

    public void restoreInputs() {
        setFeedback(FeedbackPrefs.getFeedback());
        setContact(FeedbackPrefs.getContact());
    }
}
