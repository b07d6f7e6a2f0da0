/*
 * Implements DualSimExtension for a handset whose dual-SIM functions are reached through
 * reflection into a vendor telephony class. It supplies slot names, slot-specific drawables, SIM
 * readiness, the SIM used for each call log entry, and intents for calls and settings. setContext
 * must run first, because it stores the Context and creates the RemoteResources that resolve every
 * name and drawable key. loadCallLog reads the system call log and swaps in a new map from call id
 * to slot value, which getSimForCallLog then reads. Resource keys are plain strings resolved at
 * run time through RemoteResources.
 */
package com.daldato.dxbb.plugin.dualsim.coolpad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class DualSimCoolPadPlugin implements DualSimExtension {

    // Constants name for remote resources
    private static final String SLOT1_NAME = "R.string.slot1_name";
    private static final String SLOT2_NAME = "R.string.slot2_name";

    /**
     * PRIMARY variants below serve slot one and SECONDARY variants serve slot two;
     * RemoteResources.getDrawable looks each one up by this string.
     */
    private static final String DUAL_SIM_CALL_BUTTON_1_PRIMARY = "R.drawable.dual_sim_call_button_1_primary";

    private static final String DUAL_SIM_CALL_BUTTON_2_SECONDARY = "R.drawable.dual_sim_call_button_2_secondary";

    private static final String DUAL_SIM_CALL_BUTTON_BG_PRIMARY = "R.drawable.dual_sim_call_button_bg_primary";

    private static final String DUAL_SIM_CALL_BUTTON_BG_SECONDARY = "R.drawable.dual_sim_call_button_bg_secondary";

    private static final String DUAL_SIM_CALL_BUTTON_BG_NORMAL_PRIMARY = "R.drawable.dual_sim_call_button_bg_normal_primary";

    private static final String DUAL_SIM_CALL_BUTTON_BG_NORMAL_SECONDARY = "R.drawable.dual_sim_call_button_bg_normal_secondary";

    private static final String DUAL_SIM_CALL_BUTTON_BG_PRESSED_PRIMARY = "R.drawable.dual_sim_call_button_bg_pressed_primary";

    private static final String DUAL_SIM_CALL_BUTTON_BG_PRESSED_SECONDARY = "R.drawable.dual_sim_call_button_bg_pressed_secondary";

    private static final String DUAL_SIM_CALL_BUTTON_BG_DISABLED = "R.drawable.dual_sim_call_button_bg_disabled";

    private static final String DUAL_SIM_LIST_ICON_1_PRIMARY = "R.drawable.dual_sim_list_icon_1_primary";

    private static final String DUAL_SIM_LIST_ICON_2_SECONDARY = "R.drawable.dual_sim_list_icon_2_secondary";

    private static final String DUAL_SIM_PRIMARY = "R.drawable.dual_sim_primary";

    private static final String DUAL_SIM_SECONDARY = "R.drawable.dual_sim_secondary";

    /**
     * Both fields are set only by setContext. getName, getDrawable, loadCallLog and the call and
     * settings methods dereference them, so setContext must be called before any of those.
     */
    private Context context;
    private RemoteResources remoteResources;
    /**
     * Maps each call log _ID to its raw moduletype value. The map stays empty until a loadCallLog
     * call succeeds, so before that getSimForCallLog answers UNSPECIFIED for every id.
     */
    private HashMap<Long, Integer> callLogSims = new HashMap<Long, Integer>();

    @Override
    public void setContext(Context context) {
        this.context = context;
        remoteResources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        return true;
    }

    @Override
    public String getName(boolean isPrimary) {
        // The vendor name lookup uses slot index 0 for the primary SIM and 1 for the secondary.
        int simindex = isPrimary ? 0 : 1;
        String name = CoolPad7260TelephonyManagerProxy.getVendorName(context, simindex);

        // An empty result comes from a failed lookup or an unrecognized operator, and falls back
        // to the generic slot name key. Either way, name holds a resource key that remoteResources
        // turns into display text.
        if (TextUtils.isEmpty(name)) {
            name = isPrimary ? SLOT1_NAME : SLOT2_NAME;
        }
        return remoteResources.getString(name);
    }


    @Override
    public Drawable getDrawable(DrawableType type, boolean isPrimary) {
        String resId = null;
        // Example: CALL_BUTTON_BG with isPrimary false selects the bg_secondary key.
        // CALL_BUTTON_BG_DISABLED ignores isPrimary and uses one key for both slots.
        switch (type) {
            case SIM:
                resId = isPrimary ? DUAL_SIM_PRIMARY : DUAL_SIM_SECONDARY;
                break;
            case CALL_LOG:
                resId = isPrimary ? DUAL_SIM_LIST_ICON_1_PRIMARY
                        : DUAL_SIM_LIST_ICON_2_SECONDARY;
                break;
            case CALL_BUTTON_BG_DISABLED:
                resId = DUAL_SIM_CALL_BUTTON_BG_DISABLED;
                break;
            case CALL_BUTTON_BG_PRESSED:
                resId = isPrimary ? DUAL_SIM_CALL_BUTTON_BG_PRESSED_PRIMARY
                        : DUAL_SIM_CALL_BUTTON_BG_PRESSED_SECONDARY;
                break;
            case CALL_BUTTON_BG_NORMAL:
                resId = isPrimary ? DUAL_SIM_CALL_BUTTON_BG_NORMAL_PRIMARY
                        : DUAL_SIM_CALL_BUTTON_BG_NORMAL_SECONDARY;
                break;
            case CALL_BUTTON_BG:
                resId = isPrimary ? DUAL_SIM_CALL_BUTTON_BG_PRIMARY
                        : DUAL_SIM_CALL_BUTTON_BG_SECONDARY;
                break;
            case CALL_BUTTON:
                resId = isPrimary ? DUAL_SIM_CALL_BUTTON_1_PRIMARY
                        : DUAL_SIM_CALL_BUTTON_2_SECONDARY;
                break;
        }

        return remoteResources.getDrawable(resId);
    }

    @Override
    public boolean isSimReady(boolean isPrimary) {
        // Slot ids here are 1 and 2, the same values getSimForCallLog compares against. A failed
        // proxy call returns 0, so the SIM then reads as not ready.
        int simId = isPrimary ? primarySimId() : secondarySimId();

        return (CoolPad7260TelephonyManagerProxy.isSimActive(context, simId) != 0);
    }

    @Override
    public void loadCallLog() {
        // moduletype is not a CallLog.Calls constant. Its per-row value is what getSimForCallLog
        // later maps to a slot.
        String[] callLogColumns = new String[] { CallLog.Calls._ID, "moduletype" };
        // A local map is filled first and assigned to the field only after the whole cursor has
        // been read, so readers never see a partly built map.
        HashMap<Long, Integer> callLogSims = new HashMap<Long, Integer>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns,
                                null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(callLogColumns[0]));
                    int sim = cursor.getInt(cursor.getColumnIndex(callLogColumns[1]));

                    callLogSims.put(id, sim);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On any exception the partial map is discarded, and the previously loaded map stays
            // in use.
            callLogSims = null;
            Log.e("DualSimaCoolPadPlugin", "error reading call log");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (callLogSims != null) {
            synchronized (this.callLogSims) {
                this.callLogSims = callLogSims;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long callId) {
        // Example: after loadCallLog stored id 42 with moduletype 2, this returns SECONDARY. An id
        // that was never loaded, or a stored value other than 1 or 2, gives UNSPECIFIED.
        Integer sim = callLogSims.get(callId);

        if (sim != null) {
            if (sim == primarySimId()) {
                return Sim.PRIMARY;
            } else if (sim == secondarySimId()) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    private int primarySimId() {
        return 1;
    }

    private int secondarySimId() {
        return 2;
    }

    /**
     * No stored preference is consulted, so call(String) always takes its default branch.
     */
    @Override
    public Sim getCallPref() {
        return Sim.UNSPECIFIED;
    }

    @Override
    public void call(String number) {
        // Since getCallPref is fixed at UNSPECIFIED, the default branch runs and sends a plain
        // call intent with no netmode extra.
        Sim callPref = getCallPref();

        switch (callPref) {
            default:
                Intent intent = createCallIntent(number);
                context.startActivity(intent);
                break;
            case PRIMARY:
                call(number, true);
                break;
            case SECONDARY:
                call(number, false);
                break;
        }
    }

    @Override
    public void call(String number, boolean isPrimary) {
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.fromParts("tel", number, null));
        // The slot is conveyed only through the netmode extra: nettype2 for the primary SIM and
        // nettype1 for the secondary.
        intent.putExtra("netmode", isPrimary ? "nettype2" : "nettype1");
        // NEW_TASK is needed because context is not guaranteed to be an Activity when
        // startActivity is called.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private Intent createCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.fromParts("tel", number, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setClassName("com.yulong.android.dev.gcoption",
            "com.yulong.android.dev.gcoption.InitNetActivity");
        PackageManager packageManager = context.getPackageManager();
        // Checking for a matching activity first avoids ActivityNotFoundException where the
        // settings package is absent. When nothing resolves, the method does nothing.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        if (list.size() > 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Static helpers that reach the vendor PhoneModeManager only by reflection, so there is no
     * compile-time link to it. Each helper catches any Exception and returns a neutral value, 0 or
     * an empty string.
     */
    static class CoolPad7260TelephonyManagerProxy {
        private static String logTag = "CoolPad7260TelephonyManagerProxy";
        /**
         * mobileOperatorCodes and unicomOperatorCodes are compared with the card's mGsmOperId
         * value in resolveVendorName.
         */
        private static final String[] mobileOperatorCodes = new String[] { "46000", "46002",
                "46007" };
        private static final String[] unicomOperatorCodes = new String[] { "46001" };
        private static final String[] telecomOperatorCodes = new String[] { "46003", "46012",
                "46013" };

        public static int isSimActive(Context mContext, int phoneId) {
            try {
                // getDefault is static, so the class object passed as the receiver to invoke is
                // ignored. The instance it returns is then asked isActivePhoneByPhoneId for the
                // given id.
                Class PhoneModeManagerClass = Class
                        .forName("com.yulong.android.internal.telephony.PhoneModeManager");
                Method getInstance = PhoneModeManagerClass
                        .getMethod("getDefault");
                Object PhoneModeManagerInstance = getInstance
                        .invoke(PhoneModeManagerClass);
                Method isActivePhoneByPhoneId = PhoneModeManagerClass
                        .getMethod("isActivePhoneByPhoneId", int.class);
                int ret = (Integer) isActivePhoneByPhoneId.invoke(
                        PhoneModeManagerInstance, phoneId);
                return ret;
            } catch (Exception e) {
                Log.e(logTag, " error get simCardState phoneId " + phoneId);
                return 0;
            }
        }

        public static String getVendorName(Context mContext, int phoneId) {
            String mCardType = "";
            String mOperId = "";
            try {
                Class PhoneModeManagerClass = Class
                        .forName("com.yulong.android.internal.telephony.PhoneModeManager");
                Method getInstance = PhoneModeManagerClass
                        .getMethod("getDefault");
                Object PhoneModeManagerInstance = getInstance
                        .invoke(PhoneModeManagerClass);
                Method getCardInfoBySlotId = PhoneModeManagerClass
                        .getMethod("getCardInfoBySlotId", int.class);
                Object CardInfo = getCardInfoBySlotId.invoke(PhoneModeManagerInstance,
                        phoneId);

                // The card info type is known only at run time, so its declared fields are scanned
                // and matched by name. Each value passes through toString, so a null field value
                // throws and ends in the empty-string return.
                Field[] fs = CardInfo.getClass().getDeclaredFields();
                int len = fs.length;
                for (int i = 0; i < len; i++) {
                    Field f = fs[i];
                    String name = f.getName();
                    String value = f.get(CardInfo).toString();
                    if (name.equals("mCardType")) {
                        mCardType = value;
                    }
                    if (name.equals("mGsmOperId")) {
                        mOperId = value;
                    }
                }
                // resolveVendorName runs inside the try. A card type that is not an integer,
                // including the empty default when mCardType is never found, is therefore caught
                // and yields an empty name.
                return resolveVendorName(mContext, mCardType, mOperId);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Returns a resource key, not display text. Example: cardType "1" with operId "46001"
         * passes both the no-card and mobile checks and returns the unicom key. Any unmatched
         * operId returns an empty string, which getName replaces with the slot name.
         */
        private static String resolveVendorName(Context mContext, String cardType, String operId) {
            int mCardType = Integer.valueOf(cardType);
            // none card
            if (mCardType == 0) {
                return "R.string.vender_nocard";
            }
            if (mobileOperatorCodes[0].equals(operId)
                    || mobileOperatorCodes[1].equals(operId)
                    || mobileOperatorCodes[2].equals(operId)
                    ) {
                return "R.string.vender_mobile";
            }
            if (unicomOperatorCodes[0].equals(operId)) {
                return "R.string.vender_unicom";
            }
            return "";
        }
    }
}
