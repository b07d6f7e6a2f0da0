package com.daldato.extension;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Gets the remote resources and show them appropriately.
 *
 * <p>Usage:
 * <code>class XXX { ... RemoteResources remoteResources = RemoteResources.create(context, this); ...}
 * </code>
 *
 * <p>Same usage as Resources:
 * <code>icon.setImageDrawable(remoteResources.getDrawable("R.drawable.ic_launcher"));
 *       label.setText(remoteResources.getString("R.string.app_name"));
 * </code>
 */
public class RemoteResources {
    static final String TAG = "DXExtLib.RemoteResources";

    static final String EMPTY_STRING = "";
    /**
     * One shared 1x1 bitmap, so getDrawable never returns null for an unknown name.
     */
    static final Drawable EMPTY_DRAWABLE = new BitmapDrawable(
            Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));

    private Resources mResources;
    private Context mTargetContext;

    /**
     * Creates an instance of the remote resources.
     *
     * @param caller The object whose class's package is searched for resources.
     */
    public static RemoteResources create(Context context, Object caller) {
        // The caller's Java package name is used as the Android package to search.
        String packageName = caller.getClass().getPackage().getName();
        return new RemoteResources(context, packageName);
    }

    private RemoteResources(Context context, String targetPackageName) {
        try {
            // When the package is not found, lookups fall back to the given context's own
            // resources.
            mTargetContext = context.createPackageContext(targetPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "cannot create context for target package " + targetPackageName);
            mTargetContext = context;
        }
        mResources = mTargetContext.getResources();
    }

    private int getResId(String name) {
        int id = 0;
        // The name needs exactly three dot-separated parts, and the first is ignored.
        // "R.string.app_name" looks up type "string", name "app_name". Any other shape gives 0.
        String[] names = name.split("\\.");
        if (names.length != 3) {
            return id;
        }
        String targetPackageName = mTargetContext.getPackageName();
        String defType = names[1];
        String subName = names[2];
        // A missing resource yields 0, which the getters turn into the empty fallbacks.
        id = mResources.getIdentifier(subName, defType, targetPackageName);
        return id;
    }

    /**
     * Gets the string by resource ID.
     *
     * @param name The full name of the resource in three dot-separated parts, like
     * "R.string.app_name".
     */
    public String getString(String name) {
        int id = getResId(name);
        return id == 0 ? EMPTY_STRING : mResources.getString(id);
    }

    /**
     * Gets the drawable by resource ID.
     *
     * @param name The full name of the resource in three dot-separated parts, like
     * "R.drawable.app_icon".
     */
    public Drawable getDrawable(String name) {
        int id = getResId(name);
        return id == 0 ? EMPTY_DRAWABLE : mResources.getDrawable(id);
    }
}
