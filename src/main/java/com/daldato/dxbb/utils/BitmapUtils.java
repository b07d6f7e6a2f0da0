/*
 * Static helpers that work on whole bitmaps or on the file at a path. getRotationDegree feeds
 * rotateBitmap to turn a picture upright. calculateSampleSize takes the bounds from a first decode
 * pass so the real decode can be shrunk. saveBitmap writes the result out, and none of the methods
 * keeps any state.
 */
package com.daldato.dxbb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the keypad skin editor: orientation from EXIF, rotation, decode sampling and
 * saving as PNG.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Degrees (0, 90, 180 or 270) the picture at path must be turned to stand upright, from its
     * EXIF orientation; 0 when it has none or cannot be read.
     */
    public static int getRotationDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A picture without an orientation tag reads as normal and so gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations (flip and transpose) also land here, so they give 0 and
                // are not turned.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is logged and treated as already upright rather than failing the
            // caller.
            DXbbLog.logException(e);
            return 0;
        }
    }

    /**
     * A new bitmap holding source turned clockwise by degree; source itself is left as it is.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The last argument asks for filtering, which smooths the result; for angles that are not
        // multiples of 90 the new bitmap is larger than source.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * inSampleSize for a decode of the bounds in options (from an inJustDecodeBounds pass): a
     * power of two that keeps the shorter side at least minSideLength and the pixel count at most
     * maxNumOfPixels. -1 leaves the limit out. Example: 4000x3000 with maxNumOfPixels 864000
     * gives 4 (1000x750).
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Smallest factor that brings the pixel count under the limit: the square root of the area
        // ratio, rounded up.
        int lowerBound = (maxNumOfPixels == -1) ? 1
                : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // Largest factor that keeps both sides at or above minSideLength; 128 stands in when there
        // is no side limit.
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        // When the two limits clash, the pixel limit wins, so memory stays bounded even if the
        // short side drops below minSideLength.
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        int sampleSize = 1;
        // Rounds initialSize up to the next power of two; for example, 6 becomes 8.
        while (sampleSize < initialSize) {
            sampleSize <<= 1;
        }
        // Steps back one power of two when rounding up overshot the side limit and the pixel limit
        // still holds. Example: 4000x3000, minSideLength 500, no pixel limit gives lowerBound 1,
        // upperBound min(8, 6) = 6, initialSize 6, then 8, halved to 4 (1000x750).
        if (sampleSize > upperBound && (sampleSize >> 1) >= lowerBound) {
            sampleSize >>= 1;
        }
        return sampleSize;
    }

    /**
     * Writes bitmap to path as PNG, making the folder when needed. False when bitmap is null or
     * the file cannot be written.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // The result of mkdirs is not checked; if the folder is still missing, the stream below
        // fails with an IOException and the method returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            DXbbLog.logException(e);
            return false;
        } finally {
            // Runs on every path, including when compress throws, so the file handle is never left
            // open.
            IOUtils.closeQuietly(out);
        }
    }
}
