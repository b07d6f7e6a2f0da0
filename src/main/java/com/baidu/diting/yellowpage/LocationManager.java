/*
 * Gets one position fix from the platform location service and reverse-geocodes a position through
 * the search server. startLocation prefers the newest last-known fix of any enabled provider.
 * Otherwise it listens on all enabled providers until the first fix or a 30-second timeout. Either
 * way the result reaches the callback on the main thread through mainHandler, and each delivered
 * fix is also stored in Preferences. reverseGeocode is separate and blocking: it builds a GET
 * request and parses the JSON reply.
 */
package com.baidu.diting.yellowpage;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.net.DXHttpHelper;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.findnumber.model.LocationInfoModel;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

import java.net.URI;
import java.util.List;

/**
 * Finds where the phone is, with the platform location service, and turns a position into a
 * place (city, district, street) with the reverse geocoder on the search server.
 */
public class LocationManager {

    public interface LocationUpdateCallback {
        void onLocationUpdated(double latitude, double longitude);

        void onLocationFailed();
    }

    /** GET {SEARCH_BASE_URL}/geocoder?location=lat,lng&output=json -> {"status":0,"result":{...}} */
    public static final String GEOCODER_PATH = "/geocoder";
    private static final long LOCATION_TIMEOUT_MILLIS = 30 * 1000;

    private static LocationManager instance;

    private final Context context;
    private final android.location.LocationManager systemManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocationManager(Context context) {
        // The single shared instance keeps only the application context, so it holds no activity.
        this.context = context.getApplicationContext();
        systemManager = (android.location.LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    /**
     * Reports the last known position at once, or waits for one fix. The callback runs on the
     * main thread; onLocationFailed comes when no provider is on, permission is missing or no fix
     * arrives in time.
     */
    public void startLocation(final LocationUpdateCallback callback) {
        try {
            Location last = null;
            List<String> providers = systemManager.getProviders(true);
            for (String provider : providers) {
                Location l = systemManager.getLastKnownLocation(provider);
                // Picks the newest fix across providers by time: with a network fix at t=1000 and
                // a gps fix at t=900, the network one is used.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                // No age check is made: any last-known fix is delivered at once and no updates are
                // requested.
                deliver(callback, last);
                return;
            }
            if (providers.isEmpty()) {
                failLater(callback);
                return;
            }
            // A one-element array lets both the listener and the timeout, which are anonymous
            // classes, read and set the same flag. Both run on the main looper, so the first to
            // run wins and the other does nothing.
            final boolean[] done = new boolean[1];
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (!done[0]) {
                        done[0] = true;
                        systemManager.removeUpdates(this);
                        deliver(callback, location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : providers) {
                // Zero time and distance ask for a fix as soon as a provider has one. The one
                // listener is registered with every provider, so removeUpdates(listener)
                // unregisters it from all of them.
                systemManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
            // The timeout is not removed when a fix arrives; it still runs after 30 s, finds done
            // set and does nothing.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!done[0]) {
                        done[0] = true;
                        systemManager.removeUpdates(listener);
                        callback.onLocationFailed();
                    }
                }
            }, LOCATION_TIMEOUT_MILLIS);
        } catch (SecurityException e) {
            // The location calls throw SecurityException without permission; that failure is
            // posted to the main thread like the others.
            failLater(callback);
        }
    }

    private void deliver(final LocationUpdateCallback callback, final Location location) {
        // The fix is saved as decimal strings before the callback is posted.
        Preferences.setLatitude(String.valueOf(location.getLatitude()));
        Preferences.setLongitude(String.valueOf(location.getLongitude()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationUpdated(location.getLatitude(), location.getLongitude());
            }
        });
    }

    private void failLater(final LocationUpdateCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationFailed();
            }
        });
    }

    /**
     * Blocking; call it off the main thread. Returns null when the geocoder cannot be reached or
     * finds nothing.
     */
    public LocationInfoModel reverseGeocode(double latitude, double longitude) {
        HttpResponse response = null;
        try {
            // Example: latitude 39.9 and longitude 116.4 give ?location=39.9,116.4&output=json
            // after the geocoder path on the search base URL.
            String url = ApiConstants.buildUrl(ApiConstants.SEARCH_BASE_URL, GEOCODER_PATH)
                    + "?location=" + latitude + "," + longitude + "&output=json";
            response = DXHttpHelper.get(DXHttpHelper.getHttpClient(context), new URI(url), null, false);
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                JSONObject json = DXHttpHelper.getJson(response);
                JSONObject result = json.optJSONObject("result");
                // Only status 0 with a result object counts; a missing status reads as -1, so the
                // method returns null.
                if (json.optInt("status", -1) == 0 && result != null) {
                    return LocationInfoModel.fromJson(result);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a bad URI or a bad JSON reply, ends in the null return below.
            e.printStackTrace();
        } finally {
            // The response entity is released on every path, including the successful return.
            DXHttpHelper.releaseEntity(response);
        }
        return null;
    }
}
