/*
 * Wraps a JSON object that has a data array, a tag object and an integer count. If any of the
 * three is missing or of the wrong type, fromJson logs the exception and returns null, so callers
 * must check for null.
 */
package com.daldato.dxbb.model;

import com.baidu.android.common.utils.DXbbLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLabelDataModel {
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
    private JSONArray data;
    private JSONObject tag;
    private int count;

    private PhoneLabelDataModel() {
    }

    public static PhoneLabelDataModel fromJson(JSONObject json) {
        PhoneLabelDataModel model = null;
        try {
            model = new PhoneLabelDataModel();
            model.data = json.getJSONArray("data");
            model.tag = json.getJSONObject("tag");
            model.count = json.getInt("count");
        } catch (JSONException e) {
            DXbbLog.logException(e);
            model = null;
        }
        return model;
    }

    public JSONArray getData() {
        return data;
    }

    public JSONObject getTag() {
        return tag;
    }

    public int getCount() {
        return count;
    }

}
