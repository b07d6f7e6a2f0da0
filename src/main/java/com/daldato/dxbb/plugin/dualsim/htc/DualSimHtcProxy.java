/*
 * Lists the per-model operations that DualSimHtcPlugin forwards to. It mirrors DualSimExtension,
 * except that the SIM-specific call is named callOnSim. The shown implementations expect
 * setContext to be called before anything else.
 */
package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

public interface DualSimHtcProxy {

    public abstract void setContext(Context context);

    public abstract boolean isCompatible();

    public abstract boolean isDualMode();

    public abstract String getName(boolean isPrimary);

    public abstract Drawable getDrawable(DrawableType type, boolean isPrimary);

    public abstract boolean isSimReady(boolean isPrimary);

    /**
     * In the shown implementations this refreshes the cache that getSimForCallLog reads, so it
     * should run before call-log lookups.
     */
    public abstract void loadCallLog();

    public abstract Sim getSimForCallLog(long id);

    public abstract Sim getCallPref();

    public abstract void call(String number);

    public abstract void callOnSim(String number, boolean isPrimary);

    public abstract void launchSettings();

}
