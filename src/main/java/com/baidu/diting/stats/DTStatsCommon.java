/*
 * Gathers device and app attributes for statistics reports and turns them into URL query strings.
 * buildCommonParams calls the getters for channel, version, brand, model, OS release, screen size,
 * SIM operator and network type, then hands the map to buildQueryString, which URL-encodes each
 * value. Most getters share the static cache map. The first call reads the platform and stores the
 * result under a DTStatsContants key, and later calls return that stored value for the rest of the
 * process. getDeviceId2 derives a 32-character hex identifier by hashing several hardware and
 * settings identifiers together.
 */
package com.baidu.diting.stats;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.android.common.utils.FileUtils;
import com.baidu.android.common.utils.NetTypeUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.debug.StopWatch;
import com.daldato.dxbb.DuphoneApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DTStatsCommon {

    /**
     * Last fallback of getChannel, used when neither the APK entry nor the lc.txt asset gives a
     * non-empty channel.
     */
    private static final String DEFAULT_CHANNEL = "unknown_channel";

    private static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Process-wide memo shared by the getters and keyed by DTStatsContants KEY_ names. A value
     * counts as computed once its key is present, not once it is non-null, so a null stored after
     * a read is returned on every later call without retrying.
     */
    public static Map<String, String> cache;
    static {
        cache = new HashMap<String, String>();
    }

    /**
     * Each value comes through its getter, so all but the network type come from the cache after
     * the first call. HashMap gives no fixed order, so the pairs may appear in any order in the
     * output.
     */
    public static String buildCommonParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(DTStatsContants.KEY_LC, getChannel(context));
        params.put(DTStatsContants.KEY_VER, getAppVersion(context));
        params.put(DTStatsContants.KEY_BRAND, getBrand());
        params.put(DTStatsContants.KEY_MODEL, getModel());
        params.put(DTStatsContants.KEY_OSVER, getOsVersion());
        params.put(DTStatsContants.KEY_RS, getResolution(context));
        params.put(DTStatsContants.KEY_MF, getMobileOperator(context));
        params.put(DTStatsContants.KEY_NETTYPE, getNetType(context));
        return buildQueryString(params);
    }

    /**
     * Joins entries as key=value pairs separated by '&' and encodes only the values, not the keys.
     * Example: {tag=a b, time=5} gives tag=a+b&time=5 or time=5&tag=a+b. A null or empty map
     * yields the empty string.
     */
    public static String buildQueryString(Map<String, String> params) {
        String queryString = "";
        if (null != params) {
            StringBuffer queryBuf = new StringBuffer();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (null != e) {
                    queryBuf.append(e.getKey() + "=" + urlEncode(e.getValue()) + "&");
                }
            }
            // Drops the trailing '&' left by the loop; when nothing was appended the result stays
            // empty.
            if (queryBuf.length() > 0 && queryBuf.lastIndexOf("&") == queryBuf.length() - 1) {
                queryString += queryBuf.substring(0, queryBuf.length() - 1);
            }
        }
        return queryString;
    }

    /**
     * Returns null for null input. Otherwise it uses form encoding, so a space becomes '+' and
     * other reserved characters become percent escapes.
     */
    public static String urlEncode(String str) {
        String result = null;
        if (str != null) {
            try {
                result = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the telephony device id once and caches it, even when it is null. An exception, for
     * example from a missing permission, leaves the cache empty and returns null, so the next call
     * tries again.
     */
    public static String getImei(Context context) {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_IE)) {
            result = cache.get(DTStatsContants.KEY_IE);
        } else {
            try {
                TelephonyManager tm = (TelephonyManager)context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                result = tm.getDeviceId();
                cache.put(DTStatsContants.KEY_IE, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Takes versionName from this app's package entry; a failed lookup returns null without
     * caching, so a later call retries.
     */
    public static String getAppVersion(Context context) {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_VER)) {
            result = cache.get(DTStatsContants.KEY_VER);
        } else {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            String packageName = context.getPackageName();
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                result = info.versionName;
                cache.put(DTStatsContants.KEY_VER, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Resolves the channel in order: an APK entry name, then the lc.txt asset, then
     * DEFAULT_CHANNEL, and caches whichever comes first. An exception anywhere in that chain
     * returns null and caches nothing.
     */
    public static String getChannel(Context context) {
        String result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.getElapsedTime();
        if (cache.containsKey(DTStatsContants.KEY_LC)) {
            result = cache.get(DTStatsContants.KEY_LC);
        } else {
            try {
                result = getChannelFromApk(context);
                if (TextUtils.isEmpty(result)) {
                    result = FileUtils.readAssetText(context, "lc.txt");
                }
                if (TextUtils.isEmpty(result)) {
                    result = DEFAULT_CHANNEL;
                }
                cache.put(DTStatsContants.KEY_LC, result);
            } catch (Exception e) {
                e.printStackTrace();
                stopWatch.getLapTime();
                stopWatch.stop();
                result = null;
            }
        }
        return result;
    }

    /**
     * Brand, model and OS release come from static Build fields, so once cached the copy matches
     * what a fresh read would give.
     */
    public static String getBrand() {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_BRAND)) {
            result = cache.get(DTStatsContants.KEY_BRAND);
        } else {
            try {
                result = android.os.Build.BRAND;
                cache.put(DTStatsContants.KEY_BRAND, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String getModel() {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_MODEL)) {
            result = cache.get(DTStatsContants.KEY_MODEL);
        } else {
            try {
                result = android.os.Build.MODEL;
                cache.put(DTStatsContants.KEY_MODEL, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String getOsVersion() {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_OSVER)) {
            result = cache.get(DTStatsContants.KEY_OSVER);
        } else {
            try {
                result = android.os.Build.VERSION.RELEASE;
                cache.put(DTStatsContants.KEY_OSVER, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Formats the default display as height*width, so a portrait screen 1080 wide and 1920 high
     * gives 1920*1080. The metrics are taken at the first call, so a later rotation is not
     * reflected.
     */
    public static String getResolution(Context context) {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_RS)) {
            result = cache.get(DTStatsContants.KEY_RS);
        } else {
            try {
                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                result = dm.heightPixels + "*" + dm.widthPixels;
                cache.put(DTStatsContants.KEY_RS, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Width, height and density share getDisplayMetrics, which uses the application singleton
     * rather than a passed Context. When it returns null, nothing is cached and the method returns
     * null.
     */
    public static String getWidth() {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_WIDTH)) {
            result = cache.get(DTStatsContants.KEY_WIDTH);
        } else {
            DisplayMetrics dm = getDisplayMetrics();
            if (dm != null) {
                result = dm.widthPixels + "";
                cache.put(DTStatsContants.KEY_WIDTH, result);
            }
        }
        return result;
    }

    public static String getHeight() {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_HEIGHT)) {
            result = cache.get(DTStatsContants.KEY_HEIGHT);
        } else {
            DisplayMetrics dm = getDisplayMetrics();
            if (dm != null) {
                result = dm.heightPixels + "";
                cache.put(DTStatsContants.KEY_HEIGHT, result);
            }
        }
        return result;
    }

    public static String getDensity() {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_DENSITY)) {
            result = cache.get(DTStatsContants.KEY_DENSITY);
        } else {
            DisplayMetrics dm = getDisplayMetrics();
            if (dm != null) {
                // Uses Java float formatting, so a scale factor of 3 is stored as 3.0.
                result = dm.density + "";
                cache.put(DTStatsContants.KEY_DENSITY, result);
            }
        }
        return result;
    }

    /**
     * Returns null only when the window service or display lookup throws before the metrics object
     * exists. A failure inside getMetrics returns the unfilled object.
     */
    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = null;
        try {
            WindowManager wm = (WindowManager)DuphoneApplication.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            dm = new DisplayMetrics();
            display.getMetrics(dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dm;
    }

    /**
     * Not cached, so each report carries the current network type as the number from NetTypeUtils.
     */
    public static String getNetType(Context context) {
        String result = null;
        try {
            result = NetTypeUtils.getNetworkType(context) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the NetTypeUtils code to a label: 0 disconnected, 1 WIFI, 2 to 4 the cellular
     * generations, 5 error. A failed lookup keeps 0 and so reads as disconnected; any other code
     * gives the empty string.
     */
    public static String getNetTypeName(Context context) {
        int netType = 0;
        try {
            netType = NetTypeUtils.getNetworkType(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String netTypeName = "";
        switch (netType) {
            case 2:
                netTypeName = "2G";
                break;
            case 3:
                netTypeName = "3G";
                break;
            case 4:
                netTypeName = "4G";
                break;
            case 1:
                netTypeName = "WIFI";
                break;
            case 0:
                netTypeName = "disconnected";
                break;
            case 5:
                netTypeName = "error";
                break;
        }
        return netTypeName;
    }

    /**
     * Sorts the SIM operator code into one of three named carriers or other and caches the label.
     * A null operator code caches nothing and returns null. There is no try block here, so an
     * exception from the telephony lookup reaches the caller.
     */
    public static String getMobileOperator(Context context) {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_MF)) {
            result = cache.get(DTStatsContants.KEY_MF);
        } else {
            TelephonyManager tm = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = tm.getSimOperator();
            if (simOperator != null) {
                if (simOperator.equals("46000") || simOperator.equals("46002")
                        || simOperator.equals("46007")) {
                    // 中国移动
                    result = "ChinaMobile";
                } else if (simOperator.equals("46001")) {
                    // 中国联通
                    result = "ChinaUnicom";
                } else if (simOperator.equals("46003")) {
                    // 中国电信
                    result = "ChinaTelecom";
                } else {
                    // Any code not listed, an empty one included, is reported as other.
                    result = "other";
                }
                cache.put(DTStatsContants.KEY_MF, result);
            }
        }
        return result;
    }

    /**
     * 获取手机设备标识，手机不变即不变
     *
     * @param context APPContexts
     * @return 标识id
     */
    public static String getDeviceId2(Context context) {
        // The identifier is the MD5 of the telephony device id, a digit string built from Build
        // fields, the Android ID, the Wi-Fi MAC and the Bluetooth MAC, joined in that order.
        // String concatenation writes any null part as the text null.
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_DEVICEID)) {
            result = cache.get(DTStatsContants.KEY_DEVICEID);
        } else {
            // Starts empty because the hex digits are appended to it. If an exception is thrown,
            // the partly built string is returned and nothing is cached, so the next call
            // recomputes it.
            result = new String();
            try {
                String main_id = "";
                // Fixed prefix 35, then one digit per Build field below: the last decimal digit of
                // that field's length. That gives 15 characters in all; a field 12 characters long
                // contributes 2.
                String another_id_str = "35";
                String sec_id_str = "";
                String androidId = "";
                String third_id_str = "";
                String macAddress = "";
                String btMac = "";
                TelephonyManager tm = (TelephonyManager)context.getApplicationContext()
                        .getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                main_id = tm.getDeviceId();
                {
                    another_id_str = another_id_str + Build.BOARD.length() % 10;

                    another_id_str = another_id_str + Build.BRAND.length() % 10;

                    another_id_str = another_id_str + Build.CPU_ABI.length() % 10;

                    another_id_str = another_id_str + Build.DEVICE.length() % 10;

                    another_id_str = another_id_str + Build.DISPLAY.length() % 10;

                    another_id_str = another_id_str + Build.HOST.length() % 10;

                    another_id_str = another_id_str + Build.ID.length() % 10;

                    another_id_str = another_id_str + Build.MANUFACTURER.length() % 10;

                    another_id_str = another_id_str + Build.MODEL.length() % 10;

                    another_id_str = another_id_str + Build.PRODUCT.length() % 10;

                    another_id_str = another_id_str + Build.TAGS.length() % 10;

                    another_id_str = another_id_str + Build.TYPE.length() % 10;

                    another_id_str = another_id_str + Build.USER.length() % 10;
                }
                sec_id_str = another_id_str;
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                third_id_str = androidId;
                WifiManager wm = (WifiManager)context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                macAddress = wm.getConnectionInfo().getMacAddress();
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter != null) {
                    btMac = btAdapter.getAddress();
                }
                DebugLog.debug("btMac " + btMac);
                String longId = main_id + sec_id_str + third_id_str + macAddress + btMac;
                DebugLog.debug("long id " + longId);
                // MD5 gives a 16-byte digest.
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(longId.getBytes(), 0, longId.length());
                byte[] md5Data = md5.digest();
                int t;
                // Writes each byte as two hex digits. Integer.toHexString drops leading zeros, so
                // 0x0A alone would give "a", and the added 0 makes it "0a". Sixteen bytes give 32
                // characters, which are upper-cased afterwards.
                for (int i = 0; i < md5Data.length; i++) {
                    t = md5Data[i] & 0xFF;
                    if (t <= 15) {
                        result += 0;
                    }
                    result += Integer.toHexString(t);
                }
                result = result.toUpperCase();
                cache.put(DTStatsContants.KEY_DEVICEID, result);
                DebugLog.debug("DeviceId that generated: --->" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Scans the installed APK, opened as a zip archive, for the first entry whose name contains
     * dtchannel. A name containing UPDATE_CHECKING_CHANNEL returns that word. Otherwise the text
     * after the last underscore is the channel, so META-INF/dtchannel_1001 yields 1001. With no
     * such entry, or no underscore, the result is empty, which sends getChannel to its fallbacks.
     */
    private static String getChannelFromApk(Context context) {
        String channel = "";
        String path = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(path);
            Enumeration<?> entries = zipfile.entries();
            String name = "";
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry)entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains("dtchannel")) {
                    name = entryName;
                    break;
                }
            }
            String[] split = null;
            if (name.contains("UPDATE_CHECKING_CHANNEL")) {
                channel = "UPDATE_CHECKING_CHANNEL";
            } else {
                split = name.split("_");
                if (split != null && split.length >= 2) {
                    channel = split[split.length - 1].trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the archive on every path, including after an IOException while reading
            // entries.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }

    /**
     * Reads the line number through the application singleton. A null or empty number is cached as
     * the empty string, so it is not read again.
     */
    public static String getOwnNumber() {
        String result = null;
        if (cache.containsKey(DTStatsContants.KEY_OWN_NUMBER)) {
            result = cache.get(DTStatsContants.KEY_OWN_NUMBER);
        } else {
            Context context = DuphoneApplication.getInstance();
            TelephonyManager tm = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            result = tm.getLine1Number();
            if (TextUtils.isEmpty(result))
                result = "";
            cache.put(DTStatsContants.KEY_OWN_NUMBER, result);
        }
        return result;
    }
}
