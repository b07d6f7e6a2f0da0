/*
 * run reads only the newest outgoing call in the system call log. It then scans the dial history
 * for an entry with the same number whose update time lies within one minute either side of that
 * call's date. The first such entry's page URL gets the call's details added as query parameters
 * and is stored in YellowPagePhoneLogStatsDbManager, where UploadPhoneLogService reads it. The
 * cursor is closed in finally on every path.
 */
package com.baidu.diting.threads;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.baidu.android.common.utils.IOUtils;
import com.baidu.diting.dao.DaoHelper;
import com.baidu.diting.dao.NumberDialHistoryEntity;
import com.daldato.dxbb.stats.YellowPagePhoneLogStatsDbManager;

/**
 * Run when a call ends: when the last outgoing call went to a number that was dialed from the
 * yellow page, keeps a phone log of it (the shop's page, the number and the call) for upload.
 */
public class FNPhoneLogSaveThread extends Thread {

    private final Context context;

    public FNPhoneLogSaveThread(Context context) {
        super("FNPhoneLogSaveThread");
        // The application context is kept so the thread never holds on to the caller's activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] {CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                    CallLog.Calls.TYPE + "=?", new String[] {String.valueOf(CallLog.Calls.OUTGOING_TYPE)},
                    CallLog.Calls.DATE + " DESC");
            // No outgoing call, or a null cursor from the provider, means nothing is stored.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // Column indexes follow the projection order: number, date, duration.
            String number = cursor.getString(0);
            long date = cursor.getLong(1);
            long duration = cursor.getLong(2);
            for (NumberDialHistoryEntity dial : DaoHelper.getInstance().getDialHistory()) {
                // the dial from the yellow page is recorded just before the call starts
                if (dial.getNumber().equals(number) && dial.getUpdateTime().getTime() >= date - 60000L && dial.getUpdateTime().getTime() <= date + 60000L) {
                    // appendQueryParameter encodes each value and keeps any query the page URL
                    // already has.
                    String log = Uri.parse(dial.getUrl()).buildUpon()
                            .appendQueryParameter("number", number)
                            .appendQueryParameter("caller", dial.getCaller())
                            .appendQueryParameter("time", String.valueOf(date))
                            .appendQueryParameter("duration", String.valueOf(duration))
                            .build().toString();
                    YellowPagePhoneLogStatsDbManager.getInstance(context).insertPhoneLog(log);
                    // Only the first match is stored, so one call gives at most one log.
                    return;
                }
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }
}
