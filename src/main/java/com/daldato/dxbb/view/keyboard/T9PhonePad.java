/*
 * Draws a grid of twelve T9 keys and their divider strips on one canvas, and turns raw multi-touch
 * events into key presses. Subclasses supply the key data, grid shape, separators, colors and
 * per-key adjustments through abstract hooks. The constructor fixes the order of steps.
 * initKeyData fills the label, digit, id and type arrays, and loadDimensions reads the screen
 * width and resource sizes. applyHeight then builds separators and keys (the shown subclass does
 * this via applySize), and only after that are colors and the keyboard theme applied, because
 * those steps loop over the built keys and separators. Touch handling keeps up to four held keys,
 * one slot per action index.
 */
package com.daldato.dxbb.view.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.StopWatch;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.dialer.keyboard.IKeyboard;
import com.baidu.dialer.keyboard.IKeyboardTheme;
import com.baidu.dialer.keyboard.KeyboardThemeManager;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.KeyboardSize;

/**
 * T9PhonePad is a view with a T9 keyboard.
 */
@SuppressLint("HandlerLeak")
public abstract class T9PhonePad extends View implements View.OnLongClickListener, IKeyboard {
    protected static final String TAG = "T9PhonePad";

    /**
     * Sizes every per-key array. createKeys writes index row*columnCount+column, so columns times
     * rows must not exceed it.
     */
    protected static final int KEY_COUNT = 12;

    /**
     * Number of separator slots. applyColors, setBottomLineColor and onDraw dereference every
     * entry, so a subclass must fill each slot.
     */
    protected static final int SEPARATOR_COUNT = 5;

    /**
     * The per-key arrays share one index. initKeyData fills them, and createKeys reads entry
     * keyIndex from each to build the matching T9Key.
     */
    protected String[] keyLabels = new String[KEY_COUNT];

    protected String[] keySubLabels = new String[KEY_COUNT];

    protected int[] keyDigits = new int[KEY_COUNT];

    protected int[] keyIds = new int[KEY_COUNT];

    protected int[] keyTypes = new int[KEY_COUNT];

    // The screen width
    protected int screenWidth;

    /**
     * Width the pad measures and lays keys out to. It starts as the screen width, less the type
     * panel when change-type is enabled, and resize overwrites it.
     */
    protected int padWidth;

    /**
     * Taken from the layout attribute, falling back to the medium keyboard height dimension.
     * onMeasure reports it.
     */
    protected int phonePadHeight;

    protected int rowDividerWidth;

    protected int columnDividerWidth;

    protected int textMarginTop;

    protected int textMarginBottom;

    /**
     * The upper and main key text sizes are set together by setKeyboardSize from either the large
     * or the small dimension pair.
     */
    protected int largeTextSize;

    protected int smallTextSize;

    protected int starLargeTextSize;

    protected int plusSmallTextSize;

    /**
     * These offsets and margins are read in loadDimensions and applied to single keys by the
     * subclass's configureKeys.
     */
    protected int oneLargeTextLeftOffset;

    protected int oneSmallTextLeftOffset;

    protected int fiveSmallTextLeftOffset;

    protected int zeroSmallTextLeftOffset;

    protected int eightSmallTextLeftOffset;

    protected int starMarginTop;

    protected int voiceMailMarginBottom;

    protected int plusMarginBottom;

    protected Drawable voiceMailNormalIcon;

    protected Drawable voiceMailPressedIcon;

    protected T9Key[] keys = new T9Key[KEY_COUNT];

    /**
     * Kept so that later applySize calls rebuild separators with the last value given to
     * setEnableBottomLine.
     */
    private boolean bottomLineEnabled = true;

    protected int bottomLineColor = getResources().getColor(R.color.white);

    protected T9PhonePadSeparator[] separators = new T9PhonePadSeparator[SEPARATOR_COUNT];

    /**
     * Null until the first setKeyboardSize call, so any non-null size loads text sizes the first
     * time.
     */
    private KeyboardSize keyboardSize;

    /**
     * Key held by each touch slot, indexed by the event's action index. Events with an index of
     * four or more never reach these slots.
     */
    private T9Key[] pressedKeys = new T9Key[4];

