/*
 * Chooses a dual-SIM implementation for one family of phones by matching substrings of the
 * lowercased model name against known model numbers. If that fails, it probes a fixed list of
 * implementations. Each candidate's detect gets the same context and slot flag, and the first
 * non-null result is returned. Null means no candidate recognized the device.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

import com.baidu.diting.dualsim.commons.DualSimUtils;

/**
 * 针对酷派手机的双卡检测
 * 
 */
public class CoolPadDetector implements IDualDetector
{

    /**
     * Model checks run in order and stop at the first match, so a name containing both "7260" and
     * "8056" goes to CoolPadDualSim.
     */
    @Override
    public ISimInterface detect(Context mContext, boolean isSimSlotEnable)
    {
        ISimInterface mAbsDualSim = null;
        String model = DualSimUtils.getModel().toLowerCase();
        if (model.indexOf("7260") > -1 || model.indexOf("5910") > -1
                || model.indexOf("5832") > -1 || model.indexOf("5830") > -1
                || model.indexOf("7230") > -1 || model.indexOf("7266") > -1
                || model.indexOf("5855") > -1 || model.indexOf("d539") > -1
                || model.indexOf("5870") > -1)
        {
            mAbsDualSim = new CoolPadDualSim().detect(mContext,
                    isSimSlotEnable);
        }
        else if (model.indexOf("7019") > -1)
        {
            mAbsDualSim = new CoolPadDualSimV().detect(mContext,
                    isSimSlotEnable);
        }
        else if (model.indexOf("7728") > -1)
        {
            mAbsDualSim = new CommonDualSimW2().detect(mContext,
                    isSimSlotEnable);
        }
        else if (model.indexOf("8056") > -1)
        {
            mAbsDualSim = new CommonDualSimW1().detect(mContext,
                    isSimSlotEnable);
        }
        else if (model.indexOf("5216d") > -1)
        {
            mAbsDualSim = new CoolPadDualSimV1().detect(mContext,
                    isSimSlotEnable);
        }
        else if (model.indexOf("7290") > -1 || model.indexOf("7295") > -1)
        {
            mAbsDualSim = new MTKDualSim().detect(mContext,
                    isSimSlotEnable);
        }
        else if (model.indexOf("7296") > -1)
        {
            mAbsDualSim = new CoolPadDualSimV2().detect(mContext,
                    isSimSlotEnable);
        }
        // If no model matched or the matched detector returned null, the candidates are tried in
        // this fixed order until one returns non-null. A detector already tried for a matched
        // model can therefore run a second time here.
        if (mAbsDualSim == null)
        {
            mAbsDualSim = new CoolPadDualSim().detect(mContext, isSimSlotEnable);
        }
        if (mAbsDualSim == null)
        {
            mAbsDualSim = new MTKDualSim().detect(mContext, isSimSlotEnable);
        }
        if (mAbsDualSim == null)
        {
            mAbsDualSim = new CoolPadDualSimV().detect(mContext,
                    isSimSlotEnable);
        }
        if (mAbsDualSim == null)
        {
            mAbsDualSim = new CoolPadDualSimV1().detect(mContext,
                    isSimSlotEnable);
        }
        if (mAbsDualSim == null)
        {
            mAbsDualSim = new CommonDualSimW2().detect(mContext,
                    isSimSlotEnable);
        }
        if (mAbsDualSim == null)
        {
            mAbsDualSim = new CommonDualSimW1().detect(mContext,
                    isSimSlotEnable);
        }
        return mAbsDualSim;
    }

    /**
     * Fixed identifier for this detector, distinct from the 7 and 8 returned by the two common
     * implementations.
     */
    @Override
    public int getDetectorId()
    {
        return 9;
    }

}
