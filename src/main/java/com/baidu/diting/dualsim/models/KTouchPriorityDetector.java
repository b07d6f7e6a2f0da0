/*
 * Picks a dual-SIM scheme by trying detectors in a fixed order (the multi-SIM service scheme,
 * KTouchDualSim, the per-card service scheme, then CommonDualSimW1 and CommonDualSimW2) and
 * returns the first non-null result, or null when every one fails. Each candidate is a fresh
 * instance, so nothing carries over between calls.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

/**
 * 按优先级依次尝试各双卡检测方案，返回第一个检测成功的结果
 *
 */
public class KTouchPriorityDetector implements IDualDetector {

    /**
     * @param context ApplicationContext
     * @return ISimInterface
     */
    @Override
    public ISimInterface detect(Context context, boolean isCN) {
        ISimInterface result = null;
        KTouchDualSimV2 kTouchDualSimV2 = new KTouchDualSimV2();
        result = kTouchDualSimV2.detect(context, isCN);

        if (result == null) {
            KTouchDualSim kTouchDualSim = new KTouchDualSim();
            result = kTouchDualSim.detect(context, isCN);
        }
        if (result == null) {
            KTouchDualSimV1 kTouchDualSimV1 = new KTouchDualSimV1();
            result = kTouchDualSimV1.detect(context, isCN);
        }

        if (result == null) {
            CommonDualSimW1 commonDualSimW1 = new CommonDualSimW1();
            result = commonDualSimW1.detect(context, isCN);
        }

        if (result == null) {
            CommonDualSimW2 commonDualSimW2 = new CommonDualSimW2();
            result = commonDualSimW2.detect(context, isCN);
        }

        return result;
    }

    @Override
    public int getDetectorId() {
        // Identifier of this detector itself, distinct from the 25 and 26 returned by two of the
        // schemes it tries.
        return 27;
    }
}
