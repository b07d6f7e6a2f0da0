package com.baidu.diting.dualsim.commons;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

public class DualSimUtils {

    public static final String TAG = "DaulSim";
    /**
     * Shared context for the telephony, siminfo and observer helpers; none of them checks it for
     * null, so getTelephonyManager and regSimIdContentObserver throw NullPointerException while it
     * is unset.
     */
    public static Context APPLICATION_CONTEXT = null;

    // ----------------------------------------------------------------------------------------------------------------
    // Custom enum type
    // ----------------------------------------------------------------------------------------------------------------
    /**
     * 运营商类型
     */
    public static final int MCCMNCTYPE_CHINA_MOBILE = 0;
    /**
     * Return codes of getMccMncType and getMccMncTypeByOper; MCCMNCTYPE_OTHERS covers null input
     * and any code not listed.
     */
    public static final int MCCMNCTYPE_CHINA_UNICOM = 1;
    public static final int MCCMNCTYPE_CHINA_TELECOM = 2;
    public static final int MCCMNCTYPE_OTHERS = -1;

    public enum PHONE_TYPE {
        GSM, CDMA, UNKNOWN
    };

    // Android系統版本
    public static final int OS_1_5 = 3;
    /**
     * API levels as reported by Build.VERSION.SDK_INT; the version checks below compare
     * getSDKVersion() against these.
     */
    public static final int OS_1_6 = 4;
    public static final int OS_2 = 5;
    public static final int OS_2_0_1 = 6;
    public static final int OS_2_1 = 7;
    public static final int OS_2_2 = 8;
    public static final int OS_2_3 = 9;
    public static final int OS_3 = 11;
    public static final int OS_4_0 = 14;
    public static final int OS_4_0_3 = 15;
    public static final int OS_4_1 = 16;
    public static final int OS_4_2 = 17;
    public static final int OS_4_4 = 19;

    /**
     * Action name
     * 
     */
    public enum ACTION_NAME {
        /**
         * Each constant wraps one call-state broadcast action string, returned by getAction.
         */
        PHONE_STATE("android.intent.action.PHONE_STATE"), CP_PHONE_STATE(
                "android.intent.action.DUAL_PHONE_STATE"), ZTE_PHONE_STATE_2(
                "android.intent.action.PHONE_STATE2"), HTC_PHONE_STATE_2(
                "android.intent.action.PHONE_STATE_EXT"), MOTORPLA_PHONE_STATE_2(
                "android.intent.action.PHONE_STATE_2");

        private String actionName; // Need last ";" if we add other actions.

        ACTION_NAME(String s) {
            actionName = s;
        }

        public String getAction() {
            return actionName;
        }
    }

    /**
     * Each constant wraps one MMS-related broadcast action string, returned by getAction.
     */
    public enum MMS_ACTION_NAME {
        MMS_RCVD("android.provider.Telephony.WAP_PUSH_RECEIVED"),
        MMS_RCVD_CP("yulong.provider.Telephony.DUAL_WAP_PUSH_RECEIVED"),
        MMS_RCVD_M("android.provider.Telephony.WAP_PUSH_RECEIVED_2"),
        MMS_RCVD_S("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED"),
        MMS_RCVD_2("android.provider.Telephony.WAP_PUSH_RECEIVED2"),
        MMS_DLV("android.provider.Telephony.WAP_PUSH_DELIVER");

        private String actionName; // Need last ";" if we add other actions.

        MMS_ACTION_NAME(String s) {
            actionName = s;
        }

