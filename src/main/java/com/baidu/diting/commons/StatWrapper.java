/*
 * Thin static forwards to the StatService analytics library, used to pair resume and pause calls
 * for activities and fragments, mark page start and end, and send events.
 */
package com.baidu.diting.commons;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.baidu.mobstat.StatService;

public class StatWrapper {
    public static void resume(final Context ctx) {
        StatService.onResume(ctx);
    }

    public static void pause(final Context ctx) {
        StatService.onPause(ctx);
    }

    public static void resume(final Fragment fragment) {
        StatService.onResume(fragment);
    }

    public static void pause(final Fragment fragment) {
        StatService.onPause(fragment);
    }

    public static void pageStart(final Fragment fragment, final String label) {
        // Uses the fragment's host activity, which is null while detached, so call this only while
        // the fragment is attached.
        StatService.onPageStart(fragment.getActivity(), label);
    }

    public static void pageEnd(final Fragment fragment, final String label) {
        StatService.onPageEnd(fragment.getActivity(), label);
    }

    public static void event(final Context ctx, final String eventId, final String label, final int acc) {
        // The label and the acc count are passed through unchanged.
        StatService.onEvent(ctx, eventId, label, acc);
    }
}
