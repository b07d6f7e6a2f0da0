/*
 * Builds the list of built-in dual-SIM plugin descriptors, one per provider, and hands it out
 * through the single enum instance. The list is shared process-wide state, so init must run before
 * getPlugins, which returns null until then.
 */
package com.baidu.diting.dualsim;

import android.content.Context;

import com.daldato.dxbb.AppInfoManager;
import com.daldato.dxbb.plugin.dualsim.coolpad.CoolPadPluginInfoProvider;
import com.daldato.dxbb.plugin.dualsim.htc.HtcPluginInfoProvider;
import com.daldato.dxbb.plugin.dualsim.huawei.HuaweiPluginInfoProvider;
import com.daldato.dxbb.plugin.dualsim.ktouch.KTouchPluginInfoProvider;
import com.daldato.dxbb.plugin.dualsim.lenovo.LenovoPluginInfoProvider;
import com.daldato.dxbb.plugin.dualsim.moto.MotoPluginInfoProvider;
import com.daldato.dxbb.plugin.dualsim.samsung.SamsungPluginInfoProvider;
import com.daldato.dxbb.plugin.dualsim.zte.ZtePluginInfoProvider;
import com.daldato.extension.PluginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the dual-sim plugins that are built into the application.
 */
public enum InternalPluginFactory {

    INSTANCE;

    /**
     * Null until init runs; each init call replaces it with a fresh list rather than appending to
     * the old one.
     */
    private List<PluginInfo> mPlugins;

    public void init(Context context) {
        mPlugins = new ArrayList<PluginInfo>();
        // Every provider receives the same package name and context. Providers are added in fixed
        // order, so list positions follow this sequence, and a null returned by a provider is
        // stored as is.
        String packageName = AppInfoManager.getInstance().getPackageName2();
        mPlugins.add(new CoolPadPluginInfoProvider().createPluginInfo(packageName, context));
        mPlugins.add(new LenovoPluginInfoProvider().createPluginInfo(packageName, context));
        mPlugins.add(new HtcPluginInfoProvider().getPluginInfo(packageName, context));
        mPlugins.add(new HuaweiPluginInfoProvider().getPluginInfo(packageName, context));
        mPlugins.add(new KTouchPluginInfoProvider().getPluginInfo(packageName, context));
        mPlugins.add(new MotoPluginInfoProvider().buildPluginInfo(packageName, context));
        mPlugins.add(new SamsungPluginInfoProvider().createPluginInfo(packageName, context));
        mPlugins.add(new ZtePluginInfoProvider().getPluginInfo(packageName, context));
    }

    /**
     * Returns the live list, not a copy, so a caller that modifies it changes what later callers
     * see.
     */
    public List<PluginInfo> getPlugins() {
        return mPlugins;
    }
}
