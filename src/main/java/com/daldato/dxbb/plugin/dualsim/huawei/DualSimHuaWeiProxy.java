/*
 * Base type for the per-model dual-SIM implementations that the plugin delegates to. It holds the
 * shared context and the resource loader, and every operation is left to the subclasses for their
 * model.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

public abstract class DualSimHuaWeiProxy {

    protected Context context;

    protected RemoteResources resources;

    /**
     * Must run before any subclass method that uses context or resources. The plugin calls it from
     * setContext.
     */
    public void attach(Context context) {
        this.context = context;
        resources = RemoteResources.create(context, this);
    }

    public abstract boolean isSimReady(boolean primary);

    public abstract String getName(boolean primary);

    public abstract Drawable getDrawable(DrawableType type, boolean primary);

    public abstract void loadCallLog();

    public abstract Sim getSimForCallLog(long id);

    public abstract void call(String number, boolean primary);

    public abstract void call(String number);

    public abstract Sim getCallPref();

    public abstract void launchSettings();

}
