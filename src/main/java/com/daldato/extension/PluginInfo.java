/*
 * Describes one installed plugin package: its label, description and version, the extension
 * implementations it provides and the device profiles it claims to run on. load builds it from one
 * of two XML formats. The first is an attribute-based document in the package's
 * "com.daldato.plugin" meta-data, read by parseMetadata. The second is an element-based plugin.xml
 * asset, read by PluginParser. A failure in either path yields null instead of an exception. Once
 * loaded, supports tells whether the plugin implements a given extension version, and
 * isCompatibleWithDevice whether any declared profile matches this device.
 */
package com.daldato.extension;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PluginInfo {
    private String packageName;
    private CharSequence label;
    private CharSequence description;
    private int version;

    private List<ImplementationInfo> implementations = new ArrayList<ImplementationInfo>();
    private List<CompatibilityInfo> compatibilities = new ArrayList<CompatibilityInfo>();

    private HashMap<String, ImplementationInfo> implementationCache;

    public PluginInfo() {
    }

    public PluginInfo(String packageName, CharSequence label, CharSequence description, int version) {
        this.packageName = packageName;
        this.label = label;
        this.description = description;
        this.version = version;
    }

    public void addCompatibility(CompatibilityInfo compat) {
        compatibilities.add(compat);
    }

    public void addImplementation(ImplementationInfo impl) {
        implementations.add(impl);
    }

    public static PluginInfo load(String packageName, PackageManager pm) {
        XmlResourceParser metadataXml = null;
        PluginInfo pluginInfo = null;
        try {
            // The meta-data XML is opened here only to choose the format. It is closed in finally,
            // and parseMetadata opens its own parser.
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            metadataXml = pkgInfo.applicationInfo.loadXmlMetaData(pm, "com.daldato.plugin");
            if (metadataXml == null) {
                // With no meta-data entry, the plugin is expected to describe itself in a
                // plugin.xml asset.
                pluginInfo = loadFromAssets(packageName, pm);
            } else {
                pluginInfo = loadFromMetadata(packageName, pm);
            }
        } catch(Exception e) {
            // Any exception, including an unknown package, leaves the result null.
            if (ExtensionManager.debug) e.printStackTrace();
        } finally {
            if (metadataXml != null) metadataXml.close();
        }

        return pluginInfo;
    }

    private static PluginInfo loadFromMetadata(String packageName, PackageManager pm) {
        PluginInfo pluginInfo = null;

        try {
            pluginInfo = PluginInfo.parseMetadata(packageName, pm);
        } catch (Exception e) {
            // This trace is printed whether or not debug is on. The result is null on any parse
            // failure, such as a missing or non-numeric version attribute.
            e.printStackTrace();
        }

        return pluginInfo;
    }

    public static PluginInfo loadFromAssets(String packageName, PackageManager pm) {
        if (ExtensionManager.debug) Log.v("DXExtLib.PluginInfo", "loading plugin info from assert for " + packageName);

        PluginInfo pluginInfo = null;
        // Fields are filled on a scratch object that is returned only when the asset parse
        // succeeds, so a plugin.xml that fails to parse yields null rather than a half-filled
        // object.
        PluginInfo tmp = new PluginInfo();
        tmp.packageName = packageName;

        try {
            PluginParser parser = new PluginParser();
            if (parser.parseFromPackage(packageName, pm)) {
                PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                // Label and description come from the package's manifest; the version and both
                // lists come from plugin.xml.
                tmp.label = pkgInfo.applicationInfo.loadLabel(pm);
                tmp.description = pkgInfo.applicationInfo.loadDescription(pm);
                tmp.version = parser.getVersion();
                tmp.implementations.addAll(parser.getImplementations());
                tmp.compatibilities.addAll(parser.getCompatibilities());
                pluginInfo = tmp;
            }
        } catch (Exception e) {
            if (ExtensionManager.debug) e.printStackTrace();
        }

        return pluginInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<ImplementationInfo> getImplementations() {
        return implementations;
    }

    public List<CompatibilityInfo> getCompatibilities() {
        return compatibilities;
    }

    private void buildImplementationCache() {
        if (implementations != null) {
            implementationCache = new HashMap<String, ImplementationInfo>();
            Iterator<ImplementationInfo> iter = implementations.iterator();
            while (iter.hasNext()) {
                ImplementationInfo iimplementation = iter.next();
                // Keyed by extension class name. If two implementations name the same extension,
                // the later one in the list wins.
                implementationCache.put(iimplementation.getExtension(), iimplementation);
            }
        }
    }

    public boolean supports(ExtensionInfo extension) {
        // The cache is built on the first call and reused on every later call.
        if (implementationCache == null) buildImplementationCache();

        ImplementationInfo implementation = implementationCache.get(extension.getClassName());
        // An extension with no entry is unsupported. Example: an entry for com.x.Ext with range
        // 2..4 supports com.x.Ext version 3 but not version 5.
        return implementation == null ? false : implementation.getVersionRange().contains(extension.getVersion());
    }

    public boolean isCompatibleWithDevice() {
        // Returns true as soon as one profile matches, so a plugin that declares no profiles is
        // never compatible.
        Iterator<CompatibilityInfo> iter = compatibilities.iterator();
        while (iter.hasNext()) {
            CompatibilityInfo info = iter.next();
            if (info.isCompatible()) return true;
        }

        return false;
    }

    /**
     * Walks the meta-data document with a pull parser. A plugin tag creates the result and sets
     * its version, and every later implements or compatible-with tag adds an entry to it, all read
     * from attributes. Nesting is not checked: only tag names matter, and end tags and text are
     * ignored.
     */
    public static PluginInfo parseMetadata(String packageName, PackageManager pm) throws Exception {
        PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        XmlResourceParser xml = pkgInfo.applicationInfo.loadXmlMetaData(pm, "com.daldato.plugin");

        PluginInfo pluginInfo = null;

        ImplementationInfo implementationInfo = null;
        CompatibilityInfo compatInfo = null;

        Map<String, String> attributes = null;

        int eventType = xml.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xml.getName();
            switch (eventType) {
            case XmlPullParser.START_TAG:
                // Tag names are compared without regard to case.
                if (name.equalsIgnoreCase("plugin")) {
                    pluginInfo = new PluginInfo();
                    pluginInfo.packageName = packageName;

                    attributes = readAttributes(xml);
                    // The version attribute is required: a missing or non-numeric value makes
                    // parseInt throw, which fails the whole parse.
                    pluginInfo.version = Integer.parseInt(attributes.get("version"));
                    pluginInfo.label = pkgInfo.applicationInfo.loadLabel(pm);
                    pluginInfo.description = pkgInfo.applicationInfo.loadDescription(pm);
                } else if (name.equalsIgnoreCase("implements")) {
                    implementationInfo = new ImplementationInfo();

                    attributes = readAttributes(xml);
                    implementationInfo.setImplementation(attributes.get("implementation"));
                    implementationInfo.setExtension(attributes.get("extension"));
                    // Max is set before min. Because each setter rebuilds the range from both
                    // fields, the final range comes out the same either way.
                    implementationInfo.setMaxVersion(Integer.parseInt(attributes.get("maxVersion")));
                    implementationInfo.setMinVersion(Integer.parseInt(attributes.get("minVersion")));
                    // Entries attach to the plugin created by the latest plugin tag, so the plugin
                    // tag must come before them.
                    pluginInfo.implementations.add(implementationInfo);
                } else if (name.equalsIgnoreCase("compatible-with")) {
                    compatInfo = new CompatibilityInfo();

                    attributes = readAttributes(xml);
                    compatInfo.setManufacturerPattern(attributes.get("manufacturer"));
                    compatInfo.setModelPattern(attributes.get("model"));
                    // minSdkVersion must parse as an integer, or the whole parse fails.
                    compatInfo.setMinSdkVersion(Integer.parseInt(attributes.get("minSdkVersion")));

                    pluginInfo.getCompatibilities().add(compatInfo);
                }
                break;

            case XmlPullParser.TEXT:
                break;

            case XmlPullParser.END_TAG:
                break;
            }

            // The loop ends at END_DOCUMENT and returns null if no plugin tag was seen.
            eventType = xml.next();
        }

        return pluginInfo;
    }

    private static Map<String, String> readAttributes(XmlResourceParser xml) throws Exception {
        int count = xml.getAttributeCount();
        // getAttributeCount returns -1 when the parser is not on a start tag; both callers reach
        // this only from START_TAG.
        if (count == -1) throw new Exception("Required entity attributes missing");

        // Names and values are logged at error level on every call, whatever the debug flag.
        Log.e("DXExtLib.PluginInfo", "Attributes for [" + xml.getName() + "]");

        Map<String, String> attributes = new HashMap<String, String>(count);
        for(int a = 0; a < count; a++) {
            Log.e("DXExtLib.PluginInfo", "\t[" + xml.getAttributeName(a) + "]=[" + xml.getAttributeValue(a) + "]");
            // A repeated attribute name keeps its last value.
            attributes.put(xml.getAttributeName(a), xml.getAttributeValue(a));
        }

        return attributes;
    }

    @Override
    public String toString() {
        return "PluginInfo{" +
                "mPackageName='" + packageName + '\'' +
                ", mLabel=" + label +
                ", mDescription=" + description +
                ", mVersion=" + version +
                ", mImplementations=" + implementations +
                ", mCompatibilities=" + compatibilities +
                ", mCache=" + implementationCache +
                '}';
    }
}
