/*
 * A dial-pad toolbar that turns taps on its mode, delete, call and per-SIM call buttons into
 * events posted on EventBusFactory.keyboardBus; subscribers on that bus do the actual input
 * handling. Its layout switches between a single call button and two SIM call buttons, depending
 * on DualSimManager's dual mode. While attached to a window, it listens on DualSimManager's bus
 * for SIM state changes and registers as a SIM name listener, refreshing the layout or the button
 * labels when either fires. Both registrations are dropped on detach.
 */
package com.baidu.diting.dial.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.dualsim.events.SimStateChangeEvent;
import com.baidu.diting.event.KeyboardEvents;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.view.keyboard.event.ClearEvent;
import com.daldato.dxbb.view.keyboard.event.PasteEvent;
import com.daldato.dxbb.view.keyboard.event.PressKeyEvent;
import com.squareup.otto.Subscribe;

public class KeyboardToolBar extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener, DualSimManager.OnSimCardNameChangeListener {

    private Button modeButton;
    private Button delButton;
    private Button primaryButton;
    private Button secondButton;
    private Button callButton;
    private View leftLayout, centerLayout, rightLayout;
    /**
     * modeAbc picks the mode button's background and which toggle method a tap on it runs.
     */
    private boolean modeAbc = false;
    private boolean vibrateEnabled = false;

