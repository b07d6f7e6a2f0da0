/*
 * Picks one device-specific proxy at construction time by comparing Build.MODEL with "XT928". Each
 * method then forwards to that proxy unchanged. setContext has to come before the methods that
 * touch resources, system services or startActivity, because the proxies keep the context and
 * build their resource loader there.
 */
package com.daldato.dxbb.plugin.dualsim.moto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.daldato.dxbb.extension.DualSimExtension;

public class DualSimMotoPlugin implements DualSimExtension {
    private DualSimMotoProxy proxy;
    public DualSimMotoPlugin() {
    	// TextUtils.equals is null-safe, so any model other than exactly "XT928" gets the XT800
    	// proxy, including a null model.
    	if (TextUtils.equals(Build.MODEL, "XT928")) {
    		proxy = new DualSimMotoXT928Proxy();
    	} else {
    		proxy = new DualSimMotoXT800Proxy();
    	}
    }

    public void setContext(Context context) {
        // Must run first: the proxy stores the context and creates its RemoteResources here, and
        // later calls dereference both.
        proxy.setContext(context);
    }
    
    public boolean isCompatible() {
    	return proxy.isCompatible();
    }
    
    public boolean isDualMode() {
        return proxy.isDualMode();
    }

    public String getName(boolean isPrimary) {
        return proxy.getName(isPrimary);
    }

    public Drawable getDrawable(DrawableType drawableType, boolean isPrimary) {
        return proxy.getDrawable(drawableType, isPrimary);
    }

    public boolean isSimReady(boolean isPrimary) {
        return proxy.isSimReady(isPrimary);
    }

    public void loadCallLog() {
        proxy.loadCallLog();
    }

    public Sim getSimForCallLog(long id) {
        return proxy.getSimForCallLog(id);
    }

    public Sim getCallPref() {
        return proxy.getCallPref();
    }

    public void call(String number) {
        proxy.call(number);
    }

    public void call(String number, boolean isPrimary) {
        // The two-argument call maps to callWithType, which tags the intent with the SIM to use.
        proxy.callWithType(number, isPrimary);
    }

    public void launchSettings() {
        proxy.launchSettings();
    }

}
