/*
 * Static facade over one SharedPreferences file, the default one of the application context. init
 * must run first; until then every getter and putter fails on the null preferences field. Typed
 * values pass straight through, and string lists are stored as JSON text under a single key.
 */
package com.baidu.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.daldato.dxbb.common.compat.SharedPreferencesCompat;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's settings store: the default SharedPreferences of the application context given to
 * {@link #init(Context)}.
 */
public class DFPreferenceManager {

    private static Context context;
    private static SharedPreferences preferences;

    public static void init(Context ctx) {
        // Keeping the application context stops this static field from holding a finished
        // activity. ctx is used only when getApplicationContext() returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferencesCompat.apply(preferences.edit().putBoolean(key, value));
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferencesCompat.apply(preferences.edit().putInt(key, value));
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferencesCompat.apply(preferences.edit().putLong(key, value));
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferencesCompat.apply(preferences.edit().putString(key, value));
    }

    /** Stores the list in its order, as a JSON array. */
    public static void putStringList(String key, ArrayList<String> list) {
        // A null list stores null, which SharedPreferences treats as removing the key, so a later
        // getStringList returns its default.
        putString(key, list == null ? null : new JSONArray(list).toString());
    }

    public static ArrayList<String> getStringList(String key, ArrayList<String> defValue) {
        String json = getString(key, null);
        // An absent key gives the default, and so does text that isn't a JSON array, such as a
        // plain string stored under the same key.
        if (json == null) {
            return defValue;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> list = new ArrayList<String>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // getString converts non-string elements to their text, so [1,true] reads back as
                // "1" and "true".
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return defValue;
        }
    }
}
