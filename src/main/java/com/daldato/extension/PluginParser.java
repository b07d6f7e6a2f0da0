/*
 * Reads the element-based plugin.xml format, in which the version and each implements and
 * compatible-with block carry their values as child elements rather than attributes. Results pile
 * up in the parser's own lists and version field, which callers read through the getters after
 * parse returns true. CustomClassLoader uses it to compare saved and bundled info versions, and
 * PluginInfo.loadFromAssets uses it to fill a plugin description.
 */
package com.daldato.extension;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PluginParser {
    /**
     * The lists are never cleared, so parsing twice with one instance appends the entries of both
     * documents.
     */
    private List<ImplementationInfo> implementations = new ArrayList<ImplementationInfo>();
    private List<CompatibilityInfo> compatibilities = new ArrayList<CompatibilityInfo>();

    private int version;

    public boolean parseFromPackage(String pluginPackage, PackageManager pm) {
        boolean success = false;
        InputStream is = null;
        try {
            // The asset is read from the plugin package's own resources, not the caller's. A
            // missing package or asset returns false.
            Resources r = pm.getResourcesForApplication(pluginPackage);
            AssetManager a = r.getAssets();

            is = a.open("plugin.xml");

            success = parse(is);
        } catch (Exception e) {
            if (ExtensionManager.debug) e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                if (ExtensionManager.debug) e.printStackTrace();
            }
        }

        return success;
    }

    public boolean parse(InputStream is) {
        boolean success = false;
        try {
            // success is set up front and cleared only by an exception, so a well-formed document
            // with none of the known tags still returns true.
            success = true;

            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(is, "UTF-8");

            // Placeholder objects give a child element outside any block somewhere to go. Such a
            // value is kept only if a matching block end tag follows.
            ImplementationInfo implementationInfo = new ImplementationInfo();
            CompatibilityInfo compatInfo = new CompatibilityInfo();

            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, but it is used only in the tag
                // cases.
                String name = xml.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("version")) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, which the xml.next() below then steps past. Non-numeric text
                            // throws and fails the whole parse.
                            version = Integer.parseInt(xml.nextText());
                        } else if (name.equalsIgnoreCase("implements")) {
                            // Each block start replaces the current object, so child elements fill
                            // the block they sit in.
                            implementationInfo = new ImplementationInfo();
                        } else if (name.equalsIgnoreCase("extension")) {
                            implementationInfo.setExtension(xml.nextText());
                        } else if (name.equalsIgnoreCase("implementation")) {
                            implementationInfo.setImplementation(xml.nextText());
                        } else if (name.equalsIgnoreCase("maxVersion")) {
                            implementationInfo.setMaxVersion(Integer.parseInt(xml.nextText()));
                        } else if (name.equalsIgnoreCase("minVersion")) {
                            implementationInfo.setMinVersion(Integer.parseInt(xml.nextText()));
                        } else if (name.equalsIgnoreCase("compatible-with")) {
                            compatInfo = new CompatibilityInfo();
                        } else if (name.equalsIgnoreCase("manufacturer")) {
                            compatInfo.setManufacturerPattern(xml.nextText());
                        } else if (name.equalsIgnoreCase("minSdkVersion")) {
                            compatInfo.setMinSdkVersion(Integer.parseInt(xml.nextText()));
                        } else if (name.equalsIgnoreCase("model")) {
                            compatInfo.setModelPattern(xml.nextText());
                        }
                        break;

                    case XmlPullParser.TEXT:
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("implements")) {
                            // An entry is added only when its block closes. A block cut off by a
                            // parse error is dropped, but entries closed before the error stay in
                            // the lists.
                            implementations.add(implementationInfo);
                        } else if (name.equalsIgnoreCase("compatible-with")) {
                            compatibilities.add(compatInfo);
                        }
                        break;
                }

                eventType = xml.next();
            }
        } catch (Exception e) {
            if (ExtensionManager.debug) e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Returns 0 when the document has no version element; if there are several, the last one wins.
     */
    public int getVersion() {
        return version;
    }

    public List<ImplementationInfo> getImplementations() {
        return implementations;
    }

    public List<CompatibilityInfo> getCompatibilities() {
        return compatibilities;
    }
}
