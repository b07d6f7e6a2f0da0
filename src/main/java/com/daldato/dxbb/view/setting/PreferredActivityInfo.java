/*
 * Wraps an intent together with the activity the package manager would launch for it by default.
 * That activity is resolved at construction and again on reload().
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class PreferredActivityInfo {

    private Intent intent;
    private ResolveInfo resolveInfo;
    private PackageManager packageManager;

    public PreferredActivityInfo(Intent intent, Context context) {
        this.intent = intent;
        packageManager = context.getPackageManager();
        resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isSet() {
        // A null result, or one from package android (the platform's own chooser), both count as
        // no default chosen.
        return resolveInfo != null && !"android".equals(getPackageName());
    }

    /**
     * Needs a non-null resolve result, so call it only once isSet() is true.
     */
    public String getPackageName() {
        return resolveInfo.activityInfo.packageName;
    }

    public CharSequence getLabel() {
        return resolveInfo.loadLabel(packageManager);
    }

    public Drawable getIcon() {
        return resolveInfo.loadIcon(packageManager);
    }

    public PreferredActivityInfo reload() {
        resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return this;
    }
}
