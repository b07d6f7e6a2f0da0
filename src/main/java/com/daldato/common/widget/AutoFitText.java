package com.daldato.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.event.OnSearchTextChangedEvent;

/**
 * EditText for typed digits that shrinks its text size so longer entries still fit on one line.
 */
public class AutoFitText extends EditText implements KeyInput, DXFormattedEditText {

    private float mDefaultTextSize;

    private int mDefaultGravity;

    private TextFormatter formatter;

    final static String TAG_CLASS_NAME = AutoFitText.class.getName();

    /**
     * A single listener instance is shared by every AutoFitText.
     */
    private static final OnLongClickListener longClickListener = new AutoFitTextLongClickListener();

    public AutoFitText(Context context) {
        this(context, null);
    }

    public AutoFitText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        addTextChangedListener(new AutoFitTextWatcher(this));

        setOnLongClickListener(longClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // save origin textsize & gravity
        mDefaultTextSize = getTextSize();
        mDefaultGravity = getGravity();
    }

    private float getSingleNumberWidth() {
        Paint p = getPaint();
        return p.measureText("0");
    }

    private void resetTextStyle() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
        setGravity(mDefaultGravity);
    }

    /**
     * Only texts of 8 to 16 characters are scaled; longer or shorter non-empty text keeps its
     * current size.
     */
    final void fitTextToWidth() {
        String text = getText().toString();
        if (TextUtils.isEmpty(text)) {
            // if text empty, reset to origin
            resetTextStyle();
        } else if (text.length() < 17 && text.length() > 7) {
            // only when > 7 && < 17

            int width = getWidth();

            // Width is 0 before the first layout pass, so no scaling happens then.
            if (width > 0) {
                Paint p = getPaint();
                float textContentWidth = p.measureText(text);
                // Two digit widths are kept as slack. Example: width 400, padding 20+20, digit
                // width 20 gives 320 px usable; text measuring 400 px gives scale 0.8, so a 40 px
                // size becomes 32 px.
                float scale = (width - (getPaddingLeft() + getPaddingRight()) - 2 * getSingleNumberWidth())
                        / textContentWidth;
                float textSize = getTextSize() * scale;

                // only shrink the text, never enlarge it
                if (!(scale >= 1.0f)) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
    }

    @Override
    public void sendKey(int keyCode) {
        // Delete goes through onKeyDown so it acts at the cursor; every other key is appended at
        // the end regardless of the cursor.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);

        if (keyCode == KeyEvent.KEYCODE_DEL) {
            onKeyDown(keyCode, event);
        } else {
            getText().append((char) event.getUnicodeChar());
        }
    }

    @Override
    public void clearText() {
        getText().clear();
    }

    @Override
    public void moveCursorToEnd() {
        int len = getText().length();
        // On empty text there is nothing to move to.
        if (len == 0) {
            return;
        }
        setSelection(len);
    }

    @Override
    public void setShown(boolean shown) {
        // ignore
    }

    /**
     * Called by AutoFitTextWatcher after every change: refits the size and tells the dialer's
     * search the new raw text.
     */
    void onRawTextChanged() {
        fitTextToWidth();
        EventBusFactory.globalBus.post(OnSearchTextChangedEvent.of(getRawText().toString()));
    }

    private static char charOf(int keyCode) {
        return (char) new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getUnicodeChar();
    }

    /**
     * Delete removes the selection or the character before the cursor; any other key replaces the
     * selection (all of it after selectAll) with its character.
     */
    @Override
    public void insertChar(int keyCode) {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start < 0) {
            // no cursor yet: type at the end
            start = end = getText().length();
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (start != end) {
                getText().delete(start, end);
            } else if (start > 0) {
                getText().delete(start - 1, start);
            }
        } else {
            getText().replace(start, end, String.valueOf(charOf(keyCode)));
            setSelection(start + 1);
        }
    }

    /**
     * A long press turns the key just typed into its second character: the character of the first
     * key before the cursor is replaced by the character of the second (e.g. '0' by '+').
     */
    @Override
    public void replaceRange(int start, int end) {
        int cursor = Math.max(0, getSelectionEnd());
        if (cursor > 0 && getText().charAt(cursor - 1) == charOf(start)) {
            getText().replace(cursor - 1, cursor, String.valueOf(charOf(end)));
        } else {
            insertChar(end);
        }
    }

    @Override
    public void clear() {
        clearText();
    }

    @Override
    public void setFormatter(TextFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * The text as typed. Formatting is applied by setRawText and must keep the characters.
     */
    @Override
    public CharSequence getRawText() {
        return getText().toString();
    }

    @Override
    public void setRawText(CharSequence rawText) {
        setText(formatter != null ? formatter.format(rawText) : rawText);
        moveCursorToEnd();
    }

    public void refresh() {
        fitTextToWidth();
    }

    /**
     * Sets the size (sp) the text starts from before it is shrunk to fit.
     */
    public void updateTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        mDefaultTextSize = getTextSize();
        fitTextToWidth();
    }
}
