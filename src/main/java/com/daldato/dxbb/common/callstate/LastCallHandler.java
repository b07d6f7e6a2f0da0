/*
 * Keeps the current call's details in fields between PhoneStateListener callbacks. On the move
 * back to idle, it copies them into a LastCallInfo for the listener. Both callbacks are
 * synchronized because they come from separate sources, and the listener runs while the lock is
 * held.
 */
package com.daldato.dxbb.common.callstate;

import android.provider.CallLog;
import android.telephony.TelephonyManager;

/**
 * Follows the call state from ringing or dialling to idle and, when a call ends, reports it as one
 * LastCallInfo: incoming (answered), outgoing or missed, with its durations in milliseconds.
 */
public class LastCallHandler implements PhoneStateListener {

    public interface LastCallListener {
        void onLastCall(LastCallInfo call);
    }

    public static class LastCallInfo {
        public String number;
        /** CallLog.Calls.INCOMING_TYPE (1), OUTGOING_TYPE (2) or MISSED_TYPE (3). */
        public int callType;
        /** Time from pick-up (or dialling) to hang-up; 0 for a missed call. */
        public long callDuration;
        /** Time the phone rang before it was answered or the caller gave up; 0 for outgoing calls. */
        public long ringDuration;
        /** When the call began to ring or was dialled. */
        public long date;
        /** The ringing was not seen from its start, so the ring time does not say "ring once". */
        public boolean skipRingOnce;
    }

    private final LastCallListener listener;

    /**
     * Starting at idle makes the first ringing or off-hook state count as a new call.
     */
    private int lastState = TelephonyManager.CALL_STATE_IDLE;
    private String number;
    private int callType;
    private long startTime;
    private long offhookTime;
    private long ringDuration;
    private boolean skipRingOnce;
    private boolean idleSeen;

    public LastCallHandler(LastCallListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void onOutgoingCall(String outgoingNumber) {
        // Only the number and type are set here, and the off-hook state that follows dialling
        // fills in the times.
        number = outgoingNumber;
        callType = CallLog.Calls.OUTGOING_TYPE;
    }

    @Override
    public synchronized void onCallStateChanged(int state, String incomingNumber) {
        long now = System.currentTimeMillis();
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // Ringing while off-hook does not start a new call, so the current call's details
                // are kept.
                if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                    number = incomingNumber;
                    callType = CallLog.Calls.MISSED_TYPE;
                    startTime = now;
                    ringDuration = 0;
                    // Before the first idle state the phone was already ringing when listening
                    // began, so the ring time is too short to tell a ring-once call.
                    skipRingOnce = !idleSeen;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // For example, ringing at 1000, answering at 4000 and going idle at 64000 reports
                // an incoming call with ring 3000, call 60000 and date 1000.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    callType = CallLog.Calls.INCOMING_TYPE;
                    ringDuration = now - startTime;
                } else if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                    // Dialling: the number comes from onOutgoingCall when it was seen.
                    callType = CallLog.Calls.OUTGOING_TYPE;
                    startTime = now;
                    ringDuration = 0;
                    skipRingOnce = false;
                }
                offhookTime = now;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Going idle straight from ringing is a missed call: ringing at 1000 and idle at
                // 2500 give ring 1500 and call 0.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    ringDuration = now - startTime;
                    reportCall(0);
                } else if (lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    reportCall(now - offhookTime);
                }
                // The number is cleared on every idle so it never carries over into the next call,
                // and idle after idle reports nothing.
                number = null;
                idleSeen = true;
                break;
            default:
                // Unknown states return before lastState is updated, so they leave the handler as
                // it was.
                return;
        }
        lastState = state;
    }

    private void reportCall(long callDuration) {
        LastCallInfo info = new LastCallInfo();
        info.number = number;
        info.callType = callType;
        info.callDuration = callDuration;
        info.ringDuration = ringDuration;
        info.date = startTime;
        info.skipRingOnce = skipRingOnce;
        // With no listener, the call is dropped.
        if (listener != null) {
            listener.onLastCall(info);
        }
    }
}
