/*
 * Tries BaiduDualSim detection first, falls back to BaiduDualSimV1, and returns the first non-null
 * result or null when both fail.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

public class BaiduPriorityDetector implements IDualDetector {

  @Override
  public ISimInterface detect(Context context, boolean isAdapter) {
    BaiduDualSim b = new BaiduDualSim();
    ISimInterface simInterface = b.detect(context, isAdapter);
    if (simInterface == null) {
      simInterface = new BaiduDualSimV1().detect(context, isAdapter);
    }
    return simInterface;
  }

  @Override
  public int getDetectorId() {
    // Identifier 5 tells this detector apart.
    return 5;
  }
}
