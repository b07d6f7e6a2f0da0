/*
 * Reads an address's parts (city, district, province, street and street number) from a JSON object
 * into string fields that are exposed only through getters, with no setters.
 */
package com.daldato.dxbb.findnumber.model;

import org.json.JSONObject;

public class AddressComponentModel {
    private static final String KEY_CITY = "city";
    private static final String KEY_DISTRICT = "district";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_STREET = "street";
    private static final String KEY_STREET_NUMBER = "street_number";

    private String city;
    private String district;
    private String province;
    private String street;
    private String streetNumber;

    /**
     * Each field is read with optString, so a missing key yields an empty string rather than null
     * and non-string values are converted to text. The argument itself must not be null.
     */
    public static AddressComponentModel fromJson(JSONObject jsonObject) {
        AddressComponentModel ret = new AddressComponentModel();
        ret.city = jsonObject.optString(KEY_CITY);
        ret.district = jsonObject.optString(KEY_DISTRICT);
        ret.province = jsonObject.optString(KEY_PROVINCE);
        ret.street = jsonObject.optString(KEY_STREET);
        ret.streetNumber = jsonObject.optString(KEY_STREET_NUMBER);
        return ret;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
