/*
 * Tries two adapters in order and returns the first non-null detection: LaDualSim first, then
 * LaDualSim2 only when the first returns null. Returns null if both reject the device.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

import com.baidu.diting.dualsim.commons.Log;

public class LaPriorityDetector implements IDualDetector {

    @Override
    public ISimInterface detect(Context context, boolean debug) {
        Log.d("DaulSim", new Object[] {
            "LaPriorityDetector detecting"
        });
        ISimInterface dualsim = (new LaDualSim()).detect(context, debug);
        if (dualsim == null) {
            dualsim = (new LaDualSim2()).detect(context, debug);
        }
        return dualsim;
    }

    @Override
    public int getDetectorId() {
        return 52;
    }

}
