/*
 * Picks the dual-SIM adapter for the device by matching the lower-cased model string against known
 * model fragments. It tries candidate adapters in a fixed order and keeps the first whose detect()
 * returns non-null. Listed models try ZTEDualSimV2 and then ZTEDualSimW2, and every other model
 * first tries ZTEDualSimV1. If nothing has matched yet, further model groups select
 * CommonDualSimW1, ZTEDualSimV1 or MTKDualSim, and a final chain tries six adapters in turn. Null
 * comes back only when all attempts fail.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

import com.baidu.diting.dualsim.commons.DualSimUtils;

public class ZTEPriorityDetector implements IDualDetector {

    @Override
    public int getDetectorId() {
        return 45;
    }

    @Override
    public ISimInterface detect(Context context, boolean isDoubleCardCandidate) {
        ISimInterface result = null;
        // Matching uses contains() on the lower-cased string, so a fragment such as "v889d"
        // matches anywhere in the model name.
        String model = DualSimUtils.getModel().toLowerCase();
        if (model == null) {
            model = "";
        }

        if (model.contains("n855d")
                || model.contains("v788d")
                || model.contains("v889d")
                || model.contains("v955") || model.contains("n880g") || model.contains("n880f")
                || model.contains("v889f")) {
            // V2 is preferred over W2 for these models, and a hit returns at once. A double miss
            // drops through to the later checks, so a "v889d" device that fails both still reaches
            // the fallback chain and tries V2 and W2 there again.
            ISimInterface w2 = new ZTEDualSimV2().detect(context, isDoubleCardCandidate);
            if (w2 == null) {
                w2 = new ZTEDualSimW2().detect(context, isDoubleCardCandidate);
            }
            if (w2 != null) {
                result = w2;
                return result;
            }
        } else {
            ISimInterface v1 = new ZTEDualSimV1().detect(context, isDoubleCardCandidate);
            if (v1 != null) {
                result = v1;
            }
        }

        // Reached with a null result whenever the first branch found nothing; each nested group
        // runs only if nothing earlier succeeded.
        if (result == null) {
            if (model.contains("u793")
                    || model.contains("u808")) {
                ISimInterface w1 = new CommonDualSimW1().detect(context, isDoubleCardCandidate);
                if (w1 != null) {
                    result = w1;
                }
            }
            if (result == null) {
                if (model.contains("v956")
                        || model.contains("n980")) {
                    ISimInterface v1 = new ZTEDualSimV1().detect(context, isDoubleCardCandidate);
                    if (v1 != null) {
                        result = v1;
                    }
                }
                if (result == null) {
                    if (model.contains("v970") || model.contains("v889s") || model.contains("v889m")
                            || model.contains("v987") || model.contains("n983") || model.contains("v967s")
                            || model.contains("n986")) {
                        ISimInterface mtk = new MTKDualSim().detect(context, isDoubleCardCandidate);
                        if (mtk != null) {
                            result = mtk;
                        }

                    }
                    // Fallback order for any model: ZTEDualSim, V2, W2, V1, CommonDualSimW1, V3;
                    // the first non-null detection wins.
                    if (result == null) {
                        ISimInterface zte = null;
                        if (result == null) {
                            zte = new ZTEDualSim().detect(context, isDoubleCardCandidate);
                            if (zte != null) {
                                result = zte;
                            }
                        }
                        if (result == null) {
                            zte = new ZTEDualSimV2().detect(context, isDoubleCardCandidate);
                            if (zte != null) {
                                result = zte;
                            }
                        }

                        if (result == null) {
                            zte = new ZTEDualSimW2().detect(context, isDoubleCardCandidate);
                            if (zte != null) {
                                result = zte;
                            }
                        }

                        if (result == null) {
                            zte = new ZTEDualSimV1().detect(context, isDoubleCardCandidate);
                            if (zte != null) {
                                result = zte;
                            }
                        }
                        if (result == null) {
                            zte = new CommonDualSimW1().detect(context, isDoubleCardCandidate);
                            if (zte != null) {
                                result = zte;
                            }
                        }

                        if (result == null) {
                            zte = new ZTEDualSimV3().detect(context, isDoubleCardCandidate);
                            if (zte != null) {
                                result = zte;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }
}
