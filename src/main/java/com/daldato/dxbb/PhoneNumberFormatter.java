/*
 * Acts as the formatted edit text's formatter by returning the input as given, and defines two
 * mode constants.
 */
package com.daldato.dxbb;

import com.daldato.common.widget.DXFormattedEditText;

public class PhoneNumberFormatter implements DXFormattedEditText.TextFormatter{

    public static final int MODE_PLAIN = 0;
    public static final int MODE_SPACED = 1;

    @Override
    public CharSequence format(CharSequence input) {
        return input;
    }

    public void setFormatMode(int formatMode) {
    }

}
