package com.daldato.extension;

/**
 * Identifies an extension by its class name and a version. PluginInfo.supports looks up a plugin's
 * implementation by getClassName and checks getVersion against that implementation's range.
 */
public class ExtensionInfo {
    private Class<? extends Plugin> pluginClass;
    private int code;
    private int version;

    public ExtensionInfo(Class<? extends Plugin> pluginClass, int code, int version) {
        this.pluginClass = pluginClass;
        this.code = code;
        this.version = version;
    }

    public String getClassName() {
        return pluginClass.getName();
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return String.format("[ExtensionInfo name: %s, versioin: %d]", getClassName(), getVersion());
    }
}
