/*
 * Stores notification bookkeeping through DFPreferenceManager: a running maximum notification id,
 * per-key ids allocated from it, and a boolean read flag. allocateNotificationId gives each key a
 * stable id. The first time a key is seen, it bumps the stored maximum, whose starting value comes
 * from a resource integer.
 */
package com.daldato.dxbb.common.notification;

import android.content.res.Resources;

import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.R;

public class Preferences {
    static void saveMaxNotificationId(int id) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_max_notification_id), id);
    }

    static int getMaxNotificationId() {
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getInt(res.getString(R.string.pref_key_max_notification_id),
                res.getInteger(R.integer.default_max_notification_id));
    }

    /**
     * Stored values of 0 or less count as unallocated. Example: with the maximum at 5 and an
     * unseen key, the key reads -1, so the id becomes 6, the maximum becomes 6 and the key is
     * saved as 6. Later calls return 6 without touching the maximum.
     */
    public static int allocateNotificationId(String key) {
        int id = DFPreferenceManager.getInt(key, -1);
        if (id <= 0) {
            id = getMaxNotificationId() + 1;
            saveMaxNotificationId(id);
            saveNotificationId(key, id);
        }
        return id;
    }

    static void saveNotificationId(String key, int id) {
        DFPreferenceManager.putInt(key, id);
    }

    public static void setOldPhoneLogRead(boolean read) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_old_phone_log_readed), read);
    }

    public static boolean isOldPhoneLogRead() {
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_old_phone_log_readed), false);
    }
}
