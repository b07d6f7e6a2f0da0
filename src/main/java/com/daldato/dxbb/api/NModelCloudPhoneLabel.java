/*
 * Phone label model filled by Gson from one entry of a number-query reply, with the queried number
 * attached afterwards; it holds reports and optional place details.
 */
package com.daldato.dxbb.api;

import com.baidu.android.UnProguardable;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

public class NModelCloudPhoneLabel implements UnProguardable {

    public String _phoneNumber;

    /**
     * Stays an empty immutable list when the JSON has no reports field, since Gson builds
     * instances through the no-argument constructor; adding to it throws.
     */
    public List<ReportModel> reports = Collections.emptyList();

    public PoiModel poi;

    private NModelCloudPhoneLabel() {
    }


    public static NModelCloudPhoneLabel fromJSONString(String phoneNumber, String jsonString){
        NModelCloudPhoneLabel nModelCloudPhoneLabel =
                (new Gson()).fromJson(jsonString, NModelCloudPhoneLabel.class);
        // The number comes from the caller rather than the JSON, so it is set after parsing and
        // overwrites any parsed value.
        nModelCloudPhoneLabel._phoneNumber = phoneNumber;
        return nModelCloudPhoneLabel;
    }

    public static class ReportModel implements UnProguardable {
        public int id;

        public int count;

        public String name;
    }

    public static class PoiModel implements UnProguardable {
        public String name;

        public String address;

        public String logourl;
    }
}
