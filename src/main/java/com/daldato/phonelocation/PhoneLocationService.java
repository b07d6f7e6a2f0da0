package com.daldato.phonelocation;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.daldato.phonelocation.codec.NaiveLocationCodec;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a
 * separate handler thread.
 */
public class PhoneLocationService extends IntentService {

    public PhoneLocationService() {
        super("PhoneLocationService");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if ("init_phone_location_data_action".equals(action)) {
            initPhoneLocation();
        }
    }

    /**
     * Handle action init_phone_location_data_action in the provided background thread.
     */
    private void initPhoneLocation() {
        Log.i("PhoneLocationService", "initPhoneLocation");

        NaiveLocationCodec codec = NaiveLocationCodec.getInstance();
        // This runs on the IntentService worker thread, so a slow load blocks only later queued
        // intents.
        try {
            long starttime = System.currentTimeMillis();
            codec.init(getApplicationContext());
            Log.i("PhoneLocationService", "finish init phone location, time used(ms):"
                    + (System.currentTimeMillis() - starttime));
        } catch (Exception e) {
            // A failure is logged and swallowed, and the service continues with the next intent.
            Log.d("PhoneLocationService", e.toString(), e);
        }
    }
}
