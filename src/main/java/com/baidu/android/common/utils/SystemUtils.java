/*
 * Wraps Android calls that can throw in ordinary use, so callers get a boolean or nothing instead
 * of an exception. The activity starters share showMessage for the optional failure toast, and
 * startActivityOfClass goes through startActivitySafely. scheduleRepeatingBroadcast turns a
 * last-run time into an alarm. The other helpers stand alone.
 */
package com.baidu.android.common.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Helpers over the Android system: starting activities, alarms, screen units and views.
 */
public class SystemUtils {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, and
        // adding 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Throws when called on the main thread, for work that must stay off it. */
    public static void checkOnMainThread() {
        // A thread with no Looper gets null from myLooper, so it passes the check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Starts the activity; when no activity can handle the intent, shows the message (when not
     * null) instead. Returns whether it started.
     */
    public static boolean startActivitySafely(Context context, Intent intent, String failMessage) {
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            showMessage(context, failMessage);
            return false;
        } catch (SecurityException e) {
            // A SecurityException, thrown when the target is not exported or needs a permission,
            // is handled like a missing activity.
            showMessage(context, failMessage);
            return false;
        }
    }

    public static boolean startActivityForResultSafely(Activity activity, Intent intent,
            int requestCode, String failMessage) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            showMessage(activity, failMessage);
            return false;
        }
    }

    public static boolean startActivityForResultSafely(Fragment fragment, Intent intent,
            int requestCode, String failMessage) {
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            // getActivity() is null for a detached fragment; showMessage then shows nothing.
            showMessage(fragment.getActivity(), failMessage);
            return false;
        }
    }

    private static void showMessage(Context context, String message) {
        // A null message is how callers ask to fail silently; a null context is skipped too.
        if (message != null && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void startActivityOfClass(Context context, Class<?> cls) {
        startActivitySafely(context, new Intent(context, cls), null);
    }

    public static void startActivityOfClassWithTransition(Context context, Class<?> cls,
            int enterAnim, int exitAnim) {
        startActivityOfClass(context, cls);
        // overridePendingTransition must follow startActivity at once; a non-Activity context gets
        // no transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static void scheduleRepeatingBroadcast(Context context, long lastTime, long interval,
            String action) {
        scheduleRepeatingBroadcast(context, lastTime, interval, action, 0L);
    }

    /**
     * Sends the app's broadcast of this action every interval, first one interval after
     * lastTime; when that moment has passed, extraDelay from now. A new schedule of the same
     * action replaces the old one.
     */
    public static void scheduleRepeatingBroadcast(Context context, long lastTime, long interval,
            String action, long extraDelay) {
        long now = System.currentTimeMillis();
        long first = lastTime + interval;
        // Example: with lastTime 0 and a one-hour interval, the first time is long past, so the
        // first broadcast goes out at now plus extraDelay. A run ten minutes ago gives now plus
        // fifty minutes.
        if (first <= now) {
            first = now + extraDelay;
        }
        // setPackage limits delivery to this app's receivers. Request code 0 and the same action
        // give the same PendingIntent on every call, so setRepeating replaces the earlier alarm.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC counts wall-clock time and does not wake a sleeping device; the broadcast arrives
        // once the device wakes.
        am.setRepeating(AlarmManager.RTC, first, interval, operation);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Sets the view and all views inside it enabled or not. */
    public static void disableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Recurses through all descendants, so every nested child gets the same enabled state.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disableView(group.getChildAt(i), enabled);
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, not a copy, so changing it changes the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, which becomes 1 so createBitmap gets a valid
        // size; a plain color drawable thus gives a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
