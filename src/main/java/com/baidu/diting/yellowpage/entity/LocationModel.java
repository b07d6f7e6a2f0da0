/*
 * Longitude and latitude read from the lng and lat keys of a JSON object.
 */
package com.baidu.diting.yellowpage.entity;

import org.json.JSONObject;

/**
 *
 * 地理位置
 *
 */
public class LocationModel {

    private double longitude;

    private double latitude;

    private final static String LNG_KEY = "lng";
    private final static String LAT_KEY = "lat";

    public static LocationModel fromJson(JSONObject json) {
        LocationModel location = new LocationModel();
        // optDouble falls back to 0 when a key is absent or not numeric, so a missing coordinate
        // reads as 0 rather than failing.
        location.longitude = json.optDouble(LNG_KEY, 0);
        location.latitude = json.optDouble(LAT_KEY, 0);
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
