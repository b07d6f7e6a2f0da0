/*
 * Picks a Samsung dual-SIM implementation from the lowercased device model and returns the first
 * non-null detect result. Some model substrings try specific classes first, then every model falls
 * through to a common sequence that runs only while nothing has been found.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

import com.baidu.diting.dualsim.commons.DualSimUtils;

public class SamsungDetector implements IDualDetector {

    @Override
    public int getDetectorId() {
        return 40;
    }

    @Override
    public ISimInterface detect(Context context, boolean detectInService) {
        ISimInterface result = null;
        try {
            String model = DualSimUtils.getModel().toLowerCase();
            // gt-s6352 is matched exactly and gt-s6102 as a substring.
            if (model.equals("gt-s6352") || (model.indexOf("gt-s6102") > -1)) {
                // These models go straight to the common detection order below.
            } else if ((model.indexOf("i9082") > -1) || (model.indexOf("s5282") > -1) || (model.indexOf("i9152") > -1)) {
                result = new SamsungDualSim2().detect(context, detectInService);
            } else if ((model.indexOf("s7562") > -1) || (model.indexOf("s7572") > -1) || (model.indexOf("i8262d") > -1)
                    || (model.indexOf("i9192") > -1) || (model.indexOf("i8552") > -1)) {
                // Only i9192 on SDK 4.4 or newer tries SamsungDualSim2 first; the other models in
                // this group start with SamsungDualSimW and then SamsungDualSimW3.
                if (model.indexOf("i9192") > -1 && DualSimUtils.isSDKVersionMoreOrEqual4_4()) {
                    result = new SamsungDualSim2().detect(context, detectInService);
                } else {
                    result = null;
                }
                if (result == null) {
                    result = new SamsungDualSimW().detect(context, detectInService);
                }
                if (result == null) {
                    result = new SamsungDualSimW3().detect(context, detectInService);
                }
            } else if (model.indexOf("g7106") >= 0) {
                result = new SamsungDualSim2().detect(context, detectInService);
            }

            // SamsungDualSimW2 appears twice in this sequence, so it can be tried twice for one
            // model.
            if (result == null) {
                result = new SamsungDualSimW2().detect(context, detectInService);
            }
            if (result == null) {
                result = new SamsungDualSim().detect(context, detectInService);
            }
            if (result == null) {
                result = new SamsungDualSim2().detect(context, detectInService);
            }
            if (result == null) {
                result = new SamsungDualSimW().detect(context, detectInService);
            }
            if (result == null) {
                result = new SamsungDualSimW3().detect(context, detectInService);
            }
            if (result == null) {
                result = new SamsungDualSimW2().detect(context, detectInService);
            }
            if (result == null) {
                result = new SamsungDualSim3().detect(context, detectInService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
