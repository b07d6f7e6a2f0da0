/*
 * Carries one city string; the private constructor forces creation through fromCity, and getCity
 * returns that value.
 */
package com.daldato.dxbb.findnumber.event;

public class OnCitySelectedEvent {
    private String city;

    private OnCitySelectedEvent() {
    }

    public static OnCitySelectedEvent fromCity(String city) {
        OnCitySelectedEvent ret = new OnCitySelectedEvent();
        ret.city = city;
        return ret;
    }

    public String getCity() {
        return city;
    }
}
