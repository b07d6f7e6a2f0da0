/*
 * Writes verbose log lines tagged "am_track", formatted as "Class - [onX]" or "Class - [onX]:msg".
 * Both flags start false, so nothing is logged by default. Context tracking and fragment tracking
 * with a message depend on debugEnabled, and the two-argument fragment form depends on
 * fragmentDebugEnabled. log checks debugEnabled again, so fragment logging from the base fragment
 * needs both flags true. For example, with debugEnabled on, trackContext for a MainActivity with
 * ON_RESUME logs "MainActivity - [onResume]".
 */
package com.baidu.diting.commons;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.baidu.android.common.utils.IDEUtil;

public class LifecycleTracker {
    private static final String logTag = "am_track";
    private static boolean debugEnabled = false;
    private static boolean fragmentDebugEnabled = false;

    private static void log(final String className, final Lifecycle lifecycle, final String msg) {
        // This second check means turning on fragmentDebugEnabled alone still produces no fragment
        // output.
        if (debugEnabled) {
            if (msg != null) {
                Log.v(logTag, String.format("%s - [%s]:%s", className, lifecycle.toString(), msg));
            } else {
                Log.v(logTag, String.format("%s - [%s]", className, lifecycle.toString()));
            }
        }
    }

    public static void trackContext(final Context ctx, final Lifecycle lifecycle, final String msg) {
        if (debugEnabled) {
            log(ctx.getClass().getSimpleName(), lifecycle, msg);
        }
    }


    public static void trackContext(final Context ctx, final Lifecycle lifecycle) {
        if (debugEnabled) {
            log(ctx.getClass().getSimpleName(), lifecycle, null);
        }
    }

    public static void trackFragment(final Fragment fragment, final Lifecycle lifecycle, final String msg) {
        if (debugEnabled) {
            log(IDEUtil.getSimpleClassName(fragment), lifecycle, msg);
        }
    }

    public static void trackFragment(final Fragment fragment, final Lifecycle lifecycle) {
        if (fragmentDebugEnabled) {
            log(IDEUtil.getSimpleClassName(fragment), lifecycle, null);
        }
    }

    /**
     * Each constant's toString returns the callback method name, which is the text shown inside
     * the brackets.
     */
    public enum Lifecycle {
        ON_ATTACH("onAttach"),
        ON_CREATE("onCreate"),
        ON_CREATE_VIEW("onCreateView"),
        ON_ACTIVITY_CREATED("onActivityCreated"),
        ON_START("onStart"),
        ON_RESTART("onRestart"),
        ON_RESUME("onResume"),
        ON_HIDDEN_CHANGED("onHiddenChanged"),
        ON_PAUSE("onPause"),
        ON_STOP("onStop"),
        ON_DESTROY_VIEW("onDestroyView"),
        ON_DESTROY("onDestroy"),
        ON_DETACH("onDetach"),
        ON_ACTIVITY_RESULT("onActivityResult");

        private String tag;

        Lifecycle(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return tag;
        }
    }
}
