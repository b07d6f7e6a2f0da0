/*
 * Picks one Lenovo dual-SIM backend when it is constructed, by exact device model string, and
 * forwards each DualSimExtension call to it. The call is passed on unchanged, except for the
 * slot-specific call, which maps to the proxy's callWithSlot. The proxy is fixed for the plugin's
 * lifetime, so setContext reaches the same object that later serves every query and call.
 */
package com.daldato.dxbb.plugin.dualsim.lenovo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

public class DualSimLenovoPlugin implements DualSimExtension {
    private DualSimLenovoProxy proxy;

    /**
     * TextUtils.equals does an exact, case-sensitive match that tolerates a null model. For
     * example, "Lenovo S720" gets the S720 proxy, but "Lenovo S720i" or a null model falls through
     * to the general proxy.
     */
    public DualSimLenovoPlugin() {
        if (TextUtils.equals(Build.MODEL, "Lenovo S720")) {
            proxy = new DualSimLenovoS720Proxy();
        } else if (TextUtils.equals(Build.MODEL, "Lenovo S880")) {
            proxy = new DualSimLenovoS880Proxy();
        } else if (TextUtils.equals(Build.MODEL, "Lenovo A780")) {
            proxy = new DualSimLenovoA780Proxy();
        } else if (TextUtils.equals(Build.MODEL, "Lenovo A630t")) {
            proxy = new DualSimLenovoA630tProxy();
        } else if (TextUtils.equals(Build.MODEL, "Lenovo A789")) {
            proxy = new DualSimLenovoA789Proxy();
        } else {
            proxy = new DualSimLenovoGeneralProxy();
        }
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
        proxy.loadCallLog();
    }

    @Override
    public Sim getSimForCallLog(long id) {
        return proxy.getSimForCallLog(id);
    }

    @Override
    public void call(String phoneNumber) {
        proxy.call(phoneNumber);
    }

    /**
     * The two-argument overload goes to callWithSlot, because the proxy interface gives the slot
     * variant its own name.
     */
    @Override
    public void call(String phoneNumber, boolean primary) {
        proxy.callWithSlot(phoneNumber, primary);
    }

    @Override
    public void launchSettings() {
        proxy.launchSettings();
    }

    @Override
    public Sim getCallPref() {
        return proxy.getCallPref();
    }
}
