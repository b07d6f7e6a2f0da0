/*
 * Picks a device-specific dual-SIM implementation once, in the constructor, by comparing
 * Build.MODEL against known model strings, then forwards every DualSimExtension call to it with
 * the same arguments and result. No method adds logic of its own, so behavior such as SIM
 * numbering in the call log or whether a settings screen opens depends entirely on the chosen
 * delegate.
 */
package com.daldato.dxbb.plugin.dualsim.samsung;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

public class DualSimSamsungPlugin implements DualSimExtension {

    /**
     * Assigned in every constructor branch, so it is never null afterwards, and it is never
     * replaced.
     */
    private DualSimExtension delegate;

    /**
     * Matching is exact and case-sensitive, so a model reported as SCH-I929, differing in case
     * from the listed SCH-i929, falls through to DualSimSamsung7102Proxy like any unlisted model.
     */
    public DualSimSamsungPlugin() {
        if (TextUtils.equals("GT-S6352", Build.MODEL)) {
            delegate = new DualSimSamsungGTS6352Proxy();
        } else if (TextUtils.equals("SCH-I959", Build.MODEL)) {
            delegate = new DualSimSamsungSCHI959Proxy();
        } else if (TextUtils.equals("SCH-i929", Build.MODEL)) {
            delegate = new DualSimSamsungSCHI929Proxy();
        } else {
            delegate = new DualSimSamsung7102Proxy();
        }
    }

    @Override
    public void setContext(Context context) {
        delegate.setContext(context);
    }

    @Override
    public boolean isCompatible() {
        return delegate.isCompatible();
    }

    @Override
    public boolean isDualMode() {
        return delegate.isDualMode();
    }

    @Override
    public String getName(boolean primary) {
        return delegate.getName(primary);
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        return delegate.getDrawable(type, primary);
    }

    @Override
    public boolean isSimReady(boolean primary) {
        return delegate.isSimReady(primary);
    }

    @Override
    public void loadCallLog() {
        delegate.loadCallLog();
    }

    @Override
    public Sim getSimForCallLog(long id) {
        return delegate.getSimForCallLog(id);
    }

    @Override
    public Sim getCallPref() {
        return delegate.getCallPref();
    }

    @Override
    public void call(String num) {
        delegate.call(num);
    }

    @Override
    public void call(String num, boolean primary) {
        delegate.call(num, primary);
    }

    @Override
    public void launchSettings() {
        delegate.launchSettings();
    }
}
