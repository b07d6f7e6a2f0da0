/*
 * Each candidate is built and probed with the same context and sync flag. An exception while
 * constructing or probing one is printed and treated like a null result, so the next candidate is
 * still tried. Null comes back only when all three fail.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

/**
 * Tries the MTK dual-SIM implementations in turn and returns the first that detects.
 */
public class MTKPriorityDetector implements IDualDetector {
    public int getDetectorId() {
        return 39;
    }

    public ISimInterface detect(Context context, boolean sync) {
        ISimInterface ret = null;

        try {
            MTKDualSim d = new MTKDualSim();
            ret = d.detect(context, sync);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == null) {
            try {
                MTKDualSim2 d = new MTKDualSim2();
                ret = d.detect(context, sync);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ret == null) {
                try {
                    MtkMSimDualSim d = new MtkMSimDualSim();
                    ret = d.detect(context, sync);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
