/*
 * Contract for device detectors: detect gives a matching ISimInterface or null, or throws
 * DualDetectorException, and getDetectorId gives a fixed number per detector.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

import com.baidu.diting.dualsim.commons.DualDetectorException;

public abstract interface IDualDetector
{
  public abstract ISimInterface detect(Context context, boolean force)
    throws DualDetectorException;
  
  public abstract int getDetectorId();
}
