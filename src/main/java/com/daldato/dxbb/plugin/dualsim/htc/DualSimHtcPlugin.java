/*
 * Chooses one model-specific DualSimHtcProxy from Build.MODEL when constructed and forwards each
 * DualSimExtension call to it. Models are compared exactly with TextUtils.equals, so any model not
 * listed, including a differently spelled variant, falls back to DualSimHtcT328dProxy. The proxy
 * stays fixed for the object's lifetime. setContext should be forwarded before the other calls,
 * since the 802t and 802w proxies take their context and resources from it.
 */
package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

public class DualSimHtcPlugin implements DualSimExtension {

    private DualSimHtcProxy proxy;
    
    /**
     * The order of the checks does not matter, because each compares the full model string. A null
     * Build.MODEL matches nothing and also reaches the fallback.
     */
    public DualSimHtcPlugin() {
        if (TextUtils.equals("HTC T328w", Build.MODEL)) {
            proxy = new DualSimHtcT328wProxy();
        }else if (TextUtils.equals("HTC Z510d", Build.MODEL)) {
            proxy = new DualSimHtcZ510dProxy();
        }else if (TextUtils.equals("HTC T528w", Build.MODEL)) {
            proxy = new DualSimHtcT528wProxy();
        } else if (TextUtils.equals("HTC T528t", Build.MODEL)) {
            proxy = new DualSimHtcT528tProxy();
        } else if (TextUtils.equals("HTC 802t", Build.MODEL)) {
            proxy = new DualSimHtc802tProxy();
        } else if (TextUtils.equals("HTC 802w", Build.MODEL)) {
            proxy = new DualSimHtc802wProxy();
        } else {
            proxy = new DualSimHtcT328dProxy();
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
    public String getName(boolean isPrimary) {
        return proxy.getName(isPrimary);
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean isPrimary) {
        return proxy.getDrawable(type, isPrimary);
    }

    @Override
    public boolean isSimReady(boolean isPrimary) {
        return proxy.isSimReady(isPrimary);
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
    public void call(String number) {
        // The proxy decides the SIM from its own getCallPref.
        proxy.call(number);
    }

    @Override
    public void call(String number, boolean isPrimary) {
        // The two-argument form goes straight to callOnSim and skips getCallPref.
        proxy.callOnSim(number, isPrimary);
    }
    
    @Override
    public void launchSettings() {
        proxy.launchSettings();
    }

}