    public KeyboardToolBar(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Reads index 0 of the keyboard_tool_bar styleable with a default of 0, so a missing attribute
     * also means abc mode. The one-argument constructor skips setModeAbc, which leaves modeAbc
     * false and the mode button with its layout background.
     */
    public KeyboardToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.keyboard_tool_bar);
        int i = a.getInt(0, 0);
        a.recycle();
        initViews(context);
        setModeAbc(i == 0);
    }

    /**
     * Only the drawable changes here; no event is posted, so the keyboard's own mode is not
     * switched.
     */
    public void setModeAbc(boolean mode) {
        this.modeAbc = mode;
        if (modeAbc) {
            modeButton.setBackgroundDrawable(getContext().getResources().getDrawable(
                    R.drawable.keyboard_abc_btn_selector));
        } else {
            modeButton.setBackgroundDrawable(getContext().getResources().getDrawable(
                    R.drawable.keyboard_123_btn_selector));
        }
    }

    public void setVibrateEnabled(boolean enabled) {
        this.vibrateEnabled = enabled;
    }

    /**
     * In dual mode the left and right areas get a fixed 70 dp, and the center takes the rest of
     * the width (weight 1) for the two SIM buttons labelled from DualSimManager. Otherwise the
     * left and right areas split the free width equally (weight 1 each), and the center wraps the
     * single call button.
     */
    public void refreshSimLayout() {
        if (DualSimManager.INSTANCE.isDualMode()) {
            setFixedWidth(leftLayout, SystemUtils.dipToPx(getContext(), 70));
            setFixedWidth(rightLayout, SystemUtils.dipToPx(getContext(), 70));
            setFlexibleWidth(centerLayout);
            primaryButton.setVisibility(VISIBLE);
            secondButton.setVisibility(VISIBLE);
            primaryButton.setText(DualSimManager.INSTANCE.getSimFullName(true));
            secondButton.setText(DualSimManager.INSTANCE.getSimFullName(false));
            callButton.setVisibility(GONE);
            requestLayout();
        } else {
            primaryButton.setVisibility(GONE);
            secondButton.setVisibility(GONE);
            callButton.setVisibility(VISIBLE);
            setFlexibleWidth(leftLayout);
            setLayoutWrapContent(centerLayout);
            setFlexibleWidth(rightLayout);
        }
    }

    /**
     * A width of 0 with weight 1 lets LinearLayout share out leftover space by weight alone. The
     * cast requires the view's parent to be a LinearLayout.
     */
    private void setFlexibleWidth(View view) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Weight 0 stops the view taking extra space, so it is exactly as wide as its content.
     */
    private void setLayoutWrapContent(View view) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.weight = 0;
        view.setLayoutParams(layoutParams);
    }

    private void setFixedWidth(View view, int width) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.weight = 0;
        view.setLayoutParams(layoutParams);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshing on attach picks up any SIM change made while the view was detached, since no
        // events reach it then.
        refreshSimLayout();
        DualSimManager.INSTANCE.getBus().register(this);
        DualSimManager.INSTANCE.addSimCardNameChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This undoes what onAttachedToWindow registered, so the shared bus and listener list stop
        // referencing the view once it leaves the window.
        DualSimManager.INSTANCE.getBus().unregister(this);
        DualSimManager.INSTANCE.removeSimCardNameChangeListener(this);
    }

    @Subscribe
    public void onSimStateChanged(SimStateChangeEvent event) {
        refreshSimLayout();
    }

    @Override
    public void onClick(View v) {
        // The left and right container areas run the same actions as the mode and delete buttons.
        switch (v.getId()) {
            case R.id.mode_btn:
            case R.id.left_lt:
                if (modeAbc) {
                    toggleModeFromAbc();
                } else {
                    toggleModeFrom123();
                }
                break;
            case R.id.del_btn:
            case R.id.right_lt:
                postDelete();
                break;
            case R.id.call_btn:
                postCall();
                break;
            case R.id.primary_btn:
                postPrimarySimCall();
                break;
            case R.id.second_btn:
                postSecondSimCall();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.call_btn:
                postPaste();
                break;
            case R.id.del_btn:
            case R.id.right_lt:
                postClear();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onSimCardNameChanged(boolean isPrimarySim, String showName) {
        if (isPrimarySim) {
            primaryButton.setText(showName);
        } else {
            secondButton.setText(showName);
        }

    }

    private void initViews(Context context) {
        inflate(context, R.layout.keyboard_toolbar, this);

        modeButton = (Button) findViewById(R.id.mode_btn);
        delButton = (Button) findViewById(R.id.del_btn);
        callButton = (Button) findViewById(R.id.call_btn);
        primaryButton = (Button) findViewById(R.id.primary_btn);
        secondButton = (Button) findViewById(R.id.second_btn);

        leftLayout = findViewById(R.id.left_lt);
        centerLayout = findViewById(R.id.center_lt);
        rightLayout = findViewById(R.id.right_lt);

        bindClickListener(modeButton);
        bindClickListener(delButton);
        bindClickListener(callButton);
        bindClickListener(primaryButton);
        bindClickListener(secondButton);
        bindClickListener(leftLayout);
        // Long presses are bound only for call, delete and the right area, which are the cases
        // onLongClick handles.
        bindClickListener(rightLayout);

        callButton.setOnLongClickListener(this);
        delButton.setOnLongClickListener(this);
        rightLayout.setOnLongClickListener(this);
    }

    private void bindClickListener(View view) {
        view.setOnClickListener(this);
        view.setSoundEffectsEnabled(false);
    }

    private void toggleModeFromAbc() {
        EventBusFactory.keyboardBus
                .post(KeyboardEvents.KeyTypeToggleEvent.create(true));
    }

    private void toggleModeFrom123() {
        EventBusFactory.keyboardBus
                .post(KeyboardEvents.KeyTypeToggleEvent.create(true));
    }

    private void postDelete() {
        EventBusFactory.keyboardBus.post(PressKeyEvent.create(KeyEvent.KEYCODE_DEL));
    }

    private void postCall() {
        EventBusFactory.keyboardBus.post(KeyboardEvents.PressCallEvent.create());
        // Besides posting the call event, a single-SIM call tap is counted under "dx_dialer_btn";
        // the per-SIM call taps post no statistic.
        StatWrapper.event(getContext(), "dx_dialer_btn", "dialer", 1);
    }

    private void postPrimarySimCall() {
        EventBusFactory.keyboardBus.post(KeyboardEvents.DualSimPressCallEvent.create(true));
    }

    private void postSecondSimCall() {
        EventBusFactory.keyboardBus.post(KeyboardEvents.DualSimPressCallEvent.create(false));
    }

    private void postPaste() {
        EventBusFactory.keyboardBus.post(PasteEvent.create());
    }

    private void postClear() {
        EventBusFactory.keyboardBus.post(ClearEvent.create());
    }
}
