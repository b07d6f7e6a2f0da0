/*
 * Counts behaviors per name in the private SharedPreferences file "user_behavior", under keys of
 * the form "description/name", such as "page/" followed by a class name. A lazily created single
 * instance holds the application context. increment reads the stored count, adds one and writes it
 * back. recordPage keys activities by their full component class name and fragments by their
 * IDEUtil simple name. isFirstVisit is meant to be called after the base classes have recorded the
 * current resume.
 */
package com.baidu.diting.commons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.baidu.android.common.utils.IDEUtil;

public class UserBehaviorRecorder {
    private static UserBehaviorRecorder instance = null;
    private SharedPreferences preferences = null;

    private static final boolean enabled = true;

    private UserBehaviorRecorder(Context context) {
        initPreferences(context);
    }

    public static UserBehaviorRecorder getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller, so the single instance does
            // not hold an activity.
            instance = new UserBehaviorRecorder(context.getApplicationContext());
        }
        return instance;
    }

    private void initPreferences(Context context) {
        preferences = context.getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
    }

    public void increment(Behavior behavior, String name) {
        SharedPreferences.Editor editor = preferences.edit();
        // A missing key reads as 0, so the first increment stores 1.
        int count = preferences.getInt(behavior.description + "/" + name, 0) + 1;
        editor.putInt(behavior.description + "/" + name, count);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getCount right after sees the new value.
        editor.apply();
    }

    public boolean hasRecorded(Behavior behavior, String name) {
        return preferences.getInt(behavior.description + "/" + name, 0) > 0;
    }

    public int getCount(Behavior behavior, String name) {
        return preferences.getInt(behavior.description + "/" + name, 0);
    }

    public static boolean isFirstVisit(final Activity act) {
        // Because the base onResume records the visit first, the first resume leaves a count of 1
        // and this returns true; the second resume leaves 2 and it returns false.
        return UserBehaviorRecorder.getInstance(act)
                .getCount(Behavior.PAGE, act.getComponentName().getClassName()) <= 1;
    }

    public static void recordPage(final Activity act) {
        UserBehaviorRecorder.getInstance(act)
                .increment(Behavior.PAGE, act.getComponentName().getClassName());
    }

    public static boolean isFirstVisit(final Fragment fragment) {
        return UserBehaviorRecorder.getInstance(fragment.getActivity())
                .getCount(Behavior.PAGE, IDEUtil.getSimpleClassName(fragment)) <= 1;
    }

    public static void recordPage(final Fragment fragment) {
        UserBehaviorRecorder.getInstance(fragment.getActivity())
                .increment(Behavior.PAGE, IDEUtil.getSimpleClassName(fragment));
    }

    public static String getKey() {
        new StringBuilder();
        return null;
    }

    public enum Behavior {
        PAGE("page"),
        BUTTON("button"),
        FEATURE("feature");

        private String description;

        /**
         * The description is the prefix of every preference key, so renaming it orphans the counts
         * already stored.
         */
        Behavior(String desc) {
            description = desc;
        }
    }
}
