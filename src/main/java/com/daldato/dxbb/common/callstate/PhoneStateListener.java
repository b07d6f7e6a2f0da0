/*
 * Implementations such as LastCallHandler register with CallStateManager.addListener and are
 * called synchronously on the thread that delivered the event.
 */
package com.daldato.dxbb.common.callstate;

/**
 * Receives the call events that CallStateManager hands out: the number of an outgoing call, and
 * each change of the telephony call state (TelephonyManager.CALL_STATE_*).
 */
public interface PhoneStateListener {

    void onOutgoingCall(String outgoingNumber);

    void onCallStateChanged(int state, String incomingNumber);
}
