package com.daldato.dxbb.devices;

import android.content.Context;

/**
 * Default call-log matcher used when the handset model is not recognised; subclasses replace both
 * checks with their own log keywords.
 */
public class AndroidDevice {

    protected Context appContext;

    public AndroidDevice(Context context) {
        // Only the application context is kept, so holding a device never keeps an activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * See whether the log is end of call
     * 
     * @param callMsg
     * @return true if end of a call
     */
    public boolean isCallEndedMessage(String callMsg) {
        return (callMsg.contains("HANGUP") || callMsg.contains("LAST_CALL_FAIL_CAUSE"));
    }

    /**
     * See whether the log is start of call
     * 
     * @param callMsg
     * @return true if is start of a call
     */
    public boolean isCallActiveMessage(String callMsg) {
        return callMsg.contains("GET_CURRENT_CALLS") && callMsg.contains("ACTIVE");
    }

}
