/*
 * Base FragmentActivity with the same lifecycle tracking, ActivityManager registration, statistics
 * forwarding and opt-in page counting as BaseActionBarActivity. It also requests a window with no
 * title bar.
 */
package com.baidu.diting.commons;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class BaseActivity extends FragmentActivity {

    /**
     * Holds the runtime subclass's simple name, because getClass() reflects the concrete activity.
     */
    public final String className = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove android default title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_CREATE);
        ActivityManager.getInstance().push(this);
    }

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
            // Adds one visit per resume under this activity's full component class name.
            UserBehaviorRecorder.recordPage(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleTracker.trackContext(this, LifecycleTracker.Lifecycle.ON_PAUSE);
        StatWrapper.pause(this);
        // Only a finishing activity is removed; see ActivityManager.remove.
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

}
