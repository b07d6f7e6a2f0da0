/*
 * Supplies SharedPreferences features that may be missing on the running platform. apply,
 * getStringSet and putStringSet are resolved once by reflection, and each call falls back when its
 * method is absent or the reflective call throws. apply falls back to commit. String sets fall
 * back to a single string joined with "|" and split back on read, so set elements must not contain
 * "|" or they come back as several elements.
 */
package com.daldato.dxbb.common.compat;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesCompat {
    private static Method applyMethod;
    private static Method getStringSetMethod;
    private static Method putStringSetMethod;

    private static final String SEPARATOR = "|";

    static {
        try {
            applyMethod = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            applyMethod = null;
        }

        try {
            getStringSetMethod = SharedPreferences.class.getMethod("getStringSet",
                    new Class[]{String.class, Set.class});
            putStringSetMethod = SharedPreferences.Editor.class.getMethod("putStringSet",
                    new Class[]{String.class, Set.class});
        } catch (NoSuchMethodException e) {
            getStringSetMethod = null;
            putStringSetMethod = null;
        }
    }

    public static void apply(SharedPreferences.Editor editor) {
        boolean commit = false;

        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
            } catch (IllegalAccessException e) {
                commit = true;
            } catch (InvocationTargetException e) {
                commit = true;
            }
        } else {
            commit = true;
        }

        if (commit) {
            // The synchronous commit runs when apply is absent or its reflective invocation
            // failed, so the editor's changes are still written.
            editor.commit();
        }
    }

    private static Set<String> readStringSet(SharedPreferences sharedPreferences,
            String key, Set<String> defaultValues) {
        Set<String> result = defaultValues;
        String value = sharedPreferences.getString(key, null);
        // A missing or empty stored string yields defaultValues, so an empty set written by
        // writeStringSet as "" reads back as the default.
        if (value != null && !value.equals("")) {
            // The separator is escaped because split takes a regex in which "|" means alternation.
            // Example: "a|b|a" splits to a, b, a and collapses to the set {a, b}.
            String[] strs = value.split("\\" + SEPARATOR);
            result = new HashSet<String>(Arrays.asList(strs));
        }
        return result;
    }

    public static Set<String> getStringSet(SharedPreferences sharedPreferences,
            String key, Set<String> defaultValues) {
        Set<String> result = defaultValues;
        boolean read = false;

        if (getStringSetMethod != null) {
            try {
                Object obj = getStringSetMethod.invoke(sharedPreferences, key, defaultValues);
                // A null from the native call is mapped to defaultValues rather than returned.
                if (obj == null) return defaultValues;
                result = (Set<String>)obj;
            } catch (IllegalAccessException e) {
                read = true;
            } catch (InvocationTargetException e) {
                read = true;
            }
        } else {
            read = true;
        }

        if (read) {
            result = readStringSet(sharedPreferences, key, defaultValues);
        }

        return result;
    }

    private static void writeStringSet(SharedPreferences.Editor editor, String key,
            Set<String> values) {
        // A null set removes the key instead of storing an empty string.
        if (values == null) {
            editor.remove(key);
            return;
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // Joins elements in the set's iteration order with the separator only between them.
        // Example: {x, y} becomes "x|y", and a one-element set has no separator.
        for (String value : values) {
            if (first) {
                first = false;
            } else {
                sb.append(SEPARATOR);
            }
            sb.append(value);
        }

        editor.putString(key, sb.toString());
    }

    public static void putStringSet(SharedPreferences.Editor editor,
            String key, Set<String> values) {
        boolean write = false;

        // Both the native and the fallback path only stage the value in the editor; the caller
        // must still call apply or commit.
        if (putStringSetMethod != null) {
            try {
                putStringSetMethod.invoke(editor, key, values);
            } catch (InvocationTargetException e) {
                write = true;
            } catch (IllegalAccessException e) {
                write = true;
            }
        } else {
            write = true;
        }

        if (write) {
            writeStringSet(editor, key, values);
        }
    }
}
