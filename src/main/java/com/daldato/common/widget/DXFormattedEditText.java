/*
 * Extends DXEditText with a settable TextFormatter, which maps one CharSequence to another, plus
 * raw-text access beside getText.
 */
package com.daldato.common.widget;

public interface DXFormattedEditText extends DXEditText {

    public void setFormatter(TextFormatter formtter);

    public CharSequence getRawText();

    public void setRawText(CharSequence rawText);

    public static interface TextFormatter {

        public CharSequence format(CharSequence srcText);

    }
}
