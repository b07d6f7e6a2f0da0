/*
 * Tries candidate dual-SIM models in a fixed order and returns the first non-null detection, or
 * null if none matches. The order is MSimDualSim, MSimDualSimW1, LaDualSim, LaDualSim2,
 * CommonDualSimW1, then CommonDualSimW2.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

public class CommonDetector implements IDualDetector {

  @Override
  public ISimInterface detect(Context context, boolean isAdapter) {
    ISimInterface result = null;
    result = new MSimDualSim().detect(context, isAdapter);
    if (result == null) {
      result = new MSimDualSimW1().detect(context, isAdapter);
    }
    if (result == null) {
      result = new LaDualSim().detect(context, isAdapter);
      // LaDualSim2 runs only when LaDualSim also fails, so it keeps its place in the sequence.
      if (result == null) {
        result = new LaDualSim2().detect(context, isAdapter);
      }
    }
    if (result == null) {
      result = new CommonDualSimW1().detect(context, isAdapter);
    }
    if (result == null) {
      result = new CommonDualSimW2().detect(context, isAdapter);
    }
    return result;
  }

  @Override
  public int getDetectorId() {
    return 6;
  }
}
