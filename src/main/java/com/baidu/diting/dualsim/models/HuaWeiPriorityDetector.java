/*
 * Chooses the dual-SIM adapter for a device by its lowercase model name. Five listed models go
 * straight to MTKDualSim, while every other model tries HuaWeiDualSimW, HuaWeiDualSimW1,
 * HuaWeiDualSimW2 and CommonDualSimW2 in turn, keeping the first non-null detect result or
 * returning null.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

import com.baidu.diting.dualsim.commons.DualSimUtils;

public class HuaWeiPriorityDetector
  implements IDualDetector
{
  public ISimInterface detect(Context context, boolean force)
  {
    ISimInterface simInterface = null;
    String model = DualSimUtils.getModel().toLowerCase();
    if ((model.indexOf("u8812d") > -1) || (model.indexOf("g520-5000") > -1) || (model.indexOf("u8836d") > -1) || (model.indexOf("g610-u00") > -1) || (model.indexOf("g700-u00") > -1)) {
      simInterface = new MTKDualSim().detect(context, force);
    } else {
      // Order matters: an earlier adapter wins when several would accept the device, and each
      // later one runs only after the previous returned null.
      simInterface = new HuaWeiDualSimW().detect(context, force);
      if (simInterface == null) {
        simInterface = new HuaWeiDualSimW1().detect(context, force);
      }
      if (simInterface == null) {
        simInterface = new HuaWeiDualSimW2().detect(context, force);
      }
      if (simInterface == null) {
        simInterface = new CommonDualSimW2().detect(context, force);
      }
    }
    return simInterface;
  }

	@Override
	public int getDetectorId() {
		return 47;
	}
}