    // Whether the vibrate is enabled.
    private boolean vibrateEnabled = false;

    /**
     * setTheme unregisters this keyboard from the old theme before switching to a new one.
     */
    private IKeyboardTheme mTheme;

    /**
     * Scratch reference reused by the release methods while they clear slots.
     */
    private T9Key mCurrentKey;

    // 键盘已经按下时所在的位置
    private float downX = UNSET_POSITION; // 当前X坐标

    /**
     * Together with downX, this holds the last down point. pressPointer hit-tests only when both
     * are set, and releasePointer resets both.
     */
    private float downY = UNSET_POSITION; // 当前Y坐标

    // 手指所在的位置
    private float moveX = UNSET_POSITION; // 当前X坐标

    private float moveY = UNSET_POSITION; // 当前Y坐标

    /**
     * Sentinel for an unset coordinate, compared by equality in pressPointer.
     */
    private static final float UNSET_POSITION = -1;

    /**
     * When non-null, this bitmap is drawn in place of the normal View background.
     */
    private Bitmap backgroundBitmap;

    private Context mContext;

    /**
     * Read from attribute index 1, default true. It decides whether loadDimensions subtracts the
     * keyboard type panel from the pad width.
     */
    private boolean changeTypeEnabled;

    private Resources mResources;

    /**
     * Reused across draws and reset each time, so the background bitmap lands at the origin
     * without scaling.
     */
    private Matrix matrix;

    public T9PhonePad(Context context) {
        this(context, null);
    }

    public T9PhonePad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public T9PhonePad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Times construction; the lap is logged under TAG at the end.
        StopWatch sw = new StopWatch();
        sw.getElapsedTime();

        mContext = context;
        int height = context.getResources().getDimensionPixelSize(R.dimen.keyboard_height_medium);

        // Attribute 0 gives the pad height and attribute 1 the change-type flag. Recycling after
        // reading returns the array to the framework's pool.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.T9PhonePad);
        phonePadHeight = (int) a.getDimension(0, height);
        changeTypeEnabled = a.getBoolean(1, true);
        a.recycle();

        mResources = context.getResources();
        matrix = new Matrix();

        // Key data must exist before applyHeight builds T9Key objects from these arrays, and
        // dimensions before sizes and offsets are handed to keys.
        initKeyData();

        loadDimensions(context);

        // Builds separators and keys. This must precede applyTheme, because applyColors loops over
        // both arrays.
        applyHeight(phonePadHeight);

        applyTheme(context);

