/*
 * Phone-number query model that builds JSON with location, iccid and phones and then encrypts it
 * through AuthUtil. location and iccid default to empty strings, and phones starts empty unless a
 * constructor fills it.
 */
package com.daldato.dxbb.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NModelNumberQuery {

    public String location;
    public String iccid;
    public List<String> phones = new ArrayList<String>();

    public NModelNumberQuery() {
        location = "";
        iccid = "";
    }

    public NModelNumberQuery(String phoneNumber) {
        this();
        phones.add(phoneNumber);
    }

    public NModelNumberQuery(List<String> phoneNumbers) {
        this();
        // The caller's list is used directly rather than copied, so later changes to it show up in
        // toJson.
        phones = phoneNumbers;
    }

    /**
     * to encrypted json, null on failure
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("location", location);
            jsonObject.put("iccid", iccid);
            JSONArray phonesJsonArray = new JSONArray();
            for (String phone : phones) {
                phonesJsonArray.put(phone);
            }
            jsonObject.put("phones", phonesJsonArray);

            // The result is the encrypted wrapper holding msg and createTime; null comes back on a
            // JSON error either here or inside encryptRequest.
            return AuthUtil.encryptRequest(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