        public String getAction() {
            return actionName;
        }
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) APPLICATION_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImsi() {
        return getTelephonyManager().getSubscriberId();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // ITelephony
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * 
     * 获取ITelephony接口
     * 
     */
    public static ITelephony getITelephony() {
        // Any exception during the lookup is printed and swallowed, so callers get null and must
        // check for it.
        ITelephony iTelephony = null;
        try {
            iTelephony = ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iTelephony;

    }

    /**
     * Returns the interface descriptor of the phone_msim binder, or null if the lookup or the
     * descriptor call throws. A missing service makes b null, and the resulting
     * NullPointerException lands in the same catch.
     */
    public static String getMSimBinderDescriptor() {
        String path = null;

        try {
            IBinder b = ServiceManagerCompat.getService("phone_msim");
            path = b.getInterfaceDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static Object getMSimBinderPath() {

        Object o = null;
        try {
            IBinder b = ServiceManagerCompat.getService("phone_msim");

            String path = b.getInterfaceDescriptor();

            // Only a descriptor containing ITelephonyMSim is turned into a proxy, by reflectively
            // invoking the static asInterface of the descriptor's nested Stub class with the
            // binder; for example, descriptor X.ITelephonyMSim resolves to X.ITelephonyMSim$Stub.
            // Any other descriptor, or any failure, yields null.
            if (path.indexOf("ITelephonyMSim") > -1) {
                o = ReflecterHelper.invokeStaticMethod(path + "$Stub", "asInterface", new Object[] {
                    b
                }, new Class<?>[] {
                    IBinder.class
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;

    }

    /**
     * Looks up the binder registered under the given service name and wraps it reflectively with
     * ISms.Stub.asInterface. Unlike the binder helpers above, it lets exceptions propagate to the
     * caller.
     */
    public static Object getISmsMSim(String path) throws Exception {

        Object o = ReflecterHelper.invokeStaticMethod("com.android.internal.telephony.ISms$Stub", "asInterface", new Object[] {
            ServiceManagerCompat.getService(path)
        }, new Class<?>[] {
            IBinder.class
        });

        return o;

    }

    /**
     * Classifies by IMSI prefix: 46000 and 46002 give MCCMNCTYPE_CHINA_MOBILE, 46001 gives
     * MCCMNCTYPE_CHINA_UNICOM, and 46003 gives MCCMNCTYPE_CHINA_TELECOM. Null or any other prefix
     * gives MCCMNCTYPE_OTHERS; for example, 460011234567890 returns MCCMNCTYPE_CHINA_UNICOM.
     */
    public static int getMccMncType(String imsi) {
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return MCCMNCTYPE_CHINA_MOBILE;
            } else if (imsi.startsWith("46001")) {
                return MCCMNCTYPE_CHINA_UNICOM;
            } else if (imsi.startsWith("46003")) {
                return MCCMNCTYPE_CHINA_TELECOM;
            }
        }

        return MCCMNCTYPE_OTHERS;
    }

    public static String getDisplayNameBySimId(int simId) {
        SafeCursor cursor = null;
        try {
            // Takes display_name, which is index 1 of the projection, from the first siminfo row
            // whose slot equals simId. A null cursor or no matching row returns null, and the
            // finally block closes the cursor on every path.
            String where = "slot = ?";
            Uri uri = Uri.parse("content://telephony/siminfo");
            String[] whereArgs = new String[] {
                    simId + ""
            };
            SafeContentResolver resolver = new SafeContentResolver(APPLICATION_CONTEXT);
            cursor = resolver.query(uri, new String[] {
                    "_id", "display_name"
            }, where, whereArgs, null);

            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(1);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Uses the same mapping as getMccMncType but needs the whole string to equal the code, so
     * 46001 matches while 4600101 does not.
     */
    public static int getMccMncTypeByOper(String oper) {

        if (oper != null) {
            if (oper.equals("46000") || oper.equals("46002")) {
                return MCCMNCTYPE_CHINA_MOBILE;
            } else if (oper.equals("46001")) {
                return MCCMNCTYPE_CHINA_UNICOM;
            } else if (oper.equals("46003")) {
                return MCCMNCTYPE_CHINA_TELECOM;
            }
        }

        return MCCMNCTYPE_OTHERS;
    }

    public static int get_idInDBBySimSlotPos(final int slotPos) {

        // This Log is the package's own class, whose methods have empty bodies.
        Log.d("CdmaSmsParser", "get_idInDBBySimSlotPos()");

        String[] projection = new String[] {
                "_id", "slot"
        };
        Uri uri = Uri.parse("content://telephony/siminfo");
        SafeContentResolver resolver = new SafeContentResolver(APPLICATION_CONTEXT);
        // Rows with slot -1 are fetched too, but the loop only returns an _id whose slot equals
        // slotPos. With _id desc ordering, the highest matching _id wins: rows (7, 0), (5, -1),
        // (3, 0) with slotPos 0 return 7. No match, a null cursor or an exception returns -1.
        String where = "slot = ? or slot = ?";
        String[] whereArgs = new String[] {
                String.valueOf(slotPos), String.valueOf(-1)
        };
        SafeCursor c = null;
        try {
            c = resolver.query(uri, projection, where, whereArgs, "_id desc");

            if (c == null) {
                return -1;
            }

            int id;
            while (c.moveToNext()) {
                id = c.getInt(0);
                int oneSlotPos = c.getInt(1);
                if (oneSlotPos == slotPos) {
                    return id;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return -1;
    }

    public static int get_idInDBBySimIccId(final String simIccId) {

        Log.d("CdmaSmsParser", "get_idInDBBySimSlotPos()");

        String[] projection = new String[] {
                "_id", "slot"
        };
        Uri uri = Uri.parse("content://telephony/siminfo");
        SafeContentResolver resolver = new SafeContentResolver(APPLICATION_CONTEXT);

        String where = "icc_id = ?";
        String[] whereArgs = new String[] {
            simIccId
        };
        // Returns _id from the first row under _id desc, meaning the highest _id recorded for this
        // ICC id. A null cursor makes moveToFirst throw inside the try, and that ends in the catch
        // with -1.
        SafeCursor c = resolver.query(uri, projection, where, whereArgs, "_id desc");
        try {
            c.moveToFirst();
            int id;
            id = c.getInt(0);
            return id;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return -1;
    }

    /**
     * 判断是否为百度ROM
     */
    public static boolean isBaiduRom() {
        // Returns true at once for two manufacturer strings, compared in lower case. Otherwise the
        // answer rests on a reflective static call getSIMInfoBySlot(context, 0): a non-null result
        // keeps true, a null result gives false, and any exception, such as the class being
        // absent, gives false.
        boolean result = true;
        String manufacturer  = getManufaturer().toLowerCase();

        if ("baidu".equals(manufacturer) || "bl".equals(manufacturer)) {
            return true;
        }

        try {
            Object simInfo = ReflecterHelper.invokeStaticMethod("android.telephony.BaiduTelephonyUtils$SIMInfo",
                            "getSIMInfoBySlot", new Object[]{APPLICATION_CONTEXT, 0},
                            new Class<?>[]{Context.class, int.class});
            if (simInfo == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Each check compares SDK_INT with an OS_ constant; on API level 9, for instance,
     * isSDKVersionMoreOrEqual2_3 is true and isSDKVersionBelow2 is false.
     */
    public static boolean isSDKVersionBelow2() {
        return getSDKVersion() < OS_2;
    }
    
    public static boolean isSDKVersionMoreOrEqual2_2() {
        return getSDKVersion() >= OS_2_2;
    }
    
    public static boolean isSDKVersionMoreOrEqual2_3() {
        return getSDKVersion() >= OS_2_3;
    }
    
    public static boolean isSDKVersionMore4_0() {
        return getSDKVersion() >= OS_4_0;
    }
    
    public static boolean isSDKVersionMore4_1() {
        return getSDKVersion() >= OS_4_1;
    }

    public static boolean isSDKVersionMoreOrEqual4_4() {
        return getSDKVersion() >= OS_4_4;
    }

    public static boolean isSDKVersionEqual4_2() {
        return getSDKVersion() >= OS_4_2;
    }

    /**
     * Below OS_3 (level 11) means that levels 9 and 10 both count here.
     */
    public static boolean isSDKVersionLessOrEqual2_3() {
        return getSDKVersion() < OS_3;
    }

    /**
     * Substitutes UNKNOWN for a null manufacturer, so isBaiduRom can call toLowerCase without its
     * own null check.
     */
    public static String getManufaturer() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "UNKNOWN";
        }
        return manufacturer;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getHardware() {
        String hardware = Build.HARDWARE;
        if (hardware == null) {
            hardware = "UNKNOWN";
        }
        return hardware;
    }

    /**
     * Checks that the IMSI (International Mobile Subscriber Identity) code is 15 characters
     * long and that its first character is greater than '1'.
     * 
     * @param code the string represents the IMSI Code of SIM card
     * @return true if the code passes the check, false otherwise.
     */
    public static boolean isValidIMSI(String code) {
        // For example, 460001234567890 passes (15 characters, leading 4), while a 15-character
        // code starting with 0 or 1, or any 14-character code, fails.
        if (TextUtils.isEmpty(code) || 15 != code.length()) {
            return false;
        }

        char c = code.charAt(0);

        if (c > '1') {
            return true;
        }

        return false;
    }

    /**
     * 注册数据库变化监听者
     */
    public static final void regSimIdContentObserver(ContentObserver observer) {
        // notifyForDescendants is true, so changes to any row URI under siminfo also reach the
        // observer.
        Uri uri = Uri.parse("content://telephony/siminfo");
        APPLICATION_CONTEXT.getContentResolver().registerContentObserver(uri, true, observer);
    }

}
