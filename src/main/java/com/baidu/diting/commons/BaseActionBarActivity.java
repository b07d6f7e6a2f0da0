/*
 * Base activity that reports each lifecycle callback to LifecycleTracker. It registers itself with
 * ActivityManager on create and asks to be dropped on pause, which succeeds only when it is
 * finishing. Resume and pause are also forwarded to StatWrapper. Subclasses override trackBehavior
 * to return true so that each resume adds one page visit in UserBehaviorRecorder.
 */
package com.baidu.diting.commons;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.baidu.android.common.utils.IDEUtil;

public class BaseActionBarActivity extends ActionBarActivity {

    public final String tag = IDEUtil.getSimpleClassName(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_CREATE);
        // Pushed after super.onCreate, so the activity is tracked for finishAll and getTopActivity
        // from creation on.
        ActivityManager.getInstance().push(this);
    }

    /**
     * Defaults to false, so page visits are counted only for subclasses that opt in.
     */
    public boolean trackBehavior() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_START);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_RESTART);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_RESUME);
        StatWrapper.resume(this);
        if (trackBehavior()) {
            // Runs on every resume, not only the first, so the count grows each time the screen
            // returns to the foreground.
            UserBehaviorRecorder.recordPage(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_PAUSE);
        StatWrapper.pause(this);
        // ActivityManager ignores this unless isFinishing() is true, so a paused but still open
        // activity stays in its list.
        ActivityManager.getInstance().remove(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_DESTROY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_ACTIVITY_RESULT);
    }
}
