/*
 * Replaces the base message tests for this device. A call counts as ended when "Foreground call"
 * appears together with DISCONNECTED, and as active when it appears together with ACTIVE.
 */
package com.daldato.dxbb.devices;

import android.content.Context;

public class LenovoA60 extends AndroidDevice {

    public LenovoA60(Context context) {
        super(context);
    }

    @Override
    public boolean isCallEndedMessage(String callMsg) {
        return callMsg.contains("Foreground call") && callMsg.contains("DISCONNECTED");
    }

    @Override
    public boolean isCallActiveMessage(String callMsg) {
        return callMsg.contains("Foreground call") && callMsg.contains("ACTIVE");
    }

}
