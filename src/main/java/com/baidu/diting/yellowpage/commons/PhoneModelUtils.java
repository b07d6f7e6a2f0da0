/*
 * Reads build fields and system properties to classify the device's ROM, then uses that to decide
 * whether the running app lacks one application-info flag. isMiuiSystemApp chains the checks:
 * isMiOne tests build strings, isMiuiV5 reads the UI version property and defers to
 * isMiuiBuildSupported, and isNewMiuiRom picks which of two flag constants to test. The version
 * checks parse ro.build.version.incremental, either by known prefixes or by comparing dotted
 * numbers part by part against a fixed threshold.
 */
package com.baidu.diting.yellowpage.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.daldato.dxbb.DuphoneApplication;

public class PhoneModelUtils {
    /**
     * Two ApplicationInfo flag bits tested by isMiuiSystemApp. isNewMiuiRom decides which one
     * applies.
     */
    private final static int LEGACY_APP_FLAG = 134217728;
    private final static int MODERN_APP_FLAG = 33554432;
    /**
     * Dotted thresholds that the version parsers compare part by part. 3.3.29 is also matched
     * exactly in isMiuiBuildSupported.
     */
    private final static String MIUI_VERSION_3_3_29 = "3.3.29";
    private final static String MIUI_VERSION_4_5_8 = "4.5.8";
    private final static String JXCCN_PREFIX = "JXCCN";
    private final static String JXDCNBA_PREFIX = "JXDCNBA";
    private final static String KXD_PREFIX = "KXD";
    private final static String JHACNA_PREFIX = "JHACNA";
    private final static String HBJ_PREFIX = "HBJ";

