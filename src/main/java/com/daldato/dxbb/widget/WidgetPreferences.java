/*
 * Static helpers over DFPreferenceManager. They store long values for slot contact-id keys, with
 * -1 when missing. They keep set-up flags for the 2x4 and 4x4 widgets under keys read from string
 * resources. They also hand out PendingIntent request codes from a counter that persists between
 * calls.
 */
package com.daldato.dxbb.widget;

import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.R;

/**
 * 通过DFPreferences来获取和设置快速拨号插件中的属性
 *
 */
public class WidgetPreferences {
    public static long getLongPref(String key) {
        // Defaults to -1, the same value written for empty slots, so an unset key and an empty
        // slot look alike.
        return DFPreferenceManager.getLong(key, -1l);
    }

    public static void putLongPref(String key, long value) {
        DFPreferenceManager.putLong(key, value);
    }

    public static boolean isWidget2x4Setted() {
        String widgetSetted = DFPreferenceManager.getContext().getString(R.string.pref_key_widget_setted);
        return DFPreferenceManager.getBoolean(widgetSetted, false);
    }

    public static void markWidget2x4Setted() {
        String widgetSetted = DFPreferenceManager.getContext().getString(R.string.pref_key_widget_setted);
        DFPreferenceManager.putBoolean(widgetSetted, true);
    }

    /**
     * Returns the stored code (0 the first time) and saves the next one. For example, stored 5
     * returns 5 and saves 6; stored Integer.MAX_VALUE - 1 returns that value and saves 0.
     */
    public static int nextPendingRequestCode() {
        String requestCode = DFPreferenceManager.getContext().getString(R.string.pref_key_pendingintent_request_code);
        int next = DFPreferenceManager.getInt(requestCode, 0);
        saveRequestCode(next + 1);
        return next;
    }

    static void saveRequestCode(int requestCode) {
        // Wraps back to 0, so the stored counter never holds Integer.MAX_VALUE and next + 1 in
        // nextPendingRequestCode cannot overflow.
        if (requestCode == Integer.MAX_VALUE) {
            requestCode = 0;
        }
        String fieldKey = DFPreferenceManager.getContext().getString(R.string.pref_key_pendingintent_request_code);
        DFPreferenceManager.putInt(fieldKey, requestCode);
    }

    public static boolean isWidget4x4Setted() {
        String widgetSetted = DFPreferenceManager.getContext().getString(R.string.pref_key_widget_4x4_setted);
        return DFPreferenceManager.getBoolean(widgetSetted, false);
    }

    public static void markWidget4x4Setted() {
        String widgetSetted = DFPreferenceManager.getContext().getString(R.string.pref_key_widget_4x4_setted);
        DFPreferenceManager.putBoolean(widgetSetted, true);
    }
}
