/*
 * Serves as a base for animation listeners: a subclass extends it and overrides only the callback
 * it needs, such as onAnimationEnd, instead of writing all three.
 */
package com.daldato.common;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * An AnimationListener that ignores every callback, so a listener overrides only the callbacks it
 * handles.
 */
public class DefaultAnimationListener implements AnimationListener {

    /**
     * The bodies are empty, so overrides need not call super.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // Not handled by default.
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Not handled by default.
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Not handled by default.
    }
}