        // Registers this view with the manager's current theme and passes that theme to every key.
        setTheme(KeyboardThemeManager.getInstance(context).getTheme());
        // Makes the view long-clickable, so View's own touch handling can call onLongClick.
        setOnLongClickListener(this);
        sw.logLap(TAG);
        sw.stop();
    }

    public int getPhonePadHeight() {
        return phonePadHeight;
    }

    protected abstract void initKeyData();

    protected abstract void applyHeight(int padHeight);

    protected abstract void createSeparators(int width, int itemHeight, int itemWidth,
            boolean enable);

    protected abstract void applyTheme(Context context);

    protected abstract void configureKeys();

    /**
     * Reloads both text sizes only when the size changes: LARGE picks the large pair, any other
     * value the small pair. A null size on the first call matches the initial null and leaves both
     * sizes at 0.
     */
    private void setKeyboardSize(KeyboardSize keyboardSize) {
        if (this.keyboardSize != keyboardSize) {
            this.keyboardSize = keyboardSize;
            if (this.keyboardSize == KeyboardSize.LARGE) {
                // large
                largeTextSize = mResources.getDimensionPixelSize(R.dimen.t9kye_large_text_size);
                smallTextSize = mResources.getDimensionPixelSize(R.dimen.t9kye_small_text_size);
            } else {
                // small
                largeTextSize = mResources
                        .getDimensionPixelSize(R.dimen.t9kye_large_text_small_size);
                smallTextSize = mResources
                        .getDimensionPixelSize(R.dimen.t9kye_small_text_small_size);
            }
        }
    }

    protected int getPadWidth() {
        return getAdjustedWidth(true);
    }

    /**
     * Returns the screen width. When keyboardTypeEnable is true and the stored keyboard type
     * preference is non-zero, the type panel width is subtracted: a 1080 px screen with a 120 px
     * panel gives 960.
     */
    protected int getAdjustedWidth(boolean keyboardTypeEnable) {
        int width = screenWidth;
        if (keyboardTypeEnable) {
            int keyboardType = Preferences.getKeyboardTypeValue();
            if (keyboardType == 0) {
                return width;
            } else {
                return width
                        - getResources().getDimensionPixelSize(R.dimen.keyboard_type_panel_width);
            }
        }
        return width;
    }

    /**
     * Must run before applyHeight, since it sets the screenWidth and padWidth used to lay out keys
     * and separators. Both divider widths come from one dimension, so rows and columns share a
     * thickness.
     */
    protected void loadDimensions(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        padWidth = getAdjustedWidth(changeTypeEnabled);
        rowDividerWidth = mResources.getDimensionPixelSize(R.dimen.keyboard_divider_width);
        columnDividerWidth = mResources.getDimensionPixelSize(R.dimen.keyboard_divider_width);

        textMarginTop = mResources.getDimensionPixelSize(R.dimen.t9kye_large_text_margin_top);
        textMarginBottom = mResources.getDimensionPixelSize(R.dimen.t9kye_small_text_margin_bottom);
        starMarginTop = mResources.getDimensionPixelSize(R.dimen.t9kye_star_margin_top);
        voiceMailMarginBottom = mResources
                .getDimensionPixelSize(R.dimen.t9kye_voice_mail_icon_margin_bottom);
        plusMarginBottom = mResources.getDimensionPixelSize(R.dimen.t9kye_plus_margin_bottom);
        oneSmallTextLeftOffset = mResources
                .getDimensionPixelSize(R.dimen.t9kye_one_small_text_left_offset);
        eightSmallTextLeftOffset = mResources
                .getDimensionPixelSize(R.dimen.t9kye_eight_small_text_left_offset);
        setKeyboardSize(Preferences.getKeyboardSize());
        starLargeTextSize = mResources.getDimensionPixelSize(R.dimen.t9kye_star_large_text_size);
        plusSmallTextSize = mResources.getDimensionPixelSize(R.dimen.t9kye_plus_small_text_size);
        oneLargeTextLeftOffset = mResources
                .getDimensionPixelSize(R.dimen.t9kye_one_large_text_left_offset);
        fiveSmallTextLeftOffset = mResources
                .getDimensionPixelSize(R.dimen.t9kye_five_small_text_left_offset);
        zeroSmallTextLeftOffset = mResources
                .getDimensionPixelSize(R.dimen.t9kye_zero_small_text_left_offset);
        voiceMailNormalIcon = mResources.getDrawable(R.drawable.key_icon_voicemail_normal);
        voiceMailPressedIcon = mResources.getDrawable(R.drawable.key_icon_voicemail_pressed);
    }

    /**
     * Separators are built before keys. The vibrate state is reapplied last because createKeys has
     * just replaced every T9Key.
     */
    protected void applySize(int padHeight, int itemWidth, int itemHeight) {
        createSeparators(padHeight, itemWidth, itemHeight, bottomLineEnabled);
        updateLayout(padHeight, itemWidth, itemHeight);
        setVibrateEnabled(vibrateEnabled);
    }

    /**
     * Splits the given size into three columns and four rows: width 720 and height 480 give 240 by
     * 120 keys. The keys are new objects, which is why the theme step follows, and the whole view
     * is then redrawn.
     */
    protected void resize(int height, int width) {
        padWidth = width;
        applySize(height, width / 3, height / 4);
        // Remember to apply the colors
        applyTheme(mContext);
        setTheme(KeyboardThemeManager.getInstance(mContext).getTheme());
        invalidate();
    }

    /**
     * Only stores the flag; it affects padWidth only when loadDimensions runs again.
     */
    protected void setEnableChangeType(boolean enable) {
        changeTypeEnabled = enable;
    }

    /**
     * Rebuilds separators at once from the current pad height and width, and keeps the flag for
     * later applySize calls.
     */
    public void setEnableBottomLine(boolean enable) {
        bottomLineEnabled = enable;
        createSeparators(phonePadHeight, padWidth, phonePadHeight, enable);
    }

    /**
     * Changes only the border color. Separators whose flags include FLAG_NO_BORDER still draw no
     * border.
     */
    public void setBottomLineColor(int color) {
        bottomLineColor = color;
        for (T9PhonePadSeparator separator : separators) {
            separator.setBorderColor(bottomLineColor);
        }
    }

    /**
     * 一次性更新键布局、大小和属性
     * */
    protected void updateLayout(int padHeight, int itemWidth, int itemHeight) {
        // Runs after a subclass has placed its keys, so configureKeys can adjust the freshly
        // created keys.
        configureKeys();
    }

    /**
     * Lays keys out row-major with keyIndex = row*columnCount + column: with 4 columns, row 1,
     * column 2 gives index 6. Keys after the first column or row are shifted by one divider width.
     */
    protected void createKeys(int padHeight, int itemWidth, int itemHeight, int columnCount,
            int rowCount) {
        for (int column = 0; column < columnCount; column++) {
            for (int row = 0; row < rowCount; row++) {
                int keyIndex = row * columnCount + column;
                int left = column * itemWidth
                        + (column == 0 ? 0 : columnDividerWidth);
                int top = row * itemHeight + (row == 0 ? 0 : rowDividerWidth);
                int right = left + itemWidth;
                int bottom = top + itemHeight;
                if (column == columnCount - 1) {
                    // make sure there are no gaps
                    right = padWidth;
                }
                // The last row ends exactly at the pad height, so rounding from integer division
                // leaves no strip at the bottom.
                if (row == rowCount - 1) {
                    bottom = padHeight;
                }
                T9Key key = new T9Key(mContext, keyLabels[keyIndex], textMarginTop,
                        keySubLabels[keyIndex], textMarginBottom, keyIds[keyIndex],
                        keyDigits[keyIndex], keyTypes[keyIndex], mTheme);
                key.setBounds(left, top, right, bottom);
                // Every key starts with the shared text sizes; configureKeys can override single
                // keys afterwards.
                key.setUpperTextSize((float) largeTextSize);
                key.setMainTextSize((float) smallTextSize);
                keys[keyIndex] = key;
            }
        }
    }

    /**
     * Returns at once in the layout editor preview. Text colors come from this view's resources
     * and go to every key, and every separator gets the shared fill color. The theme manager is
     * refreshed before the keys are recolored.
     */
    protected void applyColors(Context context, T9Key keyReference) {
        if (isInEditMode()) {
            return;
        }
        Resources res = CurrentThemeHolder.getInstance(context).getThemeResources();

        res.getColor(R.color.theme_keyboard_t9_background_normal);
        res.getColor(R.color.theme_keyboard_t9_background_pressed);

        final int unpressedLargeTextColor = mResources
                .getColor(R.color.keyboard_t9_text_large_normal);

        final int pressedLargeTextColor = mResources
                .getColor(R.color.keyboard_t9_text_large_pressed);

        final int unpressedTextColor = mResources.getColor(R.color.keyboard_t9_text_small_normal);

        final int pressedTextColor = mResources.getColor(R.color.keyboard_t9_text_small_pressed);

        final int separatorFillColor = mResources.getColor(R.color.keyboard_t9_separator);

        for (T9PhonePadSeparator separator : separators) {
            separator.setFillColor(separatorFillColor);
        }

        KeyboardThemeManager.getInstance(context).refreshTheme();
        for (T9Key key : keys) {
            key.setNormalTextColor(unpressedLargeTextColor);
            key.setPressedTextColor(pressedLargeTextColor);
            key.setNormalLetterColor(unpressedTextColor);
            key.setPressedLetterColor(pressedTextColor);
        }
    }

    /**
     * Ignores the parent's measure specs and always reports padWidth by phonePadHeight.
     */
    @Override
    protected void onMeasure(int width, int height) {
        setMeasuredDimension(padWidth, phonePadHeight);
    }

    /**
     * On-off vibrate
     */
    public void setVibrateEnabled(boolean on) {
        vibrateEnabled = on;
        for (T9Key key : keys) {
            key.setPressed(on);
        }
    }

    /**
     * Takes effect at the next draw; the caller must invalidate the view.
     */
    public void setBackgroundBitmap(Bitmap background) {
        backgroundBitmap = background;
    }

    /**
     * Draws the background first, then keys, then separators, so divider strips paint over any key
     * edges they overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        matrix.reset();
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, matrix, null);
        } else {
            super.onDraw(canvas);
        }
        for (T9Key key : keys) {
            key.draw(canvas);
        }
        for (T9PhonePadSeparator separator : separators) {
            separator.draw(canvas);
        }
    }

    /**
     * Releases only the first held key found in slot order. The long click counts as handled only
     * when such a key existed.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean found = false;
        for (int index = 0; index < pressedKeys.length; ++index) {
            if (pressedKeys[index] != null) {
                DXbbLog.logInfo("ljd", "onLongClick");
                pressedKeys[index].onRelease();
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Does nothing when the same theme is passed again. Otherwise it moves this keyboard's
     * registration from the old theme to the new one and hands the new theme to every key.
     */
    @Override
    public void setTheme(IKeyboardTheme theme) {
        if (mTheme != theme) {
            if (mTheme != null) {
                mTheme.removeKeyboard(this);
            }
            mTheme = theme;
            mTheme.addKeyboard(this);
            for (T9Key key : keys) {
                key.setTheme(theme);
            }
        }
    }

    /**
     * Clears one slot, unselects its key and redraws just that key's bounds. The down point is
     * reset so that no stale position remains.
     */
    private void releasePointer(int pointerId) {
        mCurrentKey = pressedKeys[pointerId];
        pressedKeys[pointerId] = null;

        if (mCurrentKey != null) {
            mCurrentKey.setSelected(false);
            downX = UNSET_POSITION;
            downY = UNSET_POSITION;

            invalidate(mCurrentKey.getBounds());
        }
    }

    /**
     * Clears every slot and redraws each released key; used when the whole gesture ends.
     */
    private void releaseAllPointers() {
        for (int i = 0; i < pressedKeys.length; ++i) {
            mCurrentKey = pressedKeys[i];
            if (mCurrentKey != null) {
                mCurrentKey.setSelected(false);
                pressedKeys[i] = null;

                invalidate(mCurrentKey.getBounds());
            }
        }
    }

    /**
     * Hit-tests the last down point against keys in array order and takes the first match. It
     * selects that key, redraws its bounds, calls onPress and stores it in the slot. Nothing
     * happens when the view is disabled or the point hits no key.
     */
    private void pressPointer(int pointerId) {
        if (downX != UNSET_POSITION && downY != UNSET_POSITION && isEnabled()) {
            // 触摸的是键盘
            for (T9Key key : keys) {
                if (key.contains(downX, downY)) {
                    key.setSelected(true);
                    invalidate(key.getBounds());
                    key.onPress();
                    pressedKeys[pointerId] = key;
                    break;
                }
            }
        }
    }

    /**
     * Pointer indexes past the four slots go straight to View handling. Otherwise down and
     * pointer-down press a key, pointer-up releases one slot, and up, cancel or outside release
     * all slots. A disabled view reports the event unhandled; an enabled one returns View's
     * result, which also drives long-click detection.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int pointerIndex = event.getActionIndex();
        int maskedAction = event.getActionMasked();

        boolean ret = true;
        if (pointerIndex >= pressedKeys.length) {
            // ignore
            ret = super.onTouchEvent(event);
        } else {
            DXbbLog.logInfo("ljd", "action:" + event.getAction() + "|index:" + pointerIndex
                    + "|masked action" + maskedAction);
            DXbbLog.logInfo("ljd", "action:x:" + event.getX(pointerIndex) + "|y:"
                    + event.getY(pointerIndex));

            switch (maskedAction) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    downX = event.getX(pointerIndex);
                    downY = event.getY(pointerIndex);
                    moveX = downX;
                    moveY = downY;
                    pressPointer(pointerIndex);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    releaseAllPointers();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX(pointerIndex);
                    moveY = event.getY(pointerIndex);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    releasePointer(pointerIndex);
                    break;
            }

            if (!isEnabled()) {
                ret = false;
            } else {
                ret = super.onTouchEvent(event);
            }
        }

        return ret;
    }

    @Override
    public IKeyboardTheme getTheme() {
        return mTheme;
    }
}
