/*
 * Describes one device profile that a plugin declares itself compatible with, and tests it against
 * the running device's Build values. A device matches only when the manufacturer pattern, the
 * model pattern and the minimum SDK level all pass. PluginInfo counts a plugin as compatible if
 * any one of its profiles matches.
 */
package com.daldato.extension;

import android.os.Build;
import android.util.Log;

public class CompatibilityInfo {
    private String manufacturerPattern;
    private String modelPattern;
    private int minSdkVersion;

    public CompatibilityInfo(String manufacturer, String model, int minSdkVersion) {
        this.manufacturerPattern = manufacturer;
        this.modelPattern = model;
        this.minSdkVersion = minSdkVersion;
    }

    CompatibilityInfo() {
    }

    void setManufacturerPattern(String manufacturer) {
        this.manufacturerPattern = manufacturer;
    }

    void setModelPattern(String model) {
        this.modelPattern = model;
    }

    void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    boolean matchesManufacturer(String manufacturer) {
        // Both sides are lowercased before a whole-string regex match, so case is ignored. For
        // example, pattern "Ab.*" against "ABC" becomes "ab.*" against "abc" and matches, while
        // pattern "b" against "abc" fails because it covers only part of the name.
        boolean matches = manufacturer.toLowerCase().matches(manufacturerPattern.toLowerCase());
        if (ExtensionManager.debug) Log.v("DXExtLib.CompatibilityInfo", "manufacturer: " + manufacturer
                + " matcher: " + manufacturerPattern + " matches: " + matches);
        return matches;
    }

    boolean matchesModel(String model) {
        boolean matches = model.toLowerCase().matches(modelPattern.toLowerCase());
        if (ExtensionManager.debug) Log.v("DXExtLib.CompatibilityInfo", "model: " + model
                + " matcher: " + modelPattern + " matches: " + matches);
        return matches;
    }

    boolean matchesSdkVersion(int version) {
        // The minimum is inclusive: with minSdkVersion 21, SDK 21 passes and 20 fails.
        boolean matches = version >= minSdkVersion;
        if (ExtensionManager.debug) Log.v("DXExtLib.CompatibilityInfo", "version: " + version + " expected: " + minSdkVersion + " matches: " + matches);
        return matches;
    }

    public boolean isCompatible() {
        // && stops at the first failing test, so model and SDK are checked and logged only after
        // the manufacturer matches.
        boolean matches = matchesManufacturer(Build.MANUFACTURER) && matchesModel(Build.MODEL)
                && matchesSdkVersion(Build.VERSION.SDK_INT);
        if (ExtensionManager.debug) Log.v("DXExtLib.CompatibilityInfo", "isCompatible: " + matches);
        return matches;
    }
}
