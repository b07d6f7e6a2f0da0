/*
 * Exposes the dual-SIM extension by choosing one model-specific proxy when the plugin is
 * constructed and forwarding every operation to it. The selection compares Build.MODEL exactly,
 * and the proxy is fixed for the life of the object. setContext must be called before any
 * forwarded method, because that is where the proxy gets its context.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

public class DualSimHuaweiPlugin implements DualSimExtension {
    private DualSimHuaWeiProxy proxy;

    /**
     * TextUtils.equals is case sensitive and handles null. For example, a model reported as
     * "HUAWEI C8826D" selects the C8826D proxy, and any unmatched model, including null, selects
     * the S8600 proxy.
     */
    public DualSimHuaweiPlugin() {
        if (TextUtils.equals("HUAWEI C8826D", Build.MODEL)) {
            proxy = new DualSimHuaweiC8826DProxy();
        } else if (TextUtils.equals("HUAWEI U8825D", Build.MODEL)) {
            proxy = new DualSimHuaweiU8825DProxy();
        } else {
            proxy = new DualSimHuaweiS8600Proxy();
        }
    }

    @Override
    public void setContext(Context context) {
        proxy.attach(context);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        // Both answers are constant, so neither the model nor the inserted cards are consulted.
        return true;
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
    public Sim getCallPref() {
        return proxy.getCallPref();
    }

    @Override
    public void call(String number, boolean primary) {
        proxy.call(number, primary);
    }

    @Override
    public void call(String number) {
        proxy.call(number);
    }

    @Override
    public void launchSettings() {
        proxy.launchSettings();
    }
}
