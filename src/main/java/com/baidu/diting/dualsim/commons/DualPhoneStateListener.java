/*
 * Holds two shared PhoneStateListener instances, one per SIM, whose onCallStateChanged callbacks
 * copy the latest call state into the static fields sCallState1 and sCallState2. Each field stays
 * at its default 0 until its matching listener receives a callback.
 */
package com.baidu.diting.dualsim.commons;

import android.telephony.PhoneStateListener;

import com.baidu.android.debug.DebugLog;

public class DualPhoneStateListener {
    public static int sCallState1;
    public static int sCallState2;

    private static class SimOneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int i, String s) {
            sCallState1 = i;
            DebugLog.debug("i:" + i + " s:" + s);
        }
    }

    private static class SimTwoListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int i, String s) {
            sCallState2 = i;
            DebugLog.debug("i:" + i + " s:" + s);
        }
    }

    public static PhoneStateListener mPhoneStateListener1 = new SimOneListener();
    public static PhoneStateListener mPhoneStateListener2 = new SimTwoListener();

}
