/*
 * Reloads the 4x4 widget data when external media is mounted and ignores every other action.
 */
package com.daldato.dxbb.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;

public class WidgetMediaMountedReceiver extends BroadcastReceiver {

    static final String TAG = "widget WidgetMediaMountedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        DXbbLog.logInfo(TAG, "dxbb widge WidgetMediaMountedReceiver onReceive action = " + intent.getAction());

        // TextUtils.equals also handles a null action, which simply fails the check.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_MEDIA_MOUNTED)) {

            Widget4x4DataStore ds = Widget4x4DataStore.getInstance(context);
            ds.reload(false);
        }
    }

}
