/*
 * Wraps FirewallProvider's content URIs with static helpers: deleting a log row by id, and adding,
 * renaming or removing black/white list entries. Each entry is keyed by its number after
 * IpDialUtils.normalizeNumber. The update and delete helpers match that column exactly, so callers
 * must pass a number normalized the same way addEntry stores it.
 */
package com.daldato.dxbb.firewall;

import android.content.ContentValues;
import android.content.Context;

import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.firewall.model.FirewallBlackWhiteListModel;
import com.daldato.dxbb.ipdial.IpDialUtils;

public class FirewallProviderManager {

    public static void deleteLog(Context context, long rowId) {
        context.getContentResolver().delete(FirewallProvider.LogsTable.CONTENT_URI, "_id=?",
                new String[] { String.valueOf(rowId) });
    }

    /**
     * Changes the remark on every list row with this number, whether it is black or white.
     */
    public static void updateRemark(Context context, String normalizedNumber, String remark) {
        ContentValues values = new ContentValues();
        values.put(FirewallProvider.BlackWhiteListTable.REMARK, remark);

        context.getContentResolver().update(FirewallProvider.BlackWhiteListTable.CONTENT_URI, values,
                FirewallProvider.BlackWhiteListTable.NUMBER + " = ?", new String[] { normalizedNumber });
    }

    /**
     * Removes every row with this number from both the black and the white list.
     */
    public static void deleteByNumber(Context context, String normalizedNumber) {
        context.getContentResolver().delete(FirewallProvider.BlackWhiteListTable.CONTENT_URI,
                FirewallProvider.BlackWhiteListTable.NUMBER + "=?", new String[] { normalizedNumber });
    }

    public static void addWhite(Context context, String number, String remark) {
        // The statistics event is counted even when addEntry finds the number already listed and
        // inserts nothing.
        StatWrapper.event(context, "dx_fw_add_white_count", "add_white_count", 1);
        addEntry(context, number, remark, FirewallBlackWhiteListModel.Type.WHITE);
    }

    public static void addBlack(Context context, String number, String remark) {
        StatWrapper.event(context, "dx_fw_add_black_count", "add_black_count", 1);
        addEntry(context, number, remark, FirewallBlackWhiteListModel.Type.BLACK);
    }

    public static void addEntry(Context context, String number, String remark,
            FirewallBlackWhiteListModel.Type targetEntryType) {

        String normalizedNumber = IpDialUtils.normalizeNumber(number);

        // Inserts only when FirewallManager.matchesListStore reports no match for this number and
        // list type.
        if (!FirewallManager.matchesListStore(context, normalizedNumber, targetEntryType)) {

            // Maps the enum to the stored type: WHITE gives 0 and BLACK gives 1, matching
            // FirewallProvider.TYPE_WHITE and TYPE_BLACK.
            int type = FirewallBlackWhiteListModel.Type.WHITE != targetEntryType ? 1 : 0;

            ContentValues values = new ContentValues();
            values.put(FirewallProvider.BlackWhiteListTable.NUMBER, normalizedNumber);
            values.put(FirewallProvider.BlackWhiteListTable.REMARK, remark);
            values.put(FirewallProvider.BlackWhiteListTable.TYPE, type);

            // A failed insert makes the provider throw SQLException, which reaches this method's
            // caller.
            context.getContentResolver().insert(FirewallProvider.BlackWhiteListTable.CONTENT_URI, values);
        }
    }

}
