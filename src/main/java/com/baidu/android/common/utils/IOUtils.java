/*
 * Stream helpers used by the storage code. readText drains a stream into memory through copyStream
 * and then decodes it. closeQuietly is the only helper that closes anything, and it lets no close
 * failure escape.
 */
package com.baidu.android.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOUtils {

    /** Closes the closeable (a stream, reader or cursor), ignoring null and errors. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any Exception is swallowed, runtime ones included, so a failing close in a
                // finally block never replaces the exception already on its way out.
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /** Copies all bytes of in to out and returns their count. Neither stream is closed. */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        out.flush();
        return count;
    }

    /** Reads the stream to its end as UTF-8 text. The stream is not closed. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        // The bytes are decoded once at the end, not per 8 KB read, so a multi-byte UTF-8
        // character split across two reads still decodes intact.
        return out.toString("UTF-8");
    }
}
