/*
 * Tries three Hisense dual-SIM models in a fixed order (HisenseDualSimW, then HisenseDualSim, then
 * HisenseDualSimW1) and returns the first non-null result, or null if none match. It reports
 * detector id 18.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

public class HisensePriorityDetector implements IDualDetector {
    @Override
    public int getDetectorId() {
        return 18;
    }

    @Override
    public ISimInterface detect(Context context, boolean debuggable) {

        ISimInterface simInterface = new HisenseDualSimW().detect(context, debuggable);
        if (simInterface == null) {
            simInterface = new HisenseDualSim().detect(context, debuggable);
        }
        if (simInterface == null) {
            simInterface = new HisenseDualSimW1().detect(context, debuggable);
        }
        return simInterface;
    }
}
