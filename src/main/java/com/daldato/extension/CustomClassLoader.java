/*
 * Copies a plugin package's dex asset into this app's private "dex" directory and loads classes
 * from that copy with a DexClassLoader. The constructor does all of the copying. It rejects
 * plugins whose signature differs from the host app's, opens the plugin's dex and info assets, and
 * decides whether the existing copies must be replaced, using the version that PluginParser reads
 * from the info file. loadClass2 then loads from whatever copy is on disk. loadFromAssets first
 * overwrites that copy with one bundled in the host's own assets, then loads.
 */
package com.daldato.extension;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CustomClassLoader {
    private Context context;

    private Context pluginContext;

    private String dexAssetName;

    private String pluginPackage;

    private File dexFile;

    private File infoFile;

    public CustomClassLoader(Context context, String pluginPackage, String dexAssetName, String infoAssetName)
            throws PackageManager.NameNotFoundException, IOException {
        super();

        this.context = context;
        // Any result other than SIGNATURE_MATCH, including an unknown package, is rejected before
        // any file is touched. It uses the same exception type as a missing package.
        if (context.getPackageManager().checkSignatures(context.getPackageName(), pluginPackage)
                != PackageManager.SIGNATURE_MATCH) {
            throw new PackageManager.NameNotFoundException("plugin package signature does not match: " + pluginPackage);
        }
        pluginContext = context.createPackageContext(pluginPackage, 0);

        this.dexAssetName = dexAssetName;
        this.pluginPackage = pluginPackage;

        // the plugin files are copied to internal storage, where the dex class loader reads them
        dexFile = new File(this.context.getDir("dex", Context.MODE_PRIVATE), pluginPackage + "." + dexAssetName);
        // Both copies sit in the same private directory and carry the plugin package name as a
        // prefix, so same-named assets from different plugins do not overwrite each other.
        infoFile = new File(this.context.getDir("dex", Context.MODE_PRIVATE), pluginPackage + "." + infoAssetName);

        // A missing dex asset throws out of the constructor; a missing info asset only leaves info
        // null.
        InputStream dex = pluginContext.getAssets().open(dexAssetName);
        InputStream info = null;
        try {
            info = pluginContext.getAssets().open(infoAssetName);
        } catch (FileNotFoundException e) {
            if (ExtensionManager.debug) e.printStackTrace();
        }

        // Without an info file there is no version to compare, so the dex is copied again every
        // time and no info copy is written.
        if (info == null) {
            copyStream(dex, dexFile);
        } else {
            // In debug mode both files are copied on every construction, skipping the version
            // check.
            if (ExtensionManager.debug) {
                copyPluginFiles(dex, dexAssetName, info, infoAssetName);
            } else {
                if (dexFile.exists() && infoFile.exists()) {
                    PluginParser old = new PluginParser();
                    old.parse(new FileInputStream(infoFile));

                    PluginParser current = new PluginParser();
                    info.mark(0);
                    current.parse(info);
                    info.reset();

                    // The copies are replaced only when the bundled info version differs from the
                    // one saved with the last copy. An equal version keeps the existing dex and
                    // just closes the asset streams. Example: saved version 3 and asset version 4
                    // differ, so both files are copied again.
                    if (current.getVersion() != old.getVersion()) {
                        copyPluginFiles(dex, dexAssetName, info, infoAssetName);
                    } else {
                        if (dex != null) dex.close();
                        if (info != null) info.close();
                    }
                } else {
                    // If either earlier copy is missing, both are written fresh.
                    copyPluginFiles(dex, dexAssetName, info, infoAssetName);
                }
            }
        }
    }

    private void copyPluginFiles(InputStream dex, String dexAssetName, InputStream info, String infoAssetName)
            throws IOException {
        if (ExtensionManager.debug) Log.v("DXExtLib.CustomClassLoader", "copying " + dexAssetName + " to " + dexFile.getAbsolutePath());
        copyStream(dex, dexFile);

        if (ExtensionManager.debug) Log.v("DXExtLib.CustomClassLoader", "copying " + infoAssetName + " to " + infoFile.getAbsolutePath());
        copyStream(info, infoFile);
    }

    /**
     * Copies in 8192-byte chunks until read yields no more bytes, overwriting any existing output
     * file. It then closes both the given input stream and the file, so callers must not reuse the
     * stream afterwards.
     */
    private void copyStream(InputStream input, File output) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            in = new BufferedInputStream(input);
            out = new BufferedOutputStream(new FileOutputStream(output));

            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    public Class<?> loadClass2(String className) throws ClassNotFoundException {
        File optimizedDexOutputPath = context.getDir("dex_opt", Context.MODE_PRIVATE);
        if (ExtensionManager.debug) Log.v("DXExtLib.CustomClassLoader", "loading class " + className + " from " + dexFile.getAbsolutePath() + " using opt path " + optimizedDexOutputPath.getAbsolutePath());
        // A new DexClassLoader is built on every call, with the host app's class loader as parent
        // and "dex_opt" as the optimized output directory, so each call reads the dex copy
        // currently on disk.
        DexClassLoader cl = new DexClassLoader(dexFile.getAbsolutePath(), optimizedDexOutputPath.getAbsolutePath(), null, context.getClassLoader());
        return cl.loadClass(className);
    }

    Class<?> loadFromAssets(String className) {
        try {
            // This path names an asset inside the host app, not the plugin:
            // plugin_dex/<pluginPackage>.<dexAssetName>. Copying it replaces the dex file the
            // constructor prepared.
            String dex = "plugin_dex" + File.separator + pluginPackage + "." + dexAssetName;
            InputStream is = context.getAssets().open(dex);
            if (ExtensionManager.debug) Log.v("DXExtLib.CustomClassLoader", "copying " + dex + " to " + dexFile.getAbsolutePath());
            copyStream(is, dexFile);
            return loadClass2(className);
        } catch (Exception e) {
            // Any failure, from a missing asset to a missing class, is swallowed, and the method
            // returns null.
            if (ExtensionManager.debug) e.printStackTrace();
        }

        return null;
    }
}
