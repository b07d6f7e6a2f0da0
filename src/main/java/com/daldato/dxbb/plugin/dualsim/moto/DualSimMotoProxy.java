/*
 * The contract each Moto variant fulfils for the plugin. It mirrors the extension's methods,
 * except that the SIM-specific call is named callWithType.
 */
package com.daldato.dxbb.plugin.dualsim.moto;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

public interface DualSimMotoProxy {
    void setContext(Context context);
    boolean isCompatible();
    boolean isDualMode();
    String getName(boolean isPrimary);
    boolean isSimReady(boolean isPrimary);
    void loadCallLog();
    Sim getSimForCallLog(long id);
    Sim getCallPref();
    Drawable getDrawable(DrawableType drawableType, boolean isPrimary);
    void call(String number);
    /**
     * isPrimary true selects the primary SIM, false the secondary.
     */
    void callWithType(String number, boolean isPrimary);
    void launchSettings();
}
