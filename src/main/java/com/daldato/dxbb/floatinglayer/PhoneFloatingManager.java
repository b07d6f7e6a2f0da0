/*
 * Shows and hides a draggable system-level window with caller details during a phone call, kept as
 * one process-wide instance. show checks the SIM state, the visible flag, the number and a
 * preference, then lazily inflates the view once. It records statistics events, adds the window,
 * binds the number and queues an auto-hide. The handler serves both the queued auto-hide and
 * postHide, and each path ends in hide, which checks the visible flag first. Touch events move the
 * window with the finger and store its coordinates on release.
 */
package com.daldato.dxbb.floatinglayer;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.List;

/**
 * The manager for the phone floating view.
 *
 */
public class PhoneFloatingManager implements View.OnClickListener, View.OnTouchListener {

    /**
     * Created by the first getInstance call and reused afterwards, so the Context passed first is
     * the one kept.
     */
    private static PhoneFloatingManager instance;

    private static final int MSG_HIDE = 1;
    private static final int MSG_AUTO_HIDE = 2;

    /**
     * Ten seconds, in the milliseconds that sendEmptyMessageDelayed expects.
     */
    private static final int AUTO_HIDE_DELAY = 10 * 1000;

    private static final String ACTION_QUERY_LOCATION_FLAG = "com.daldato.optimizer.action.QUERY_LOCATION_FLAG";

    private Context context;

    private PhoneFloatingView floatingView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TelephonyManager telephonyManager;

    /**
     * Raw screen position of the last touch event handled, used as the base for the next move
     * delta.
     */
    private float downRawX;
    private float downRawY;

    private View closeButton;
    /**
     * True between a successful addView in show and the removeView in hide, so the view is neither
     * added twice nor removed while detached.
     */
    private boolean visible = false;

    private PhoneFloatingManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static PhoneFloatingManager getInstance(Context context) {
        if (null == instance) {
            instance = new PhoneFloatingManager(context);
        }
        return instance;
    }

    /**
     * Builds the view and window parameters once, and show reuses both on later calls. The window
     * is full width, content height and pinned to the top, and it is not focusable, so key input
     * stays with the window beneath.
     */
    private void createView() {
        floatingView = (PhoneFloatingView) LayoutInflater.from(context)
                .inflate(R.layout.floating_layer, null);
        closeButton = floatingView.findViewById(R.id.close);

        layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = LayoutParams.FILL_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;

        layoutParams.x = 0;
        layoutParams.y = 0;

        floatingView.setOnTouchListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Returns true when no broadcast receiver declares a filter for the query action, that is,
     * when the resolve list is empty.
     */
    public boolean isQueryReceiverMissing(Context context) {
        Intent intent = new Intent(ACTION_QUERY_LOCATION_FLAG);
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent,
                PackageManager.GET_RESOLVED_FILTER);
        return list.isEmpty();
    }

    /**
     * Returns silently on each failed check, so a caller cannot tell a rejected number from an
     * already-showing window. The window type is chosen on every call because the lock state can
     * change between calls.
     */
    public void show(String phoneNumber, boolean incoming) {
        if (TelephonyManager.SIM_STATE_READY != telephonyManager.getSimState()) {
            return;
        }

        if (visible) return;
        if (TextUtils.isEmpty(phoneNumber)) return;
        if (!PhoneNumberUtils.isValidNumber(phoneNumber)) return;
        if (!Preferences.isFloatingViewEnabled()) return;

        if (null == floatingView) {
            createView();
        }

        if (incoming) {
            StatWrapper.event(context, "phonecall_popup_window_incomin",
                    "popup_window_incoming", 1);
        } else {
            StatWrapper.event(context, "phonecall_popup_window_outgoin",
                    "popup_window_outgoing", 1);
        }
        StatWrapper.event(context, "phonecall_popup_window",
                "popup_window_total", 1);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            //it is locked
            layoutParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
        } else {
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowManager.addView(floatingView, layoutParams);
        floatingView.bind(phoneNumber, incoming);
        visible = true;
        scheduleAutoHide();
    }

    private void scheduleAutoHide() {
        handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, AUTO_HIDE_DELAY);
    }

    /**
     * Queues MSG_HIDE so hide runs on the thread the handler is bound to, the one that constructed
     * the manager.
     */
    public void postHide() {
        handler.sendEmptyMessage(MSG_HIDE);
    }

    public void hide() {
        if (visible) {
            windowManager.removeView(floatingView);
            visible = false;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    hide();
                    break;
                case MSG_AUTO_HIDE:
                    if (visible) {
                        hide();
                    }
                    break;
            }
        }
    };

    /**
     * Moves the window by the distance travelled since the previous event, then resets the base.
     * For example, a press at raw x 100 and a move to 130 add 30 to x, and a further move to 135
     * adds only 5. Release stores the current x and y in preferences.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                savePosition();
                break;
            case MotionEvent.ACTION_MOVE:
                layoutParams.x += (int) (event.getRawX() - downRawX);
                layoutParams.y += (int) (event.getRawY() - downRawY);
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (visible) {
                    windowManager.updateViewLayout(v, layoutParams);
                }
                break;
        }
        return false;
    }

    private void savePosition() {
        Preferences.setFloatingViewCoordinates(layoutParams.x, layoutParams.y);
    }

    /**
     * Only the close button has this listener, so any click hides the window.
     */
    @Override
    public void onClick(View v) {
        hide();
    }

}
