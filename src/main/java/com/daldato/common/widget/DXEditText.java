/*
 * Contract for an editable text widget: get or set text, insert by key code, select, clear, show,
 * replace a range.
 */
package com.daldato.common.widget;

public interface DXEditText {
    public CharSequence getText();
    
    public void setText(CharSequence text);

    public void insertChar(int keyCode);

    public void selectAll();

    public void clear();

    public void setShown(boolean visibility);

    public void replaceRange(int start, int end);
}
