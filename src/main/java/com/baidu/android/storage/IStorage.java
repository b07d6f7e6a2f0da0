/*
 * The file operations the app's storage code uses, all on paths relative to one named folder.
 */
package com.baidu.android.storage;

import java.io.File;
import java.io.IOException;

/**
 * A named folder of the app's files, on external storage when it is mounted, otherwise in the
 * app's internal files.
 */
public interface IStorage {

    /** The file at the relative path; with create, its parent folders and the file are made. */
    File getFile(String path, boolean create) throws IOException;

    /** The folder on external storage, or null when that is not mounted. */
    File getPrimaryDirectory();

    /** The folder in the app's internal files. */
    File getSecondaryDirectory();

    boolean exists(String path);

    String readString(String path) throws IOException;

    /**
     * With append false the file's old content is replaced; with true the text is added at its
     * end.
     */
    void writeString(String path, String text, boolean append) throws IOException;
}
