/*
 * Keeps a static, ordered list of weak references to open activities so the list never keeps a
 * destroyed activity alive. push appends a new activity after dropping cleared references from the
 * front. remove drops an activity only once it is finishing. getTopActivity scans from the newest
 * end for the first live activity, and finishAll finishes every live one, newest first, before
 * emptying the list.
 */
package com.baidu.diting.commons;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Class ActivityManager
 * To keep track of activities that are still open
 */
public class ActivityManager {

    private static ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    private static ActivityManager instance = new ActivityManager();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void finishAll() {
        // Walks from the newest entry down, so activities are finished in reverse order of
        // opening.
        for (int i = activities.size() - 1; i > -1; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void exitApp() {
        finishAll();
    }

    public void remove(Activity target) {
        // Called from onPause, so an activity that is merely pausing stays tracked; it is removed
        // only when it is finishing.
        if (target == null || !target.isFinishing()) {
            return;
        }

        for (int i = activities.size() - 1; i > -1; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                if (activity == target) {
                    activities.remove(i);
                    break;
                }
            }
        }
    }

    public void push(Activity activity) {
        // Prunes only leading cleared references and stops at the first live one, so cleared
        // references further back remain until they reach the front.
        while (true) {
            if (activities.size() <= 0) {
                break;
            }
            Activity first = activities.get(0).get();
            if (first == null) {
                activities.remove(0);
            } else {
                break;
            }
        }

        if (activity != null) {
            activities.add(new WeakReference<Activity>(activity));
        }
    }

    public boolean isEmpty() {
        return activities.isEmpty();
    }

    public Activity getTopActivity() {
        Activity activity = null;
        // Returns null when the list is empty or every reference has been cleared.
        for (int i = activities.size() - 1; i > -1; i--) {
            activity = activities.get(i).get();
            if (activity != null) {
                break;
            }
        }
        return activity;
    }

}
