/*
 * Declares the per-model contract that the plugin delegates to. It mirrors the extension's methods
 * one for one, and callWithSlot stands in for the overloaded call that takes a slot flag.
 */
package com.daldato.dxbb.plugin.dualsim.lenovo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

public interface DualSimLenovoProxy {

    void setContext(Context context);

    boolean isCompatible();
    boolean isDualMode();

    String getName(boolean primary);
    Drawable getDrawable(DrawableType type, boolean primary);
    boolean isSimReady(boolean primary);

    void loadCallLog();
    Sim getSimForCallLog(long id);

    void call(String phoneNumber);
    void callWithSlot(String phoneNumber, boolean primary);
    void launchSettings();

    Sim getCallPref();
}
