/*
 * POST adapter that looks up labels for a list of phone numbers. The body is the encrypted query
 * wrapper from NModelNumberQuery. processContent maps the reply's response.datas object, keyed by
 * phone number, to one NModelCloudPhoneLabel per requested number. The results follow the order of
 * the input list.
 */
package com.daldato.dxbb.api;

import com.baidu.android.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DXNetNumberQueryAdapter extends DXHttpPostAdapter {

    private List<String> phoneNumbers;

    public DXNetNumberQueryAdapter(String url, List<String> numbers) {
        // buildQueryJson is static so it can run before super(...); the list is kept so the reply
        // can be read back in the same order.
        super(url, buildQueryJson(numbers));
        this.phoneNumbers = numbers;
        // add extra params
        addParam("pkg", "com.daldato.dxbb");
    }

    public static JSONObject buildQueryJson(List<String> numbers) {
        // build post body json
        NModelNumberQuery query = new NModelNumberQuery(numbers);
        // Returns the encrypted msg/createTime wrapper, not the plain query.
        return query.toJson();
    }

    @Override
    public Object processContent(Object object) {
        if (object instanceof String) {
            try {
                String jsonString = (String) object;
                DebugLog.debug(object);
                // json to NModelCloudPhoneLabel
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject respInfo = jsonObject.getJSONObject("responseHeader");
                // Unlike the data-update adapter, success is read from status here; only 200
                // continues.
                int status = respInfo.getInt("status");
                if (status == 200) {
                    JSONObject responseInfo = jsonObject.getJSONObject("response");
                    if (responseInfo != null) {
                        if (!responseInfo.has("datas")) {
                            return null;
                        }
                        // datas is an object keyed by phone number here, not an array.
                        jsonObject = responseInfo.getJSONObject("datas");
                        // result list
                        List<NModelCloudPhoneLabel> result =
                                new ArrayList<NModelCloudPhoneLabel>(phoneNumbers.size());
                        // Every requested number needs an entry; one missing key throws and the
                        // whole result becomes null, e.g. numbers [A, B] with datas holding only A
                        // give null.
                        for (String phoneNum : phoneNumbers) {
                            result.add(NModelCloudPhoneLabel.fromJSONString(phoneNum,
                                    jsonObject.getJSONObject(phoneNum).toString()));
                        }
                        return result;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
