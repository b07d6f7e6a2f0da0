/*
 * Exposes the DualSimExtension interface for K-Touch handsets by forwarding every method unchanged
 * to one proxy created in the constructor. That proxy is always the W619 implementation, so
 * compatibility, names, icons, call log lookups, dialing and settings all behave as that class
 * does. setContext has to run before any method that needs the context or resources, because the
 * proxy receives them only there.
 */
package com.daldato.dxbb.plugin.dualsim.ktouch;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

/**
 * Implementation of the Dual SIM Extension interface for K-Touch devices. Delegates all method calls to a
 * {@link DualSimKTouchProxy}.
 */
public class DualSimKTouchPlugin implements DualSimExtension {

    /**
     * Created once per plugin instance and never replaced.
     */
    private DualSimKTouchProxy proxy;

    public DualSimKTouchPlugin() {

        // No model detection happens here; every instance uses the W619 proxy.
        proxy = new DualSimKTouchW619Proxy();
    }

    @Override
    public void setContext(Context context) {
        proxy.setContext(context);
    }

    @Override
    public boolean isCompatible() {
        return proxy.isCompatible();
    }

    @Override
    public boolean isDualMode() {
        return proxy.isDualMode();
    }

    @Override
    public String getName(boolean primary) {
        return proxy.getName(primary);
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        return proxy.getDrawable(type, primary);
    }

    @Override
    public boolean isSimReady(boolean primary) {
        return proxy.isSimReady(primary);
    }

    @Override
    public void loadCallLog() {
        // Must run before getSimForCallLog for call log ids to resolve to a SIM; until then the
        // proxy's map is empty.
        proxy.loadCallLog();
    }

    @Override
    public Sim getSimForCallLog(long id) {
        return proxy.getSimForCallLog(id);
    }

    @Override
    public Sim getCallPref() {
        return proxy.getCallPref();
    }

    @Override
    public void call(String number) {
        proxy.call(number);
    }

    @Override
    public void call(String number, boolean primary) {
        proxy.call(number, primary);
    }

    @Override
    public void launchSettings() {
        proxy.launchSettings();
    }

}
