/*
 * Decides whether build.prop contains any of three ro.miui keys and caches the answer in
 * Preferences as the string "true" or "false". The file is read at most once while that preference
 * stays set.
 */
package com.baidu.diting.dial.ui;

import android.text.TextUtils;

import com.daldato.dxbb.Preferences;

import java.io.IOException;

public class XiaomiUtils {

    public static boolean isMiui() {
        // An empty preference means no answer is cached yet. An IOException leaves ret false and
        // stores "false", so the check is not retried. For example, a build.prop that has only
        // ro.miui.internal.storage gives true.
        if (TextUtils.isEmpty(Preferences.getKeyIsXiaomiUi())) {
            boolean ret = false;
            try {
                BuildProperties prop = BuildProperties.create();
                ret = prop.getProperty(miuiVersionCodeProp, null) != null
                        || prop.getProperty(miuiVersionNameProp, null) != null
                        || prop.getProperty(miuiStorageProp, null) != null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ret) {
                Preferences.setKeyIsXiaomiUi(trueValue);
            } else {
                Preferences.setKeyIsXiaomiUi(falseValue);
            }
            return ret;
        } else {
            return trueValue.equals(Preferences.getKeyIsXiaomiUi());
        }
    }

    private static final String miuiVersionCodeProp = "ro.miui.ui.version.code";
    private static final String miuiVersionNameProp = "ro.miui.ui.version.name";
    private static final String miuiStorageProp = "ro.miui.internal.storage";
    private static final String trueValue = "true";
    private static final String falseValue = "false";
}
