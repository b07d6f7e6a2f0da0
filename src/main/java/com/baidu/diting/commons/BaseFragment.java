/*
 * Base fragment that reports each lifecycle callback through the two-argument
 * LifecycleTracker.trackFragment, which logs only when fragment debugging is enabled. Unlike the
 * base activities it makes no StatWrapper calls and no ActivityManager calls. On resume it adds
 * one page visit when a subclass overrides trackBehavior to return true. Its onCreateView returns
 * no view, so fragments with a UI must override it and return their own view.
 */
package com.baidu.diting.commons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.common.utils.IDEUtil;

public class BaseFragment extends Fragment {

    public final String TAG = IDEUtil.getSimpleClassName(this);

    /**
     * Defaults to false; a subclass returns true to have each resume counted.
     */
    public boolean trackBehavior() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_ATTACH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_CREATE_VIEW);
        // A null view means the fragment has no UI, so overriding subclasses must return their own
        // inflated view rather than super's result.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_CREATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_ACTIVITY_CREATED);
    }

    @Override
    public void onStart() {
        super.onStart();
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_RESUME);
        if (trackBehavior()) {
            // The count is keyed by the fragment's name from IDEUtil.getSimpleClassName under the
            // "page" behavior.
            UserBehaviorRecorder.recordPage(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding a fragment reaches this callback, not onResume, so those changes add
        // no page visit.
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_HIDDEN_CHANGED);
    }

    @Override
    public void onPause() {
        super.onPause();
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_STOP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_DESTROY_VIEW);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_DESTROY);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_DETACH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleTracker.trackFragment(this, LifecycleTracker.Lifecycle.ON_ACTIVITY_RESULT);
    }
}
