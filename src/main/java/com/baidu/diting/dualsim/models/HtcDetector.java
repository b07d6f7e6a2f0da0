/*
 * Logs a debug line and then hands detection entirely to HTCDualSim, reporting detector id 19.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

import com.baidu.diting.dualsim.commons.Log;

public class HtcDetector implements IDualDetector {
    @Override
    public int getDetectorId() {
        return 19;
    }

    @Override
    public ISimInterface detect(Context context, boolean debuggable) {
        Log.d("DaulSim", new Object[]{"HTCPriorityDetector detecting"});
        return new HTCDualSim().detect(context, debuggable);
    }
}
