/*
 * Base for custom-drawn keyboards: it turns raw touches into a press, a delayed release and click
 * or long-click callbacks, and leaves key lookup and drawing to subclasses. onTouchEvent records
 * positions, calls pressKeyAt on ACTION_DOWN and scheduleRelease on up, cancel or outside. The
 * inherited View handling then fires onClick or onLongClick, which the constructor registers on
 * the view itself.
 */
package com.daldato.dxbb.view.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.android.theme.Themeable;

@SuppressLint("HandlerLeak")
public abstract class KeyboardView extends View implements View.OnClickListener,
        View.OnLongClickListener, Themeable {

    protected static final int RELEASE_DELAY_MS = 100;
    protected static final int MSG_KEY_RELEASE = 0;

    /**
     * Marks an unset coordinate; subclasses compare the touch-down fields against it to tell
     * whether a press is still live.
     */
    protected static final float NO_POSITION = -1;

    protected float touchDownX = NO_POSITION;
    protected float touchDownY = NO_POSITION;

    protected float touchX = NO_POSITION;
    protected float touchY = NO_POSITION;

    protected boolean vibrateEnabled = false;

    /**
     * Bound to the thread that constructs the view; it forwards every message, including delayed
     * releases, to handleReleaseMessage.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleReleaseMessage(msg);
        }

    };

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    abstract protected void initLayout(Context context);

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    abstract protected void handleReleaseMessage(Message msg);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDownX = event.getX();
            touchDownY = event.getY();
            touchX = event.getX();
            touchY = event.getY();
            pressKeyAt();
            break;
        case MotionEvent.ACTION_MOVE:
            touchX = event.getX();
            touchY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            scheduleRelease();
            break;
        }
        // Passing the event on keeps View's click and long-click detection working, since that
        // detection needs the down and up events seen here.
        return super.onTouchEvent(event);
    }

    abstract protected void scheduleRelease();

    abstract protected void resetPress();

    abstract protected void pressKeyAt();

}
