/*
 * Replaces the base message tests for this device. Both checks need "GSMConn" in the message:
 * onDisconnect marks a call as ended, and onConnectedInOrOut marks a call as active.
 */
package com.daldato.dxbb.devices;

import android.content.Context;

public class SamsungS5830 extends AndroidDevice {

    public SamsungS5830(Context context) {
        super(context);
    }

    @Override
    public boolean isCallEndedMessage(String callMsg) {
        return callMsg.contains("GSMConn") && callMsg.contains("onDisconnect");
    }

    @Override
    public boolean isCallActiveMessage(String callMsg) {
        return callMsg.contains("GSMConn") && callMsg.contains("onConnectedInOrOut");
    }

}
