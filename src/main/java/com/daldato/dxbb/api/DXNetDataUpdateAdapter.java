/*
 * GET adapter that turns the data-update reply into an NModelDataUpdate built from the first
 * element of response.datas; any other outcome yields null.
 */
package com.daldato.dxbb.api;

import com.baidu.android.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DXNetDataUpdateAdapter extends DXHttpGetAdapter {

    public DXNetDataUpdateAdapter(String url) {
        super(url);
    }

    @Override
    public Object processContent(Object object) {
        if (object instanceof String) {
            try {
                String jsonString = (String) object;
                DebugLog.debug(object);
                // json to NModelDataUpdate
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject respInfo = jsonObject.getJSONObject("responseHeader");
                // Success is read from errcode here, and only 200 continues; any other code falls
                // through to null.
                int status = respInfo.getInt("errcode");
                if (status == 200) {
                    JSONObject responseInfo = jsonObject.getJSONObject("response");
                    if (responseInfo != null) {
                        // A reply without a datas key gives null rather than an exception.
                        if (!responseInfo.has("datas")) {
                            return null;
                        }
                        JSONArray datas = responseInfo.getJSONArray("datas");
                        // Only the first entry is used; an empty array makes get(0) throw, which
                        // the catch turns into null.
                        JSONObject item = (JSONObject) datas.get(0);
                        return gson.fromJson(item.toString(), NModelDataUpdate.class);
                    }
                }
            } catch (JSONException e) {
                // Parse failures are only logged and end in the final null, so callers never see
                // an exception.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
