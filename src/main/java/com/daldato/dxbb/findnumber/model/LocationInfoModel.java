/*
 * Builds a location record from a JSON object. The address string, business and city code come
 * straight from top-level keys, while the nested "location" and "addressComponent" objects are
 * handed to LocationModel.fromJson and AddressComponentModel.fromJson. Each getter returns what
 * fromJson stored, because the class has no setters.
 */
package com.daldato.dxbb.findnumber.model;

import com.baidu.diting.yellowpage.entity.LocationModel;

import org.json.JSONObject;

public class LocationInfoModel {
    private static final String KEY_ADDRESS_COMPONENT = "addressComponent";
    private static final String KEY_BUSINESS = "business";
    private static final String KEY_CITY_CODE = "cityCode";
    private static final String KEY_FORMATTED_ADDRESS = "formatted_address";
    private static final String KEY_LOCATION = "location";

    private AddressComponentModel addressComponent;
    private String business;
    private int cityCode;
    private String formattedAddress;
    private LocationModel location;

    public static LocationInfoModel fromJson(JSONObject jsonObject) {
        LocationInfoModel ret = new LocationInfoModel();
        // optString gives an empty string, not null, when the key is absent.
        ret.formattedAddress = jsonObject.optString(KEY_FORMATTED_ADDRESS);
        ret.business = jsonObject.optString(KEY_BUSINESS);
        // A cityCode that is missing or cannot be read as an int becomes 0.
        ret.cityCode = jsonObject.optInt(KEY_CITY_CODE, 0);

        // A nested object is parsed only when the key holds a JSON object, so location and
        // addressComponent stay null otherwise and callers must check getLocation and
        // getAddressComponent.
        JSONObject jo = jsonObject.optJSONObject(KEY_LOCATION);
        if (jo != null) {
            ret.location = LocationModel.fromJson(jo);
        }
        jo = jsonObject.optJSONObject(KEY_ADDRESS_COMPONENT);
        if (jo != null) {
            ret.addressComponent = AddressComponentModel.fromJson(jo);
        }
        return ret;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getBusiness() {
        return business;
    }

    public int getCityCode() {
        return cityCode;
    }

    public LocationModel getLocation() {
        return location;
    }

    public AddressComponentModel getAddressComponent() {
        return addressComponent;
    }
}
