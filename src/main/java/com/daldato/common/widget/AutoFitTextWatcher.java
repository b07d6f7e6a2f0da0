/*
 * Ties an AutoFitText to its own edits: each finished change calls back into that same view.
 */
package com.daldato.common.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refits an AutoFitText and reports its new text after every change.
 */
class AutoFitTextWatcher implements TextWatcher {

    private final AutoFitText text;

    AutoFitTextWatcher(AutoFitText text) {
        this.text = text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this callback acts, so it runs once per edit, when the Editable already holds the
        // new text.
        text.onRawTextChanged();
    }
}
