/*
 * Plays view animations one after another on the main thread. Callers chain add() for each view,
 * animation and optional listener, then call start(), which posts the runnable for the unit at
 * currentIndex. The queue makes itself each animation's listener. It disables the view while the
 * animation plays and forwards every callback to that unit's own listener. On end it advances
 * currentIndex and posts the next unit. Every callback reads currentIndex to find its unit, and
 * only onAnimationEnd moves it.
 */
package com.daldato.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.baidu.android.common.utils.DXbbLog;

import java.util.ArrayList;

public class AnimationQueue implements AnimationListener {
    static final String TAG = "AnimationQueue";

    private Handler handler;
    private ArrayList<AnimationUnit> units = new ArrayList<AnimationUnit>();
    /**
     * Index into units of the animation now playing; it starts at 0 and only ever moves forward.
     */
    private int currentIndex;

    public AnimationQueue(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public AnimationQueue add(View view, Animation anim, AnimationListener listener) {
        units.add(new AnimationUnit(view, anim, listener));
        return this;
    }

    public void start() {
        // An empty queue posts nothing, so no callback ever indexes into an empty list.
        if (units.size() != 0) {
            handler.post(runNextAnimation);
        }
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        DXbbLog.logDebug(TAG, "animation start");

        AnimationUnit unit = units.get(currentIndex);
        View view = unit.view;
        AnimationListener listener = unit.listener;

        view.setEnabled(false);

        if (listener != null) {
            listener.onAnimationStart(arg0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
        DXbbLog.logDebug(TAG, "animation repeat");

        AnimationUnit unit = units.get(currentIndex);
        AnimationListener listener = unit.listener;
        if (listener != null) {
            listener.onAnimationRepeat(arg0);
        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        DXbbLog.logDebug(TAG, "animation end");

        AnimationUnit unit = units.get(currentIndex);
        View view = unit.view;
        AnimationListener listener = unit.listener;
        Log.w("dxbb:KeyBoard ", "- action Time finished:" + System.currentTimeMillis());
        if (listener != null) {
            listener.onAnimationEnd(arg0);
        }
        // Advanced only after forwarding, because the lookups above need currentIndex to still
        // point at the ending unit.
        currentIndex += 1;

        if (currentIndex < units.size()) {
            handler.post(runNextAnimation);
        }

        // The next unit is only posted, not run, so this view is re-enabled before the next
        // animation starts.
        view.setEnabled(true);
    }

    private final Runnable runNextAnimation = new Runnable() {

        @Override
        public void run() {
            DXbbLog.logDebug(TAG, "run anim " + currentIndex);
            AnimationUnit unit = units.get(currentIndex);
            View view = unit.view;
            Animation anim = unit.animation;

            // Replaces any listener already set on the animation, so the caller's listener is
            // reached only through its unit.
            anim.setAnimationListener(AnimationQueue.this);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(anim);
        }

    };

    public static class AnimationUnit {
        public AnimationUnit(View view, Animation animation, AnimationListener listener) {
            this.view = view;
            this.animation = animation;
            this.listener = listener;
        }

        private View view;
        private AnimationListener listener;
        private Animation animation;
    }
}
