/*
 * Passes events straight through from a process-wide singleton, storing nothing itself.
 * startListening and stopListening flip the listening flag under the object lock. Repeated calls
 * therefore neither register the receiver twice nor unregister it when it is not registered.
 */
package com.daldato.dxbb.common.callstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Listens to the phone: call state changes from TelephonyManager and the numbers of outgoing
 * calls from the NEW_OUTGOING_CALL broadcast, and passes them on through CallStateManager.
 */
public class CallStateObserver {

    private static CallStateObserver instance;

    private final Context context;
    private boolean listening;

    /**
     * The class is fully qualified to tell the telephony class apart from this package's own
     * PhoneStateListener interface.
     */
    private final android.telephony.PhoneStateListener telephonyListener =
            new android.telephony.PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    CallStateManager.notifyCallStateChanged(state, incomingNumber);
                }
            };

    private final BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The number is null if the broadcast carries no such extra.
            CallStateManager.notifyOutgoingCall(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        }
    };

    public static synchronized CallStateObserver getInstance(Context context) {
        if (instance == null) {
            // The application context lets the receiver outlive any activity that called this
            // first.
            instance = new CallStateObserver(context.getApplicationContext());
        }
        return instance;
    }

    private CallStateObserver(Context context) {
        this.context = context;
    }

    public synchronized void startListening() {
        if (listening) {
            return;
        }
        listening = true;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(telephonyListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
        // The receiver is registered on the application context, so it stays active until
        // stopListening.
        context.registerReceiver(outgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
    }

    public synchronized void stopListening() {
        // Unregistering a receiver that is not registered throws, so this flag must match the real
        // registration.
        if (!listening) {
            return;
        }
        listening = false;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE ends the call-state callbacks for this listener.
        telephony.listen(telephonyListener, android.telephony.PhoneStateListener.LISTEN_NONE);
        context.unregisterReceiver(outgoingCallReceiver);
    }
}
