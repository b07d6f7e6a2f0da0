/*
 * An Application base class that returns its own version code or version name as a string. Each
 * value is read from PackageManager on first use and cached in a SparseArray keyed by the TYPE
 * constant. appContext is a static slot this class never assigns.
 */
package com.baidu.android.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

public class BaseApplication extends Application {

    /**
     * Get version code : 1
     */
    public static final int TYPE_VERSION_CODE = 1;

    /**
     * Get version name : 2
     */
    public static final int TYPE_VERSION_NAME = 2;

    /**
     * Keys are TYPE_VERSION_CODE and TYPE_VERSION_NAME; each entry is written after a successful
     * lookup.
     */
    private SparseArray<String> versionCache = new SparseArray<String>();

    /**
     * Get the version info of the current app.
     * 
     * @param type : Get version code. {@link #TYPE_VERSION_CODE}, Get version
     *            name. {@link #TYPE_VERSION_NAME}
     * @return Version code or version name.
     */
    public String getVersionInfo(int type) {
        boolean errorHappen = false;
        String result = "";

        PackageManager pm = getApplicationContext().getPackageManager();
        String pkgName = getPackageName();
        // Any other type leaves result at its initial ""; for example getVersionInfo(3) returns
        // "".
        switch (type) {
            case TYPE_VERSION_CODE:
                result = versionCache.get(TYPE_VERSION_CODE);
                // SparseArray.get returns null on a miss, which triggers the PackageManager
                // lookup.
                if (result == null) {
                    try {
                        // The int code becomes text, for example 42 becomes "42".
                        result = "" + pm.getPackageInfo(pkgName, 0).versionCode;
                        versionCache.put(TYPE_VERSION_CODE, result);
                    } catch (Exception e) {
                        errorHappen = true;
                        e.printStackTrace();
                    }
                }
                break;
            case TYPE_VERSION_NAME:
                result = versionCache.get(TYPE_VERSION_NAME);
                if (result == null) {
                    try {
                        result = pm.getPackageInfo(pkgName, 0).versionName;
                        // A null versionName is stored, but get cannot tell it apart from a
                        // missing entry, so each later call looks it up again and returns null.
                        versionCache.put(TYPE_VERSION_NAME, result);
                    } catch (Exception e) {
                        errorHappen = true;
                        e.printStackTrace();
                    }
                }
                break;
        }
        // A failed lookup leaves result null from the cache miss; this turns that into "".
        if (errorHappen && result == null) {
            result = "";
        }
        return result;
    }

    public static Context appContext = null;
}
