package com.baidu.android.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;

/**
 * 文件相关的工具方法.
 * 
 */
public class FileUtils {
    /**
     * Folder name under the external storage root.
     */
    private static final String DIR_NAME = "DX-Dialer";

    /**
     * 解压zip文件
     * @param zipFile zip文件路径
     * @param outPath 解压文件存放位置
     */
    public static void unzip(String zipFile, String outPath) {
        // Entries that resolve outside outPath are skipped. Missing parent folders of a file
        // entry are created before it is written. Any exception ends
        // extraction and leaves files already written in place.
        ZipInputStream inZip = null;
        try {
            FileInputStream input = new FileInputStream(zipFile);
            inZip = new ZipInputStream(input);
            ZipEntry zipEntry;
            String szName = "";
            File baseDir = new File(outPath + File.separator);

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    // strip the trailing separator of the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPath + File.separator + szName);
                    if (!isInsideDir(baseDir, folder)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(outPath + File.separator + szName);
                    if (!isInsideDir(baseDir, file)) {
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    // get the output stream of the file
                    FileOutputStream out = new FileOutputStream(file);
                    // Reads from ZipInputStream end at the close of the current entry, so only
                    // this entry's bytes are copied.
                    IOUtils.copyStream(inZip, out);
                    // close the output stream
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DXbbLog.logException(e);
        } finally {
            IOUtils.closeQuietly(inZip);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator stops "/out" from
     * matching "/outside/x". The second clause accepts the base directory itself.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        String path = file.getCanonicalPath();
        return path.startsWith(basePath) || (path + File.separator).equals(basePath);
    }

    /**
     * 清空指定目录下的所有文件
     * @param dirPath 指定目录path
     */
    public static void clearDir(String dirPath) {
        // Deletes only direct children. A non-empty subdirectory stays because File.delete fails
        // on it. A missing directory is created one level deep with mkdir.
        if (!TextUtils.isEmpty(dirPath)) {
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    file.delete();
                }
            } else {
                dir.mkdir();
            }
        }
    }

    /**
     * 外部存储已挂载时返回外部存储上的程序目录，否则返回 null。
     * 
     */
    public static String getExternalAppDirIfMounted() {
        // Returns null when external storage is not mounted.
        if (SystemUtils.isExternalStorageMounted()) {
            return FileUtils.joinPath(Environment.getExternalStorageDirectory().getPath(), DIR_NAME);
        } else {
            return null;
        }
    }

    public static String getExternalAppPath(String subPath) {
        // When storage is unmounted the prefix is the text "null", e.g. "null/sub".
        return FileUtils.joinPath(getExternalAppDirIfMounted(), subPath);
    }

    /**
     * 返回程序的 files 目录
     */
    public static String getFilesDirPath(Context ctx) {
        return ctx.getFilesDir().getPath();
    }

    /**
     * 返回程序 files 目录下的路径（XXX/filesPath...）
     */
    public static String getFilesPath(Context ctx, String filesPath) {
        return joinPath(getFilesDirPath(ctx), filesPath);
    }

    /**
     * Get text content from the asset file.
     */
    public static String readAssetText(Context ctx, String asset) {
        String text = null;
        InputStream is = null;
        try {
            is = ctx.getAssets().open(asset);
            if (is == null)
                return null;
            text = IOUtils.readText(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        // Null when the asset cannot be opened or read.
        return text;
    }

    /**
     * Delete a file if existed.
     * 
     */
    public static void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * dest is created or truncated, and its parent directory must already exist.
     */
    public static void copyFile(String src, String dest) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(src));
        OutputStream os = new BufferedOutputStream(new FileOutputStream(dest));
        IOUtils.copyStream(is, os);
        IOUtils.closeQuietly(is);
        IOUtils.closeQuietly(os);
    }

    /**
     * 读取asset下以特定前缀开头的文件内容
     * 
     * @param ctx Application context
     * @param assetFilter 文件名前缀
     * @return 文件内容
     */
    public static String readAssetByPrefix(Context ctx, String assetFilter) {
        String text = null;

        // Picks the first root asset whose name starts with the prefix. The listing order decides
        // between several matches.
        InputStream is = openAssetByPrefix(ctx, assetFilter);
        if (is == null) {
            IOUtils.closeQuietly(is);
        } else {
            try {
                text = IOUtils.readText(is);
            } catch (Exception e) {
                DXbbLog.logException(e);
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
        return text;
    }

    /**
     * Get the path of the external app.
     */
    public static String getExternalAppDir() {
        // Unlike getExternalAppDirIfMounted(), this does not check the mount state.
        return FileUtils.joinPath(Environment.getExternalStorageDirectory().getPath(), DIR_NAME);
    }

    /**
     * Get the or create the file within the sub directory.
     * 
     * @param subDir the sub directory.
     * @param filename the file name.
     * @return the file full path.
     */
    public static String getOrCreateSubDir(String subDir, String filename) {
        // Creates missing parent directories. Only the path of filename is returned and the file
        // itself is not created.
        File subPkgDir = new File(getExternalAppDir(), subDir);
        if (!subPkgDir.exists()) {
            subPkgDir.mkdirs();
        }
        return new File(subPkgDir, filename).getPath();
    }

    /**
     * Get the app files directory.
     */
    public static String getAppFilesDir(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * Open the asset file by prefix.
     * 
     * @param ctx the application context.
     * @param assetPrefix the asset file prefix.
     * @return InputStream the input stream of the file.
     */
    public static InputStream openAssetByPrefix(Context ctx, String assetPrefix) {
        InputStream is = null;
        try {
            // Only the top level of assets ("") is searched. An IOException yields null.
            String[] fileList = ctx.getAssets().list("");
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].startsWith(assetPrefix)) {
                    is = ctx.getAssets().open(fileList[i]);
                    return is;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Open the file by prefix.
     * 
     * @param ctx the application context.
     * @param filePrefix the file prefix.
     * @return the input stream of the file.
     */
    public static InputStream openFileByPrefix(Context ctx, String filePrefix) {
        InputStream is = null;
        try {
            // A missing files directory is created. The first name starting with the prefix is
            // opened with openFileInput.
            File dirFile = new File(getAppFilesDir(ctx));
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                dirFile.mkdirs();
            }
            String[] fileList = dirFile.list();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].startsWith(filePrefix)) {
                    is = ctx.openFileInput(fileList[i]);
                    return is;
                }
            }
        } catch (IOException e) {
            DXbbLog.logException(e);
        }
        return null;
    }

    /**
     * Get text content from the file.
     * 
     * @param fileName file name
     * @return content of the file
     */
    public static String readFileText(String fileName) {
        return readFileText(new File(fileName));
    }

    /**
     * Get text content from the file.
     * 
     * @param file the file
     * @return content of the file
     */
    public static String readFileText(File file) {
        String text = null;
        InputStream is = null;
        try {
            // A missing file returns null. A read failure is logged and also returns null.
            if (!file.exists()) {
                return null;
            }
            is = new FileInputStream(file);
            text = IOUtils.readText(is);
        } catch (IOException e) {
            DXbbLog.logException(e);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return text;
    }

    /**
     * Join the path and the file name with the separator.
     */
    public static String joinPath(String path, String file) {
        // No normalization is done, e.g. joinPath("a/", "b") gives "a//b".
        return path + File.separator + file;
    }

    /**
     * Get json from the asset file.
     * 
     * @param ctx application context.
     * @param asset asset file name.
     * @return json array.
     */
    public static JSONArray readAssetJson(Context ctx, String asset) {
        String json = readAssetText(ctx, asset);
        // Null when the asset cannot be read.
        return json == null ? null : JSONUtils.parseJsonArray(json);
    }

    /**
     * Get the size of the dir (including sub dirs).
     * 
     * @param dir Directory
     * @return size
     */
    public static long directorySize(File dir) {
        // A non-directory returns its own length. Nested directories add only the sizes of the
        // files they contain.
        long size = 0;
        if (!dir.isDirectory()) {
            size = dir.length();
        } else {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                } else {
                    size += directorySize(file);
                }
            }
        }
        return size;
    }

    /**
     * 保存内容到文件里
     * 
     * @param filePath 要保存的文件地址
     * @param content 要保存的内容，如果为null，那么文件内容会为空
     */
    public static void writeFile(String filePath, String content) {
        // Null content writes an empty file, which truncates any existing content.
        if (content == null) {
            content = "";
        }
        File f = new File(filePath);
        File p = f.getParentFile();
        // Missing parent directories are created before writing.
        if (!p.exists()) {
            p.mkdirs();
        }

        FileWriter writer = null;
        try {
            // FileWriter truncates the file and uses the platform default charset. Errors are only
            // printed and the caller gets no signal.
            writer = new FileWriter(new File(filePath));
            writer.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }
}
