/*
 * Process-wide in-memory lookup of which list each phone number is on. load fills it from a cursor
 * of list rows and closes that cursor; isBlack and isWhite then query it. Each load replaces the
 * whole map.
 */
package com.daldato.dxbb.firewall.model;

import android.database.Cursor;

import com.baidu.android.common.utils.DXbbLog;

import java.util.HashMap;

public class FirewallDataStore {
    private static final String TAG = "FirewallDataStore";
    private static FirewallDataStore INSTANCE = new FirewallDataStore();

    private HashMap<String, FirewallBlackWhiteListModel.Type> typeMap = new HashMap<String, FirewallBlackWhiteListModel.Type>();

    private FirewallDataStore() {
    }

    public static void load(Cursor c) {
        DXbbLog.logError(TAG, "init firewall");
        // The map is cleared before the null check, so loading a null or empty cursor leaves every
        // number on neither list.
        FirewallDataStore.INSTANCE.typeMap.clear();
        if (c != null) {
            if (!c.moveToFirst()) {
                c.close();
                return;
            }

            do {
                FirewallBlackWhiteListModel m = FirewallBlackWhiteListModel.fromCursor(c);
                // If a number appears twice, the later row's type overwrites the earlier one.
                FirewallDataStore.INSTANCE.typeMap.put(m.getNumber(), m.getType());
            } while (c.moveToNext());
            c.close();
        }
    }

    public static boolean isBlack(String number) {
        return matches(number, FirewallBlackWhiteListModel.Type.BLACK);
    }

    public static boolean isWhite(String number) {
        return matches(number, FirewallBlackWhiteListModel.Type.WHITE);
    }

    private static boolean matches(String number, FirewallBlackWhiteListModel.Type type) {
        // A number missing from the map gives false for both isBlack and isWhite.
        return FirewallDataStore.INSTANCE.typeMap.containsKey(number)
                && FirewallDataStore.INSTANCE.typeMap.get(number) == type;
    }
}
