/*
 * Hosts the dialer's T9 and QWERTY keyboards in one frame and swaps between them and an empty
 * toolbar that stands in for a hidden keyboard. The keyboard named by the stored preference is
 * built during inflation, and the other is built hidden the first time a toggle arrives. Show,
 * hide, toggle, vibrate and size events come in through EventHandler while the panel is attached;
 * show, hide and toggle post their work through HandlerHolder and end in switchKeyboard, which
 * sets visibilities, records the state in the static keyboardVisible and saves the chosen type.
 * onMeasure reuses a cached size until the needsMeasure or layoutInvalid flags, set by focus,
 * layout requests, switching, collapse and size reloads, force a new measure.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.StopWatch;
import com.baidu.android.theme.ThemeUtil;
import com.baidu.android.theme.Themeable;
import com.baidu.diting.event.HandlerHolder;
import com.baidu.diting.event.KeyboardEvents;
import com.daldato.common.DefaultAnimationListener;
import com.daldato.dxbb.DXbbVibrator;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.KeyboardType;
import com.daldato.dxbb.view.keyboard.BaseKeyboard;
import com.daldato.dxbb.view.keyboard.DialerKeyboard;
import com.daldato.dxbb.view.keyboard.IKeyboardTypeControl;
import com.daldato.dxbb.view.keyboard.Keyboard;
import com.daldato.dxbb.view.keyboard.QwertyKeyboard;
import com.daldato.dxbb.view.keyboard.T9Keyboard;
import com.daldato.dxbb.view.keyboard.event.VibrateEvent;
import com.squareup.otto.Subscribe;

public class DialerKeyboardPanel extends FrameLayout implements Themeable {

    static final String TAG = "DialerToolbar";

    private View              panelView;

    /**
     * Inflated lazily on the first show or hide event; switchKeyboard compares targets against it
     * to decide whether the keyboard is being hidden.
     */
    private View              emptyToolbar;

    private T9Keyboard        t9Keyboard;

    private QwertyKeyboard    qwertyKeyboard;

    /**
     * The keyboard last selected, either t9Keyboard or qwertyKeyboard; set during inflation and
     * swapped on each toggle, and isKeyboardVisible reads it directly.
     */
    private View              currentKeyboard;

    private EventHandler      eventHandler = new EventHandler();

    /**
     * Static, so it is shared by every panel instance; switchKeyboard sets it from the target view
     * alone.
     */
    public static boolean     keyboardVisible = false;

    public DialerKeyboardPanel(Context context) {
        super(context);
    }

    public DialerKeyboardPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerKeyboardPanel(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        StopWatch watch = new StopWatch();
        watch.getElapsedTime();
        // Any stored type other than QWERTY falls to the default branch and builds the T9
        // keyboard; the keyboard is created visible, so it shows without a switch.
        switch (Preferences.getKeyboardType()) {
        default:
            if (t9Keyboard == null) {
                createT9Keyboard(false);
            }
            currentKeyboard = t9Keyboard;
            break;
        case QWERTY:
            if (qwertyKeyboard == null) {
                createQwertyKeyboard(false);
            }
            currentKeyboard = qwertyKeyboard;
            break;
        }
        watch.stop();
        watch.getLapTime();
    }

    /**
     * The T9 keyboard is refreshed through onThemeSetChanged with a null argument, while the
     * QWERTY keyboard gets the plain onThemeChanged call.
     */
    public void refreshKeyboards() {
        if (t9Keyboard != null) {
            t9Keyboard.onThemeSetChanged(null);
        }

        if (qwertyKeyboard != null) {
            qwertyKeyboard.onThemeChanged();
        }
    }

    @Override
    public void onThemeChanged() {
        ThemeUtil.logThemeSwitch(DialerKeyboardPanel.class.getSimpleName());
        if (t9Keyboard != null) {
            t9Keyboard.onThemeChanged();
        }
        if (qwertyKeyboard != null) {
            qwertyKeyboard.onThemeChanged();
        }
    }

    /**
     * Adds the keyboard as a full-width, wrap-height child; with invisibleIniit true it is set
     * GONE so it takes no space until switchKeyboard reveals it.
     */
    private void createT9Keyboard(boolean invisibleIniit) {

        StopWatch sw = new StopWatch();
        sw.getElapsedTime();
        t9Keyboard = new T9Keyboard(getContext());
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(t9Keyboard, flp);
        if (invisibleIniit) {
            t9Keyboard.setVisibility(View.GONE);
        }
        // Applied at creation so a new keyboard matches the current vibrate preference before any
        // focus change re-applies it.
        applyVibrateSetting(t9Keyboard);
        sw.stop();
        sw.getLapTime();
    }

    /**
     * needsMeasure starts true, is set by reloadKeyboardSize and by gaining focus, and is cleared
     * by onMeasure; layoutInvalid is set by requestLayout, switchKeyboard and the collapse
     * listener.
     */
    private boolean needsMeasure   = true;
    private boolean layoutInvalid  = false;

    /**
     * The flags change at once so the next measure pass recomputes; needsMeasure being true alone
     * bypasses the cache, so clearing layoutInvalid here does not prevent it.
     */
    private void reloadKeyboardSize() {
        needsMeasure = true;
        layoutInvalid = false;
        // The skin and size refresh run later through HandlerHolder rather than inside the event
        // callback.
        HandlerHolder.post(new Runnable() {

            @Override
            public void run() {
                if (t9Keyboard != null) {
                    t9Keyboard.refreshSkin();
                    applyVibrateSetting(t9Keyboard);
                }
                if (qwertyKeyboard != null) {
                    qwertyKeyboard.applySize(Preferences.getKeyboardSize());
                    applyVibrateSetting(qwertyKeyboard);
                }
            }
        });
    }

    private void createQwertyKeyboard(boolean invisibleIniit) {
        StopWatch sw = new StopWatch();
        sw.getElapsedTime();
        qwertyKeyboard = new QwertyKeyboard(getContext());
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(qwertyKeyboard, flp);
        if (invisibleIniit) {
            qwertyKeyboard.setVisibility(View.GONE);
        }
        applyVibrateSetting(qwertyKeyboard);
        sw.stop();
        sw.getLapTime();
    }

    private void inflateEmptyToolbar() {
        emptyToolbar = LayoutInflater.from(getContext()).inflate(
                R.layout.empty_toolbar, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached, since onDetachedFromWindow unregisters the same
        // handler.
        EventBusFactory.keyboardBus.register(eventHandler);

        // Broadcasts the current state on attach so listeners on the bus learn it without waiting
        // for a show or hide.
        postKeyboardStatus(isKeyboardVisible() ? KeyboardEvents.KeyboardStatus.VISIABLE : KeyboardEvents.KeyboardStatus.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusFactory.keyboardBus.unregister(eventHandler);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // On regaining focus each existing keyboard re-reads the vibrate preference, so a change
        // made elsewhere takes effect.
        if (hasWindowFocus) {
            if (t9Keyboard != null) {
                applyVibrateSetting(t9Keyboard);
            }

            if (qwertyKeyboard != null) {
                applyVibrateSetting(qwertyKeyboard);
            }
        }
        // Gaining focus forces the next measure to recompute; losing it clears the flag, leaving
        // layoutInvalid and the specs to decide.
        needsMeasure = hasWindowFocus;
    }

    /**
     * The cast assumes a BaseKeyboard; callers pass only t9Keyboard or qwertyKeyboard.
     */
    private void applyVibrateSetting(View view) {
        ((BaseKeyboard) view).setVibrateEnabled(Preferences.isKeyboardVibrateFeedback());
    }

    public class EventHandler {

        @Subscribe
        public void onShow(final KeyboardEvents.ShowEvent event) {
            // The status is posted before the switch, and the swap goes from the empty toolbar to
            // the current keyboard.
            HandlerHolder.post(new Runnable() {
                @Override
                public void run() {
                    DXbbLog.logDebug(TAG, "onShow");
                    if (emptyToolbar == null) {
                        inflateEmptyToolbar();
                    }
                    postKeyboardStatus(KeyboardEvents.KeyboardStatus.VISIABLE);
                    switchKeyboard(emptyToolbar, currentKeyboard, true);
                }
            });
        }

        @Subscribe
        public void onHide(final KeyboardEvents.HideEvent event) {
            DXbbLog.logDebug(TAG, "onHide");

            HandlerHolder.post(new Runnable() {
                @Override
                public void run() {
                    // Inflation failures here are caught and printed rather than thrown.
                    if (emptyToolbar == null) {
                        try {
                            inflateEmptyToolbar();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    postKeyboardStatus(KeyboardEvents.KeyboardStatus.GONE);
                    switchKeyboard(currentKeyboard, emptyToolbar, true);
                }
            });
        }

        @Subscribe
        public void onToggle(final KeyboardEvents.KeyTypeToggleEvent event) {
            HandlerHolder.post(new Runnable() {

                @Override
                public void run() {
                    try {

                        DXbbLog.logDebug(TAG, "onToggle");
                        // Both keyboards must exist before swapping; a missing one is created
                        // hidden so switchKeyboard can reveal it.
                        if (t9Keyboard == null) {
                            createT9Keyboard(true);
                        }
                        if (qwertyKeyboard == null) {
                            createQwertyKeyboard(true);
                        }

                        DialerKeyboard to = null;
                        DialerKeyboard from = null;
                        // Anything that is not the T9 keyboard counts as QWERTY; for example, with
                        // T9 current, from is t9Keyboard, to is qwertyKeyboard, and
                        // currentKeyboard becomes qwertyKeyboard.
                        if (currentKeyboard instanceof T9Keyboard) {
                            from = t9Keyboard;
                            to = qwertyKeyboard;
                            currentKeyboard = qwertyKeyboard;
                        } else {
                            from = qwertyKeyboard;
                            to = t9Keyboard;
                            currentKeyboard = t9Keyboard;
                        }
                        switchKeyboard(from, to, event.isAnim());

                    } catch (Exception e) {
                        // Any exception during the toggle is logged and swallowed, leaving
                        // currentKeyboard as far as the code got.
                        DXbbLog.logDebugWithThrowable(TAG, e.toString(), e);
                    }
                }
            });

        }

        @Subscribe
        public void onVibrate(VibrateEvent event) {
            DXbbLog.logDebug(TAG, "onVibrate");
            DXbbVibrator.getInstance(getContext()).vibrate(
                    DXbbVibrator.VibrateType.KEYBOARD);
        }

        @Subscribe
        public void onChangeKeyBoardSize(KeyboardEvents.ChangeKeyBoardSizeEvent event) {
            reloadKeyboardSize();
        }
    }

    public void postKeyboardStatus(KeyboardEvents.KeyboardStatus status) {
        EventBusFactory.keyboardBus
                .post(new KeyboardEvents.KeyboardStatusEvent(status));
    }

    /**
     * When the collapse animation ends the layout is marked invalid and panelView is set GONE.
     */
    private final Animation.AnimationListener collapseListener = new DefaultAnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            DXbbLog.logDebug(TAG, "collapse animation end");
            layoutInvalid = true;
            panelView.setVisibility(View.GONE);
        }
    };

    /**
     * expand selects the expand_to_top animation, otherwise collapse_from_top.
     */
    private Animation loadToggleAnimation(boolean expand) {
        return AnimationUtils.loadAnimation(getContext(),
                expand ? R.anim.expand_to_top : R.anim.collapse_from_top);
    }

    private void switchKeyboard(View from, View to, boolean anim) {
        if (to == emptyToolbar) {
            keyboardVisible = false;
        } else {
            keyboardVisible = true;
        }
        // if the view we want to hide is already hidden and the view we want
        // to show is already visible, do nothing.
        if (from.getVisibility() == View.VISIBLE
                || to.getVisibility() != View.VISIBLE) {
            // The check above lets a hide proceed whenever the current keyboard is VISIBLE; if
            // from is already GONE and to already VISIBLE, nothing changes.
            if (to != null) {
                // Keyboards implementing IKeyboardTypeControl are refreshed before they become
                // visible.
                if (to instanceof IKeyboardTypeControl) {
                    ((IKeyboardTypeControl) to).refresh();
                }
                to.setVisibility(View.VISIBLE);
            }
            if (from != null) {
                from.setVisibility(View.GONE);
            }
            // Only Keyboard targets save the type, so hiding behind the toolbar keeps the
            // preference, and the next inflation builds the last type used.
            if (to instanceof Keyboard) {
                if (to instanceof T9Keyboard) {
                    Preferences.setKeyboardType(KeyboardType.T9);
                } else {
                    Preferences.setKeyboardType(KeyboardType.QWERTY);
                }
            }

            // Forces onMeasure to recompute, since the visible child and so the panel's size may
            // have changed.
            layoutInvalid = true;
        }
    }

    /**
     * Acts only when the empty toolbar is showing, and switches back without the animation flag.
     */
    public void restoreKeyboard() {
        if (emptyToolbar != null && emptyToolbar.getVisibility() == View.VISIBLE) {
            switchKeyboard(emptyToolbar, currentKeyboard, false);
        }
    }

    /**
     * The flag is set before super.requestLayout so the measure pass it triggers bypasses the size
     * cache.
     */
    @Override
    public void requestLayout() {
        layoutInvalid = true;
        super.requestLayout();
    }

    /**
     * Reads the current keyboard's own visibility rather than the static keyboardVisible.
     */
    public boolean isKeyboardVisible() {
        return currentKeyboard.getVisibility() == View.VISIBLE;
    }

    /**
     * These stay zero until the first real measure, and the cache test requires positive sizes, so
     * a zero-size result is never reused.
     */
    private int cachedWidth;
    private int cachedHeight;
    private int cachedWidthSpec;
    private int cachedHeightSpec;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // reuse the last measured size unless focus changed, the layout was invalidated or the
        // parent's constraints changed
        if (!needsMeasure && !layoutInvalid && cachedWidth > 0 && cachedHeight > 0
                && widthMeasureSpec == cachedWidthSpec && heightMeasureSpec == cachedHeightSpec) {
            // For example, two passes with identical specs and no flag set in between return the
            // cached width and height without measuring any children.
            setMeasuredDimension(cachedWidth, cachedHeight);
        } else {
            // FrameLayout measures the children, and the result plus both specs become the cache
            // for later passes.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            cachedWidth = getMeasuredWidth();
            cachedHeight = getMeasuredHeight();
            cachedWidthSpec = widthMeasureSpec;
            cachedHeightSpec = heightMeasureSpec;
            // Clearing both flags makes later passes with the same constraints reuse the cache
            // until focus is gained, a layout is requested, a keyboard is switched, a collapse
            // ends or the size is reloaded.
            needsMeasure = false;
            layoutInvalid = false;
        }
    }
}