    public static boolean isNewMiuiRom() {
        // Below API 19 the method returns false without reading the property.
        if(Build.VERSION.SDK_INT >= 19 ){
            String buildVersionStr = SystemProperties.get("ro.build.version.incremental", "unkonw");
            if (!TextUtils.isEmpty(buildVersionStr)) {
                if (buildVersionStr.startsWith(KXD_PREFIX)) {
                    float val = 0.0f;
                    char[] charArr = buildVersionStr.toCharArray();
                    int index = -1;
                    // Finds the first digit so the text after the prefix can be parsed: "KXD20.1"
                    // gives index 3, parses 20.1 and passes the >= 18 test. With no digit, index
                    // stays -1, substring throws, and the catch leaves val at 0, so the result is
                    // false.
                    for (int i = 0; i < charArr.length; i++) {
                        if (Character.isDigit(charArr[i])) {
                            index = i;
                            break;
                        }
                    }
                    try {
                        val = Float.valueOf(buildVersionStr.substring(index));
                    } catch (NumberFormatException e) {
                    } catch (Exception e) {
                    }
                    if (val >= 18) {
                        return true;
                    }
                } else if (!buildVersionStr.startsWith("JLB")) {
                    String versionStr[] = buildVersionStr.split("\\.");
                    String targetVersionStr[] = MIUI_VERSION_4_5_8.split("\\.");

                    if (versionStr.length > targetVersionStr.length) {
                        return true;
                    } else if (targetVersionStr.length <= versionStr.length) {
                        for (int i = 0; i < versionStr.length; i++) {
                            int version = Integer.valueOf(versionStr[i]);
                            int targetVersion = Integer.valueOf(targetVersionStr[i]);
                            if (version > targetVersion) {
                                return true;
                            } else if (version < targetVersion) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(android.os.Build.MODEL);
    }

    public static boolean isMi3() {
        return android.os.Build.MODEL.toLowerCase().contains(("Mi 3").toLowerCase());
    }

    public static boolean isMiOne() {
        // Returns true as soon as any one field matches, checked in this order: display string,
        // model, device, manufacturer, product.
        String buildVersion = Build.DISPLAY;
        if(buildVersion != null && buildVersion.toUpperCase().contains("MIUI")){
            return true;
        }
        String model = null;
        if((model=Build.MODEL) != null){
            if(model.contains("MI-ONE")){
                return true;
            }
        }
        String device = null;
        if((device=Build.DEVICE) != null){
            if(device.contains("mione")){
                return true;
            }
        }
        String manufacture = null;
        if((manufacture=Build.MANUFACTURER) != null){
            if(manufacture.equalsIgnoreCase("Xiaomi")){
                return true;
            }
        }
        String product = null;
        if((product=Build.PRODUCT) != null){
            if(product.contains("mione")){
                return true;
            }
        }
        return false;
    }

    public static boolean isMiuiSystemApp(){
        // Only devices that pass both checks reach the package manager; all others return false.
        if(isMiOne() && isMiuiV5()){
            // Reads this app's own package info through the application instance's base context.
            Context context = DuphoneApplication.getInstance().getBaseContext();
            String packageName = context.getPackageName();
            try {
                ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
                // true when the flag for the current ROM generation is not set
                if(isNewMiuiRom()){
                    if((appInfo.flags & MODERN_APP_FLAG) == 0){
                        return true;
                    }
                }else{
                        if((appInfo.flags & LEGACY_APP_FLAG) == 0){
                            return true;
                        }

                }
            } catch (PackageManager.NameNotFoundException e) {
                // A lookup failure is only logged, and the method falls through to return false.
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isMiuiV5() {
        String v5 = "V5";
        // The property must equal "V5", ignoring case. Only then does the build check decide the
        // result.
        return SystemProperties.get("ro.miui.ui.version.name", "unkonw").equalsIgnoreCase(v5) ? isMiuiBuildSupported() : false;
    }

    public static boolean isMiuiBuildSupported() {
        boolean isSupported = false;
        try {
            String buildVersionStr = SystemProperties.get("ro.build.version.incremental", "unkonw");
            if (!TextUtils.isEmpty(buildVersionStr)) {
                // These builds need the number after the three-letter prefix to be at least 22.
                // "JLB22.5" parses 22.5 and passes; "JLB21" falls to the final return false.
                if (buildVersionStr.startsWith("JLB")) {
                    float buildVersion = Float.valueOf(buildVersionStr.substring(3, buildVersionStr.length()));
                    if (buildVersion >= 22.0) {
                        return true;
                    }
                } else if (buildVersionStr.startsWith(KXD_PREFIX)) {
                    return true;
                } else if (buildVersionStr.equals(MIUI_VERSION_3_3_29)) {
                    return true;
                } else if (buildVersionStr.startsWith(JHACNA_PREFIX)) {
                    return true;
                } else if (buildVersionStr.startsWith(HBJ_PREFIX)) {
                    return true;
                } else if (buildVersionStr.startsWith(JXCCN_PREFIX)) {
                    return true;
                } else if (buildVersionStr.startsWith(JXDCNBA_PREFIX)) {
                    return true;
                } else {
                    // Same dotted comparison as isNewMiuiRom, but against 3.3.29: "3.4.0" passes
                    // at the second part, while "3.3.1" fails at the third because 1 < 29.
                    String versionStr[] = buildVersionStr.split("\\.");
                    String targetVersionStr[] = MIUI_VERSION_3_3_29.split("\\.");

                    if (versionStr.length > targetVersionStr.length) {
                        return true;
                    } else if (targetVersionStr.length <= versionStr.length) {
                        for (int i = 0; i < versionStr.length; i++) {
                            int version = Integer.valueOf(versionStr[i]);
                            int targetVersion = Integer.valueOf(targetVersionStr[i]);
                            if (version > targetVersion) {
                                return true;
                            } else if (version < targetVersion) {
                                return false;
                            }
                        }
                    }
                    return isSupported;
                }
            }
        } catch (Exception e) {
            // Any parse failure lands here and leaves the result false. Examples are a non-numeric
            // dotted part or a bad number after "JLB".
            e.printStackTrace();
        }

        return isSupported;
    }

}
