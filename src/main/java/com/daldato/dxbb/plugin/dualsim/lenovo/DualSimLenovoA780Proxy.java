/*
 * Implements the DualSimLenovoProxy interface for another handset, using reflection on
 * TelephonyManager for phone count, per-slot operator names and card presence. The call log column
 * "sub_id" holds the slot index directly, so no per-slot lookup is needed. callWithSlot sets the
 * "mutli_sim_countdown" system setting to 0 while it starts a call with a "Subscription" extra. A
 * Handler task then writes the saved value back three seconds later, and restorePending
 * coordinates the save between overlapping calls. setContext must be called before any method that
 * uses context or resources.
 */
package com.daldato.dxbb.plugin.dualsim.lenovo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Settings;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DualSimLenovoA780Proxy implements DualSimLenovoProxy {

    private RemoteResources resources;

    /**
     * The Handler binds to the Looper of the thread that builds this object, so construction needs
     * a Looper thread, and the restore task runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * "sub_id" is read as the slot index that handled each call.
     */
    private static final String[] callLogColumns = {CallLog.Calls._ID, "sub_id"};

    /**
     * Context to use
     */
    Context context;

    /**
     * The countdown value to restore after a call, 5 by default
     */
    int countdownValue = 5;

    /**
     * True while a restore of the countdown value is scheduled
     */
    private volatile boolean restorePending = false;

    /**
     * The task clears the flag before writing, so the next callWithSlot reads the setting again.
     */
    private final Runnable restoreCountdownTask = new Runnable() {
        @Override
        public void run() {
            restorePending = false;
            Settings.System.putInt(context.getContentResolver(),
                    "mutli_sim_countdown", countdownValue);
        }
    };

    /**
     * The map is filled by loadCallLog and swapped in whole, which keeps a previous good load if a
     * read fails.
     */
    private HashMap<Long, Long> simIdByCallId = new HashMap<Long, Long>();

    @Override
    public void setContext(Context context) {
        this.context = context;
        resources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        // Only a phone count of exactly 2 means dual mode. Any other count, or any reflection
        // failure, gives false.
        boolean ret = false;
        try {
            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
            Method getPhoneCount = cls.getDeclaredMethod("getPhoneCount");
            Object tm = cls.getMethod("getDefault").invoke(cls);
            ret = (Integer) getPhoneCount.invoke(tm) == 2;
        } catch (Exception e) {
            Log.e("DualSimLenovoA780Proxy", "unable to determine dual mode");
        }
        return ret;
    }

    @Override
    public String getName(boolean primary) {
        // An empty string is returned if reflection fails, but a null from the platform call would
        // pass through as null.
        String ret = "";
        try {
            int slot = primary ? 0 : 1;
            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
            Object tm = cls.getMethod("getDefault").invoke(cls);
            // The label is the network operator name for the slot, not a plugin resource.
            ret = (String) cls.getMethod("getNetworkOperatorName", new Class[]{int.class}).invoke(tm, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        String resourceName = null;
        switch (type) {
            case SIM:
                resourceName = primary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
                break;
            case CALL_LOG:
                resourceName = primary ? "R.drawable.dual_sim_list_icon_1_primary" : "R.drawable.dual_sim_list_icon_2_secondary";
                break;
            case CALL_BUTTON:
                resourceName = primary ? "R.drawable.dual_sim_call_button_1_primary" : "R.drawable.dual_sim_call_button_2_secondary";
                break;
            case CALL_BUTTON_BG:
                resourceName = primary ? "R.drawable.dual_sim_call_button_bg_primary" : "R.drawable.dual_sim_call_button_bg_secondary";
                break;
            case CALL_BUTTON_BG_NORMAL:
                resourceName = primary ? "R.drawable.dual_sim_call_button_bg_normal_primary" : "R.drawable.dual_sim_call_button_bg_normal_secondary";
                break;
            case CALL_BUTTON_BG_PRESSED:
                resourceName = primary ? "R.drawable.dual_sim_call_button_bg_pressed_primary" : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                break;
            case CALL_BUTTON_BG_DISABLED:
                resourceName = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
        }
        // The resource names match the other proxy's, so the same drawables serve both handsets.
        return resources.getDrawable(resourceName);
    }

    @Override
    public boolean isSimReady(boolean primary) {
        int slot = primary ? 0 : 1;
        boolean ret = false;
        try {
            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
            Object tm = cls.getMethod("getDefault").invoke(cls);
            // This is the int-taking hasIccCard overload, with 0 for the primary slot and 1 for
            // the secondary.
            ret = (Boolean) cls.getMethod("hasIccCard", new Class[]{int.class}).invoke(tm, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void loadCallLog() {
        Cursor c = null;
        // Building into a new map means a failed query never empties the existing cache.
        HashMap<Long, Long> entries = new HashMap<Long, Long>();
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(c.getColumnIndex(callLogColumns[0]));
                    long simid = c.getLong(c.getColumnIndex(callLogColumns[1]));
                    entries.put(id, simid);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DualSimLenovoA780Proxy", "error reading call log");
            // Null skips the swap below, so partially read rows are discarded.
            entries = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (entries != null) {
            synchronized (simIdByCallId) {
                simIdByCallId = entries;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        Long simid = simIdByCallId.get(id);
        if (simid != null) {
            // The stored value is the slot itself: 0 maps to PRIMARY, 1 to SECONDARY, and anything
            // else or a missing entry maps to UNSPECIFIED.
            if (0L == simid) {
                return Sim.PRIMARY;
            } else if (1L == simid) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    /**
     * Creates an intent to start a call with default settings.
     */
    public Intent createCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public Sim getCallPref() {
        return Sim.UNSPECIFIED;
    }

    @Override
    public void call(String number) {
        // getCallPref returns UNSPECIFIED, so only the default branch runs today.
        switch (getCallPref()) {
            case PRIMARY:
                callWithSlot(number, true);
                break;
            case SECONDARY:
                callWithSlot(number, false);
                break;
            default:
                Intent intent = createCallIntent(number);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    public void callWithSlot(String number, boolean primary) {
        int slot = primary ? 0 : 1;

        // Save the current SIM selection countdown, then disable it for this call
        ContentResolver resolver = context.getContentResolver();
        // While a restore is pending, the setting still holds 0 from the previous call, and
        // reading it would save 0. For example, a first call saves 5 and writes 0, and a second
        // call within three seconds skips this read, so 5 is still restored.
        if (!restorePending) {
            try {
                // If the setting does not exist, countdownValue keeps its earlier value, which
                // starts at 5.
                countdownValue = Settings.System.getInt(resolver, "mutli_sim_countdown");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        Settings.System.putInt(resolver, "mutli_sim_countdown", 0);

        Intent intent = createCallIntent(number);
        // The "Subscription" extra carries the slot index, 0 or 1.
        intent.putExtra("Subscription", slot);
        context.startActivity(intent);

        // Restore the saved countdown value once the call has been started
        handler.removeCallbacks(restoreCountdownTask);
        // Any earlier scheduled restore is removed first, so only one restore runs, three seconds
        // after the latest call. The flag is set before posting so no gap exists in which it reads
        // false.
        restorePending = true;
        handler.postDelayed(restoreCountdownTask, 3 * 1000);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.MultiSimSettings");
        // The settings screen is launched only when it resolves, which avoids
        // ActivityNotFoundException on devices that lack it.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }
}
