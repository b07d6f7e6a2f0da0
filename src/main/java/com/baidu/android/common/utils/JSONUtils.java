/*
 * Parses text as a JSON array and turns a parse failure into a null result, so callers test for
 * null instead of catching.
 */
package com.baidu.android.common.utils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON helpers.
 */
public class JSONUtils {

    /** The array the text holds, or null when it is not a JSON array. */
    public static JSONArray parseJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
