/*
 * Checks whether this app is the user's preferred handler for the standard dialer intents. The
 * static block builds five fixed intents once. Each check wraps one of them in
 * PreferredActivityInfo and compares that handler's package with the app's own.
 */
package com.daldato.dxbb.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.daldato.dxbb.view.setting.PreferredActivityInfo;

public class IntentUtils {

    public static final Intent dialIntent;

    public static final Intent callButtonIntent;

    public static final Intent callLogIntent;

    public static final Intent plainDialIntent;

    public static final Intent viewTelIntent;

    static {
        // The dial and view intents carry a tel URI with an empty number, so they match handlers
        // of tel: data. The plain dial intent carries no data at all.
        dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.fromParts("tel", "", null));

        callButtonIntent = new Intent(Intent.ACTION_CALL_BUTTON);

        callLogIntent = new Intent(Intent.ACTION_VIEW);
        callLogIntent.setData(CallLog.Calls.CONTENT_URI);

        plainDialIntent = new Intent(Intent.ACTION_DIAL);

        viewTelIntent = new Intent(Intent.ACTION_VIEW);
        viewTelIntent.setData(Uri.fromParts("tel", "", null));

    }

    public static boolean areAllPreferred(Context context) {
        // Short-circuits, so it stops at the first intent whose preferred handler is not this app.
        return isPreferredActivity(dialIntent, context)
                && isPreferredActivity(callButtonIntent, context)
                && isPreferredActivity(callLogIntent, context)
                && isPreferredActivity(plainDialIntent, context)
                && isPreferredActivity(viewTelIntent, context);
    }

    public static boolean isDialPreferred(Context context) {
        return isPreferredActivity(dialIntent, context);
    }

    public static boolean isPreferredActivity(Intent intent, Context context) {
        String packageName = context.getPackageName();
        PreferredActivityInfo info = new PreferredActivityInfo(intent, context);
        // Both conditions must hold: a preferred activity is set, and it belongs to this package.
        // When no preference is set, the result is false.
        return info.isSet() && TextUtils.equals(packageName, info.getPackageName());
    }

}
