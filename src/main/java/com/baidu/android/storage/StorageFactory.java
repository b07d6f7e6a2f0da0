/*
 * Implements IStorage with a private class that resolves each relative path against a root folder
 * chosen again on every call. The root is the external folder while storage is mounted and
 * getExternalFilesDir answers, otherwise the internal one. Each stream is opened and closed within
 * one call using UTF-8, so an instance holds no open files.
 */
package com.baidu.android.storage;

import android.content.Context;

import com.baidu.android.common.utils.IOUtils;
import com.baidu.android.common.utils.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Gives the {@link IStorage} of a name: the folder "name" under the app's external files when
 * external storage is mounted, else under its internal files.
 */
public class StorageFactory {

    public static IStorage getStorage(Context context, String name) {
        return new DirStorage(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, name);
    }

    private static class DirStorage implements IStorage {
        private final Context context;
        private final String name;

        DirStorage(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        @Override
        public File getPrimaryDirectory() {
            if (!SystemUtils.isExternalStorageMounted()) {
                return null;
            }
            File base = context.getExternalFilesDir(null);
            return base == null ? null : ensure(new File(base, name));
        }

        @Override
        public File getSecondaryDirectory() {
            return ensure(new File(context.getFilesDir(), name));
        }

        private File root() {
            // Because the root is chosen per call, a file written while external storage was
            // mounted isn't found in the internal folder after the storage is unmounted.
            File dir = getPrimaryDirectory();
            return dir != null ? dir : getSecondaryDirectory();
        }

        private static File ensure(File dir) {
            // The result of mkdirs is not checked; the same File comes back in every case.
            dir.mkdirs();
            return dir;
        }

        @Override
        public File getFile(String path, boolean create) throws IOException {
            File file = new File(root(), path);
            if (create) {
                file.getParentFile().mkdirs();
                // createNewFile leaves an existing file as it is, so create never truncates.
                file.createNewFile();
            }
            return file;
        }

        @Override
        public boolean exists(String path) {
            return new File(root(), path).exists();
        }

        @Override
        public String readString(String path) throws IOException {
            // A missing file throws FileNotFoundException here, before the try, so there is
            // nothing to close.
            FileInputStream in = new FileInputStream(new File(root(), path));
            try {
                return IOUtils.readText(in);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }

        @Override
        public void writeString(String path, String text, boolean append) throws IOException {
            File file = getFile(path, false);
            file.getParentFile().mkdirs();
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            try {
                writer.write(text);
            } finally {
                IOUtils.closeQuietly(writer);
            }
        }
    }
}
