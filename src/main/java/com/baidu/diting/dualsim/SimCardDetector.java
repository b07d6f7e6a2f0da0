/*
 * Chooses a dual-SIM detector from the lowercased manufacturer and model and runs it to obtain a
 * SIM interface. If the chosen detector returns null, detect tries LewaDualSim and then
 * MTKPriorityDetector in that order. getDetector returns null for "bird", and detect substitutes
 * CommonDetector for it. Every exception is logged and results in null, because the interface
 * variable is assigned only from a successful detect call.
 */
package com.baidu.diting.dualsim;

import android.content.Context;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.models.BaiduPriorityDetector;
import com.baidu.diting.dualsim.models.CommonDetector;
import com.baidu.diting.dualsim.models.CommonDualSimW1;
import com.baidu.diting.dualsim.models.CoolPadDetector;
import com.baidu.diting.dualsim.models.HisensePriorityDetector;
import com.baidu.diting.dualsim.models.HtcDetector;
import com.baidu.diting.dualsim.models.HuaWeiPriorityDetector;
import com.baidu.diting.dualsim.models.IDualDetector;
import com.baidu.diting.dualsim.models.ISimInterface;
import com.baidu.diting.dualsim.models.KTouchPriorityDetector;
import com.baidu.diting.dualsim.models.LaPriorityDetector;
import com.baidu.diting.dualsim.models.LenovoPriorityDetector;
import com.baidu.diting.dualsim.models.LewaDualSim;
import com.baidu.diting.dualsim.models.MSimDualSim;
import com.baidu.diting.dualsim.models.MSimDualSimW1;
import com.baidu.diting.dualsim.models.MTKPriorityDetector;
import com.baidu.diting.dualsim.models.MotoPriorityDetector;
import com.baidu.diting.dualsim.models.SamsungDetector;
import com.baidu.diting.dualsim.models.ZTEPriorityDetector;

class SimCardDetector {

    private static final String TAG = "SimCardDetector";

    /**
     * The branches are checked in order, so the earlier ones win. For example, a "lenovo" device
     * whose model contains "la-" gets LaPriorityDetector, because the model check comes before the
     * Lenovo check. Branches that test the model throw NullPointerException when it is null.
     */
    private static IDualDetector getDetector(String manufaturer, String model) {
        IDualDetector detector = null;
        Log.d("DaulSim", "DualSimDetector.getSimModel", "manufaturer", manufaturer,
                " , model", model);

        if ("motorola".equals(manufaturer)) {
            detector = new MotoPriorityDetector();
        } else if ("samsung".equals(manufaturer)) {
            detector = new SamsungDetector();
        } else if ("zte".equals(manufaturer)) {
            detector = new ZTEPriorityDetector();
        } else if ("yulong".equals(manufaturer) || "coolpad".equals(manufaturer)) {
            detector = new CoolPadDetector();
        } else if ("hisense".equals(manufaturer)) {
            detector = new HisensePriorityDetector();
        } else if ("htc".equals(manufaturer)) {
            detector = new HtcDetector();
        } else if ("huawei".equals(manufaturer)) {
            detector = new HuaWeiPriorityDetector();
        } else if ("k-touch".equals(manufaturer)
                || (model.indexOf("k-touch") > -1)) {
            detector = new KTouchPriorityDetector();
        } else if (model.indexOf("la-") > -1) {
            detector = new LaPriorityDetector();
        } else if ("lenovo".equals(manufaturer)) {
            detector = new LenovoPriorityDetector();
        } else if ((model.indexOf("st21i") > -1)
                || (model.indexOf("lg-p700") > -1)) {
            detector = new MSimDualSim();
        } else if (model.indexOf("m35c") > -1) {
            detector = new MSimDualSimW1();
        } else if (("baidu".equals(manufaturer)) ||
                ("bl".equals(manufaturer))) {
            detector = new BaiduPriorityDetector();
        } else if ("haier".equals(manufaturer)) {
            detector = new CommonDualSimW1();
        } else if ("sprd".equals(manufaturer)) {
            detector = new CommonDualSimW1();
        } else if ("bird".equals(manufaturer)) {
            // no specific detector; detect() falls back to CommonDetector.
        } else {
            // Any unlisted manufacturer falls through to CommonDualSimW1, so only "bird" returns
            // null.
            detector = new CommonDualSimW1();
        }
        return detector;
    }

    public static ISimInterface detect(Context context, boolean force) {
        ISimInterface iDetector = null;
        try {
            String m = DualSimUtils.getManufaturer();
            String model = DualSimUtils.getModel();
            // Lowercasing happens only when both strings are non-null; otherwise both are passed
            // unchanged, and matching is case-sensitive.
            if (m != null && model != null) {
                m = m.toLowerCase();
                model = model.toLowerCase();
            }
            IDualDetector detector = getDetector(m, model);
            // This covers the "bird" case, which getDetector leaves null.
            if (detector == null) {
                detector = new CommonDetector();
            }

            // The force flag is passed unchanged to every detector in the fallback chain.
            iDetector = detector.detect(context, force);
            if (iDetector == null) {
                iDetector = new LewaDualSim().detect(context, force);
            }

            if (iDetector == null) {
                iDetector = new MTKPriorityDetector().detect(context, force);
            }

        } catch (Exception e) {
            // Only the exception message is logged, and the method then returns null.
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return iDetector;
    }
}
