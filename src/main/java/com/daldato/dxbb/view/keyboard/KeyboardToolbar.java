/*
 * Draws a one-row dialer toolbar of toggle, call and delete keys on a plain View and turns touches
 * on it into keyboard bus events. initLayout fixes the key rectangles from the screen width.
 * onThemeChanged then loads theme icons and, when a SIM card is present in dual mode, replaces the
 * single call key with two per-SIM keys in the same area. Touches arrive from the base class:
 * pressKeyAt picks the key under the finger, onClick or onLongClick posts the event and resetPress
 * clears the press, while scheduleRelease queues a delayed message that handleReleaseMessage uses
 * to un-press the key. initLayout must run before onThemeChanged, because onThemeChanged only
 * restyles keys that initLayout created.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.android.debug.DebugLog;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.android.theme.ThemeUtil;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.dualsim.DualSimKeyDrawableType;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.dualsim.DualUtils;
import com.baidu.diting.dualsim.models.ISimInterface;
import com.baidu.diting.event.KeyboardEvents;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.view.keyboard.event.ClearEvent;
import com.daldato.dxbb.view.keyboard.event.PasteEvent;
import com.daldato.dxbb.view.keyboard.event.PressKeyEvent;
import com.daldato.dxbb.view.keyboard.event.VibrateEvent;

public abstract class KeyboardToolbar extends KeyboardView {

    protected KeyboardToolKey toggleKey;
    /**
     * Shown and hit-tested only when dualSimMode is false; otherwise the two SIM keys cover the
     * same rectangle.
     */
    protected KeyboardToolKey callKey;
    protected KeyboardToolKey deleteKey;
    /**
     * Created empty in initLayout; its icon, backgrounds, bounds and enabled state are set only by
     * onThemeChanged in dual mode.
     */
    protected KeyboardToolKey firstSimCallKey;
    protected KeyboardToolKey secondSimCallKey;
    /**
     * Width of the default display in pixels, read once in initLayout; it sets the measured width
     * and the delete key's right edge.
     */
    protected int screenWidth;
    protected int toolbarHeight;
    protected int callButtonWidth;
    /**
     * Key hit by the last ACTION_DOWN; click, long click, resetPress and the delayed release all
     * act on it.
     */
    private KeyboardToolKey pressedKey;
    /**
     * Compared with the holder's current theme on focus gain. It starts at 0 and the constructor
     * does not update it, so the first focus gain under any other theme id reapplies the theme.
     */
    protected int themeId = 0; // 记录当前皮肤，用于显示新皮肤
    Resources themeResources;// 当前皮肤资源
    Resources resources = null;

    // 双卡模式标识
    protected boolean dualSimMode = false;

    public KeyboardToolbar(Context context) {
        this(context, null);
    }

    public KeyboardToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here. resources must be set before initLayout reads drawables from it, and the
     * keys must exist before onThemeChanged styles them. The abstract toggle getters run during
     * this constructor, before subclass field initialisers, so implementations should rely only on
     * the Resources argument.
     */
    public KeyboardToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resources = context.getResources();
        initLayout(context);
        onThemeChanged();
    }

    @Override
    protected void initLayout(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        Drawable toggleNormalDrawable = getToggleNormalDrawable(resources);
        Drawable togglePressedDrawable = getTogglePressedDrawable(resources);
        Drawable callNormalDrawable = resources.getDrawable(R.drawable.tool_bar_icon_call_normal);
        Drawable callPressedDrawable = resources
                .getDrawable(R.drawable.tool_bar_icon_call_pressed);
        Drawable deleteNormalDrawable = resources
                .getDrawable(R.drawable.theme_public_tool_bar_icon_delete_normal);
        Drawable deletePressedDrawable = resources
                .getDrawable(R.drawable.theme_public_tool_bar_icon_delete_pressed);

        toolbarHeight = resources.getDimensionPixelSize(R.dimen.keyboard_toolbar_height);
        callButtonWidth = resources.getDimensionPixelSize(R.dimen.keyboard_call_button_width);
        // The call key gets a fixed width and the remaining width is split evenly on either side.
        // With screenWidth 1080 and callButtonWidth 360, middleWidth is 720 and halfMiddleWidth is
        // 360, giving toggle 0..359, call 359..720 and delete 720..1080.
        int middleWidth = screenWidth - callButtonWidth;

        int halfMiddleWidth = middleWidth / 2;

        toggleKey = new KeyboardToolKey(toggleNormalDrawable, togglePressedDrawable);
        toggleKey.setBounds(0, 0, halfMiddleWidth - 1, toolbarHeight);

        callKey = new KeyboardToolKey(callNormalDrawable, callPressedDrawable);
        callKey.setBounds(halfMiddleWidth - 1, 0, halfMiddleWidth + callButtonWidth, toolbarHeight);

        deleteKey = new KeyboardToolKey(deleteNormalDrawable, deletePressedDrawable);
        // Starting at the call key's right edge keeps delete flush with it, and delete takes the
        // leftover pixel when middleWidth is odd.
        deleteKey.setBounds(callKey.getBounds().right, 0, screenWidth, toolbarHeight);

        firstSimCallKey = new KeyboardToolKey();
        secondSimCallKey = new KeyboardToolKey();
    }

    /**
     * initLayout passes the app resources and onThemeChanged passes the current theme's resources,
     * so one getter serves both the default and the skinned icon.
     */
    protected abstract Drawable getToggleNormalDrawable(Resources themeResources);

    protected abstract Drawable getTogglePressedDrawable(Resources themeResources);

    @Override
    public void onThemeChanged() {
        Context context = getContext();
        // In a layout editor preview the theme and SIM lookups are skipped, and the default icons
        // from initLayout stay.
        if (isInEditMode()) {
            return;
        }
        DebugLog.debug("ApplyTheme");
        // Key colours come from the app resources while icons come from themeResources, so a skin
        // changes icons but not key colours.
        int normalDefaultColor = resources.getColor(R.color.theme_keyboard_t9_background_normal);
        int pressDefaultColor = resources.getColor(R.color.theme_keyboard_t9_background_normal);
        themeResources = CurrentThemeHolder.getInstance(getContext()).getThemeResources();
        Drawable toggleNormalDrawable = getToggleNormalDrawable(themeResources);
        Drawable togglePressedDrawable = getTogglePressedDrawable(themeResources);
        Drawable deleteNormalDrawable = themeResources
                .getDrawable(R.drawable.theme_public_tool_bar_icon_delete_normal);
        Drawable deletePressedDrawable = themeResources
                .getDrawable(R.drawable.theme_public_tool_bar_icon_delete_pressed);

        toggleKey.setNormalColor(normalDefaultColor);
        toggleKey.setPressedColor(pressDefaultColor);
        toggleKey.setPressedIcon(togglePressedDrawable);
        toggleKey.setIcon(toggleNormalDrawable);

        callKey.setNormalColor(normalDefaultColor);
        // The call key keeps the icons set in initLayout; only its colours follow the theme.
        callKey.setPressedColor(pressDefaultColor);

        deleteKey.setNormalColor(normalDefaultColor);
        deleteKey.setPressedColor(pressDefaultColor);
        deleteKey.setPressedIcon(deletePressedDrawable);
        deleteKey.setIcon(deleteNormalDrawable);

        ISimInterface simInterface = null;
        // Any exception from the SIM lookup leaves simInterface null, which the next check treats
        // as single-SIM mode.
        try {
            simInterface = DualSimManager.INSTANCE.getSimCard();
        } catch (Exception e) {
            DebugLog.debug("测试双卡");
            e.printStackTrace();
        }
        if (simInterface == null || !DualSimManager.INSTANCE.isDualMode()) {
            dualSimMode = false;
        } else {
            dualSimMode = true;
            resources = context.getResources();

            // Same split as initLayout, with the call area cut in two: for half 360 and width 360
            // the first SIM key spans 359..539 and the second 539..720.
            int halfMiddleWidth = (screenWidth - callButtonWidth) / 2;
            Drawable firstNormalDrawable = DualUtils.getDrawable(getContext(),
                    DualSimKeyDrawableType.CALL_BUTTON, true);
            Drawable firstBgNormalDrawable = resources
                    .getDrawable(R.drawable.dual_sim_call_button_bg_normal_primary);
            Drawable firstBgPressedDrawable = resources
                    .getDrawable(R.drawable.dual_sim_call_button_bg_pressed_primary);
            Drawable firstBgDisabledDrawable = resources
                    .getDrawable(R.drawable.dual_sim_call_button_bg_disabled);

            firstSimCallKey.setIcon(firstNormalDrawable);
            firstSimCallKey.setNormalBackground(firstBgNormalDrawable);
            firstSimCallKey.setPressedBackground(firstBgPressedDrawable);
            firstSimCallKey.setDisabledBackground(firstBgDisabledDrawable);
            // A SIM key whose slot is not ready (index 0 here, 1 below) is disabled, and onClick
            // then posts no call for it.
            firstSimCallKey.setEnabled(simInterface.isSimStateIsReady(0));
            firstSimCallKey.setBounds(halfMiddleWidth - 1, 0, halfMiddleWidth + callButtonWidth / 2
                    - 1, toolbarHeight);

            Drawable secondNormalDrawable = DualUtils.getDrawable(getContext(),
                    DualSimKeyDrawableType.CALL_BUTTON, false);
            Drawable secondBgNormalDrawable = resources
                    .getDrawable(R.drawable.dual_sim_call_button_bg_normal_secondary);
            Drawable secondBgPressedDrawable = resources
                    .getDrawable(R.drawable.dual_sim_call_button_bg_pressed_secondary);
            Drawable secondBgDisabledDrawable = resources
                    .getDrawable(R.drawable.dual_sim_call_button_bg_disabled);
            secondSimCallKey.setIcon(secondNormalDrawable);
            secondSimCallKey.setNormalBackground(secondBgNormalDrawable);
            secondSimCallKey.setPressedBackground(secondBgPressedDrawable);
            secondSimCallKey.setDisabledBackground(secondBgDisabledDrawable);
            secondSimCallKey.setEnabled(simInterface.isSimStateIsReady(1));
            secondSimCallKey.setBounds(firstSimCallKey.getBounds().right, 0, halfMiddleWidth
                    + callButtonWidth, toolbarHeight);

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        DebugLog.verbose(hasWindowFocus + "");
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            Context context = getContext();
            if (null != context) {
                // The skin is reapplied only when the holder's theme id differs from the last one
                // seen, so a focus change under the same theme does no reload.
                if (themeId != CurrentThemeHolder.getInstance(context).getCurrentTheme()) {
                    themeId = CurrentThemeHolder.getInstance(context).getCurrentTheme();
                    ThemeUtil.logThemeSwitch(KeyboardToolbar.class.getSimpleName());

                    themeResources = CurrentThemeHolder.getInstance(context).getThemeResources();

                    // 更新皮肤资源
                    onThemeChanged();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs: the toolbar always takes the full screen width and
        // the fixed toolbar height.
        setMeasuredDimension(screenWidth, toolbarHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        toggleKey.draw(canvas);
        deleteKey.draw(canvas);
        // The single call key and the SIM keys share one rectangle, so only one set is drawn.
        if (dualSimMode) {
            firstSimCallKey.draw(canvas);
            secondSimCallKey.draw(canvas);
        } else {
            callKey.draw(canvas);
        }
    }

    @Override
    protected void handleReleaseMessage(Message msg) {
        // The key travels in the message, so the release reaches the key that was pressed when the
        // release was scheduled, even if pressedKey has changed since.
        KeyboardToolKey key = (KeyboardToolKey) msg.obj;
        // Skips keys that resetPress already un-pressed after a click or long click, so there is
        // no second invalidate.
        if (key != null && key.isPressed()) {
            key.setPressed(false);
            invalidate(key.getBounds());
        }
    }

    @Override
    protected void scheduleRelease() {
        Message msg = new Message();
        msg.what = MSG_KEY_RELEASE;
        msg.obj = pressedKey;
        // Un-pressing waits RELEASE_DELAY_MS (100 ms), so a quick tap still shows the pressed
        // state briefly.
        handler.sendMessageDelayed(msg, RELEASE_DELAY_MS);
    }

    @Override
    public void onClick(View v) {
        // touchDownX and touchDownY are NO_POSITION after resetPress, so a click that follows a
        // handled long click posts nothing.
        if (touchDownX != NO_POSITION && touchDownY != NO_POSITION && pressedKey != null) {
            Context context = getContext();
            if (pressedKey == toggleKey) {
                Log.w("dxbb:KeyBoard ", "- action Time:" + System.currentTimeMillis());
                EventBusFactory.keyboardBus.post(
                        KeyboardEvents.KeyTypeToggleEvent.create(true));
            } else if (pressedKey == callKey) {
                EventBusFactory.keyboardBus.post(KeyboardEvents.PressCallEvent.create());
                StatWrapper.event(context, "dx_dialer_btn", "dialer", 1);
            } else if (pressedKey == deleteKey) {
                EventBusFactory.keyboardBus.post(PressKeyEvent.create(KeyEvent.KEYCODE_DEL));
            } else if (pressedKey == firstSimCallKey) {
                // A disabled SIM key posts no call, though the vibrate event below is still posted
                // for it.
                if (pressedKey.isEnabled()) {
                    EventBusFactory.keyboardBus.post(
                            KeyboardEvents.DualSimPressCallEvent.create(true));
                }
            } else if (pressedKey == secondSimCallKey) {
                if (pressedKey.isEnabled()) {
                    EventBusFactory.keyboardBus.post(
                            KeyboardEvents.DualSimPressCallEvent.create(false));
                }
            }
            if (vibrateEnabled) {
                EventBusFactory.keyboardBus.post(VibrateEvent.create());
            }
            // Clearing the touch-down position here stops the same press from being handled a
            // second time.
            resetPress();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        if (touchDownX != NO_POSITION && touchDownY != NO_POSITION && pressedKey != null) {
            // touchX and touchY follow ACTION_MOVE, so the long press acts only if the finger is
            // still on the key. The toggle key never has a long-press action.
            if (pressedKey.contains(touchX, touchY)
                    && pressedKey != toggleKey) {
                if (pressedKey == callKey) {
                    // A long press on the single call key posts a paste request and one on delete
                    // posts a clear request; the SIM keys do nothing.
                    EventBusFactory.keyboardBus.post(PasteEvent.create());
                } else if (pressedKey == deleteKey) {
                    EventBusFactory.keyboardBus.post(ClearEvent.create());
                } else if (pressedKey == firstSimCallKey) {
                    // 无操作长按
                } else if (pressedKey == secondSimCallKey) {
                    // 无操作长按
                }
            }
            resetPress();
            // The press counts as handled even when no event was posted, for example after the
            // finger slid off the key.
            handled = true;
        }
        return handled;
    }

    @Override
    protected void resetPress() {
        if (pressedKey != null) {
            pressedKey.setPressed(false);
            touchDownX = NO_POSITION;
            touchDownY = NO_POSITION;
            invalidate(pressedKey.getBounds());
        }
    }

    @Override
    protected void pressKeyAt() {
        if (touchDownX != NO_POSITION && touchDownY != NO_POSITION) {
            // Toggle is tested first, so it takes any point that both its bounds and the call area
            // contain. The call area is tested against whichever keys onDraw shows.
            if (toggleKey.contains(touchDownX, touchDownY)) {
                pressedKey = toggleKey;
            } else if (deleteKey.contains(touchDownX, touchDownY)) {
                pressedKey = deleteKey;
            } else if (dualSimMode) {
                if (firstSimCallKey.contains(touchDownX, touchDownY)) {
                    pressedKey = firstSimCallKey;
                } else if (secondSimCallKey.contains(touchDownX, touchDownY)) {
                    pressedKey = secondSimCallKey;
                }
            } else {
                if (callKey.contains(touchDownX, touchDownY)) {
                    pressedKey = callKey;
                }
            }

            // Marks the key pressed and redraws only its rectangle.
            if (pressedKey != null) {
                pressedKey.setPressed(true);
                invalidate(pressedKey.getBounds());
            }
        }
    }
}
