/*
 * Picks a dual-SIM implementation by matching the lowercased device model against known model
 * substrings, then trying a fixed chain of fallback detectors until one returns non-null. Every
 * candidate receives the same context and register flag, and null is returned when all fail.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

import com.baidu.diting.dualsim.commons.DualSimUtils;

public class LenovoPriorityDetector implements IDualDetector {

    @Override
    public ISimInterface detect(final Context ctx, final boolean requireRegister) {
        ISimInterface result = null;
        // A null model becomes "" so the substring checks below cannot fail, and lowercasing makes
        // the matching case-insensitive.
        String model = DualSimUtils.getModel();
        if (model == null){
            model = "";
        }
        model = model.toLowerCase();
        // model-specific detectors first
        if (model.contains("s868t")) {
            result = new LenovoDualSimW1().detect(ctx, requireRegister);
        }
        // The model branches are independent, so a later match overwrites an earlier result, even
        // with null; a model string containing both "s680" and "a278t" ends with the
        // CommonDualSimW1 result.
        if (model.contains("s680") || model.contains("s850e")
                || model.contains("a600e") || model.contains("a765e")
                || model.contains("a820e") || model.contains("a580")
                || model.contains("s870e") || model.contains("a706")
                || model.contains("s686") || model.contains("a630e")) {
            result = new LenovoDualSim2().detect(ctx, requireRegister);
            if (result == null) {
                result = new LenovoDualSim1().detect(ctx, requireRegister);
            }
        }
        if (model.indexOf("a780") > -1) {
            result = new LenovoDualSim2().detect(ctx, requireRegister);
            if (result == null) {
                result = new LenovoDualSim3().detect(ctx, requireRegister);
            }
        }

        if (model.contains("a278t") || model.contains("a390t")) {
            result = new CommonDualSimW1().detect(ctx, requireRegister);
        }
        // The MTK detectors run only when no model branch produced a result, and MTKDualSim2 only
        // when isSDKVersionMoreOrEqual4_4 returns true.
        if (result == null) {
            if (DualSimUtils.isSDKVersionMoreOrEqual4_4()) {
                if (result == null) {
                    result = new MTKDualSim2().detect(ctx, requireRegister);
                }
            }
            if (result == null) {
                result = new MTKDualSim().detect(ctx, requireRegister);
            }
        }
        // 对于以上未能区分的双卡机进行进一步尝试
        if (result == null) {
            result = new LenovoDualSim2().detect(ctx, requireRegister);
        }
        if (result == null) {
            result = new LenovoDualSim1().detect(ctx, requireRegister);
        }
        if (result == null) {
            result = new LenovoDualSimW1().detect(ctx, requireRegister);
        }
        if (result == null) {
            result = new LenovoDualSim3().detect(ctx, requireRegister);
        }

        if (result == null) {
            result = new CommonDualSimW1().detect(ctx, requireRegister);
        }
        // Null here means every detector in the chain, ending with CommonDualSimW1, returned null.
        return result;
    }

    @Override
    public int getDetectorId() {
        // Fixed detector id for this priority detector.
        return 33;
    }

}
