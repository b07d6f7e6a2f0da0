/*
 * A full letter-and-digit dialer keyboard built on DialerKeyboard. It inflates a large or small
 * layout by the stored size, pairs each key view with a KeyEvent code, skins the key rows or a
 * background bitmap, and shows an uppercase tip above a pressed key. The tips controller is added
 * to the window on attach and removed on detach. The type-panel controller places the side panel;
 * applySize rebuilds the keys and then refreshes that controller, because its containers must be
 * found again in the new views.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.android.theme.ThemeUtil;
import com.baidu.android.theme.Themeable;
import com.baidu.dialer.keyboard.IKeyboardTheme;
import com.baidu.dialer.keyboard.KeyboardThemeManager;
import com.baidu.diting.dial.ui.KeyboardToolBar;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.KeyboardSize;

public class QwertyKeyboard extends DialerKeyboard implements Themeable {

    private KeyboardSize keyboardSize;

    private QwertyKeyboardPressTipsController pressTipsController;

    private KeyboardTypePanelController typePanelController;

    @Override
    protected void initViews() {
        super.initViews();
        // Each call pairs a key view id from the inflated layout with a KeyEvent code.
        putHardKey(R.id.key_pound, KeyEvent.KEYCODE_POUND);
        putHardKey(R.id.key_star, KeyEvent.KEYCODE_STAR);

        putHardKey(R.id.key_0, KeyEvent.KEYCODE_0);
        putHardKey(R.id.key_1, KeyEvent.KEYCODE_1);
        putHardKey(R.id.key_2, KeyEvent.KEYCODE_2);
        putHardKey(R.id.key_3, KeyEvent.KEYCODE_3);
        putHardKey(R.id.key_4, KeyEvent.KEYCODE_4);
        putHardKey(R.id.key_5, KeyEvent.KEYCODE_5);
        putHardKey(R.id.key_6, KeyEvent.KEYCODE_6);
        putHardKey(R.id.key_7, KeyEvent.KEYCODE_7);
        putHardKey(R.id.key_8, KeyEvent.KEYCODE_8);
        putHardKey(R.id.key_9, KeyEvent.KEYCODE_9);

        putHardKey(R.id.key_a, KeyEvent.KEYCODE_A);
        putHardKey(R.id.key_b, KeyEvent.KEYCODE_B);
        putHardKey(R.id.key_c, KeyEvent.KEYCODE_C);
        putHardKey(R.id.key_d, KeyEvent.KEYCODE_D);
        putHardKey(R.id.key_e, KeyEvent.KEYCODE_E);
        putHardKey(R.id.key_f, KeyEvent.KEYCODE_F);
        putHardKey(R.id.key_g, KeyEvent.KEYCODE_G);
        putHardKey(R.id.key_h, KeyEvent.KEYCODE_H);
        putHardKey(R.id.key_i, KeyEvent.KEYCODE_I);
        putHardKey(R.id.key_j, KeyEvent.KEYCODE_J);
        putHardKey(R.id.key_k, KeyEvent.KEYCODE_K);
        putHardKey(R.id.key_l, KeyEvent.KEYCODE_L);
        putHardKey(R.id.key_m, KeyEvent.KEYCODE_M);
        putHardKey(R.id.key_n, KeyEvent.KEYCODE_N);
        putHardKey(R.id.key_o, KeyEvent.KEYCODE_O);
        putHardKey(R.id.key_p, KeyEvent.KEYCODE_P);
        putHardKey(R.id.key_q, KeyEvent.KEYCODE_Q);
        putHardKey(R.id.key_r, KeyEvent.KEYCODE_R);
        putHardKey(R.id.key_s, KeyEvent.KEYCODE_S);
        putHardKey(R.id.key_t, KeyEvent.KEYCODE_T);
        putHardKey(R.id.key_u, KeyEvent.KEYCODE_U);
        putHardKey(R.id.key_v, KeyEvent.KEYCODE_V);
        putHardKey(R.id.key_w, KeyEvent.KEYCODE_W);
        putHardKey(R.id.key_x, KeyEvent.KEYCODE_X);
        putHardKey(R.id.key_y, KeyEvent.KEYCODE_Y);
        putHardKey(R.id.key_z, KeyEvent.KEYCODE_Z);
    }

    /**
     * Only this constructor calls onThemeChanged; inflation from XML uses the two-argument
     * constructor, which does not.
     */
    public QwertyKeyboard(Context context) {
        this(context, null);
        onThemeChanged();
    }

    public QwertyKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QwertyKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pressTipsController = new QwertyKeyboardPressTipsController(context, keyboardSize);
        // The controller looks up left_panel and right_panel through this view at once, so the
        // layout must already be inflated at this point.
        typePanelController = new KeyboardTypePanelController(context, this);

        /*
         * 拦截所有触摸事件
         */
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void applySize(KeyboardSize newKeyboardSize) {
        // Keys are rebuilt only on a real size change; the panel refresh below runs either way and
        // finds again any containers a rebuild replaced.
        if (keyboardSize != newKeyboardSize) {
            setKeyboardSize(newKeyboardSize);
            pressTipsController.applySize(newKeyboardSize);
        }
        if (typePanelController != null) {
            typePanelController.refresh();
        }
    }

    private void setKeyboardSize(KeyboardSize newKeyboardSize) {
        keyboardSize = newKeyboardSize;
        // All children are removed before initKeys, so the old layout's keys do not remain next to
        // the new ones.
        removeAllViews();
        initKeys();
    }

    @Override
    protected void inflateLayout(Context context) {
        keyboardSize = Preferences.getKeyboardSize();
        // LARGE selects the k26 layout; every other stored size selects the small one.
        if (keyboardSize == KeyboardSize.LARGE) {
            inflate(context, R.layout.keyboard_k26_layout, this);
        } else {
            inflate(context, R.layout.keyboard_k26_small_layout, this);
        }
    }

    @Override
    public void setVibrateEnabled(boolean enabled) {
        super.setVibrateEnabled(enabled);
        // The flag is forwarded to the view with id bottombar, which must exist in the inflated
        // layout.
        KeyboardToolBar toolbar = (KeyboardToolBar) findViewById(R.id.bottombar);
        toolbar.setVibrateEnabled(enabled);
    }

    @Override
    protected void onHardKeyLongClick(int keyCode) {
        // A long press counts as one more ordinary press of the same key code.
        pressHardKey(keyCode);
    }

    /**
     * 初始化的皮肤
     */
    @Override
    public void onThemeChanged() {
        ThemeUtil.logThemeSwitch(QwertyKeyboard.class.getSimpleName());
        Resources themeResources = CurrentThemeHolder.getInstance(getContext())
                .getThemeResources();
        IKeyboardTheme theme = KeyboardThemeManager.getInstance(getContext()).getTheme();
        // A theme with a background bitmap paints the whole pad; otherwise the pad becomes
        // transparent and each key in the four rows gets the selector through ThemeUtil.
        if (theme.getBackground() != null) {
            applyThemeBitmap(theme);
        } else {
            findViewById(R.id.phonePad).setBackgroundColor(
                    getResources().getColor(android.R.color.transparent));

            themeKeyLine(R.id.ll_key_line_0, themeResources, R.drawable.qwerty_key_item_selector);
            themeKeyLine(R.id.ll_key_line_1, themeResources, R.drawable.qwerty_key_item_selector);
            themeKeyLine(R.id.ll_key_line_2, themeResources, R.drawable.qwerty_key_item_selector);
            themeKeyLine(R.id.ll_key_line_3, themeResources, R.drawable.qwerty_key_item_selector);
        }
    }

    private void themeKeyLine(int id, Resources res, int resName) {
        ViewGroup ll = (ViewGroup) findViewById(id);
        int count = ll.getChildCount();
        // Every direct child of the row is themed.
        for (int i = 0; i < count; i++) {
            ThemeUtil.setViewBackground(res, ll.getChildAt(i), resName, "26键盘");
        }
    }

    @Override
    protected void onHardKeyPress(View view, int keyCode, boolean press) {
        super.onHardKeyPress(view, keyCode, press);
        if (pressTipsController != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int width = pressTipsController.getTipsWidth();
            int height = pressTipsController.getTipsHeight();
            int measuredWidth = view.getMeasuredWidth();
            int locLeft = location[0];
            // Centres the tip over the key: a key at x 100 and width 80 with a tip width of 120
            // gives left = 100 + (80 - 120) / 2 = 80. The top is one tip height above the key,
            // lowered by 6 dp so the tip overlaps the key's edge.
            int left = locLeft + (measuredWidth - width) / 2;
            int top = location[1] - height + SystemUtils.dipToPx(getContext(), 6.0F);
            // The character comes from the virtual keyboard map with no meta state, so KEYCODE_A
            // gives a, shown as A.
            String str = "" + (char) isHardKey(keyCode);
            pressTipsController.showTip(press, str.toUpperCase(), left, top);
        }
    }

    public int isHardKey(int keyCode) {
        // Returns the character the virtual keyboard map gives for keyCode, or 0 when there is
        // none.
        return KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).get(keyCode, 0);
    }

    private void applyThemeBitmap(IKeyboardTheme theme) {
        KeyboardSkinLayout layout = (KeyboardSkinLayout) findViewById(R.id.phonePad);
        layout.setBackgroundBitmap(theme.getBackground());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tips are added on attach and removed before the superclass detach, so each add is paired
        // with one remove.
        pressTipsController.addToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        pressTipsController.removeFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public void reset() {
    }

    @Override
    public void refresh() {
        // Applies the side stored in Preferences again; setSide does nothing when the side already
        // matches.
        typePanelController.setSide(Preferences.getKeyboardTypeValue());
    }
}
