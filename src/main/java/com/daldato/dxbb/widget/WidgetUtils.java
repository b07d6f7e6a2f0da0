/*
 * Helpers for home-screen widget images and contact photos: pictures from the camera, the gallery
 * or a crop step are shrunk, masked to a rounded shape and saved as PNG files under a fixed folder
 * on external storage, or written as the photo of a contact through the contacts provider.
 * createRoundedBitmap does the shaping and is called from writeBitmapToFile, which the save
 * methods use. The setContactPhoto methods decode a bitmap and hand it to
 * setContactPhotoFromBitmap, which reads the existing photo id to choose between insert and
 * update. Other helpers build the camera, pick and crop intents, store call-log contact ids in
 * widget preferences and map avatar names to drawables.
 */
package com.daldato.dxbb.widget;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.IOUtils;
import com.baidu.android.common.utils.SystemUtils;
import com.daldato.dxbb.R;
import com.daldato.dxbb.utils.DbUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class WidgetUtils {
    private static final String TAG = "WidgetUtils";

    /**
     * Folder under the external storage root; WIDGET_DIR_NAME is nested inside it, giving the
     * folder that every widget image path resolves to.
     */
    private static final String APP_DIR_NAME = "DX-Dialer";

    private static final String WIDGET_DIR_NAME = "Widget";

    /**
     * Recycles the source, so callers must not use it afterwards; returns null for a null source.
     * The result is a new ARGB bitmap.
     */
    public static Bitmap createRoundedBitmap(final Bitmap source) {
        Bitmap bitmap = null;

        if (source != null) {
            // restrict max width to 150px
            int maxWidth = 150;
            int destImageWidth = Math.min(source.getWidth(), maxWidth);
            // Height keeps the aspect ratio, using integer math: a 600x400 source gives 150x100,
            // and a 100x80 source stays 100x80.
            int destImageHeight = source.getHeight() * destImageWidth / source.getWidth();

            bitmap = Bitmap.createBitmap(destImageWidth, destImageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Half the width, so a square image becomes a circle: 600x600 shrinks to 150x150 with
            // radius 75.
            final int radius = destImageWidth / 2;

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, destImageWidth, destImageHeight);
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            // SRC_IN keeps the source pixels only where the rounded shape was painted; the grey
            // color only serves as the mask and never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, null, rect, paint);
            source.recycle();
        }

        return bitmap;
    }

    /**
     * Reads the image at the file path, rounds it and writes the PNG back over the same file.
     */
    public static void roundAndSaveFile(Uri fileUri) {
        if (!SystemUtils.isExternalStorageMounted()) {
            return;
        }
        String filePath = fileUri.getPath();

        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        writeBitmapToFile(bmp, filePath);
    }

    /**
     * The bitmap is rounded on the way out, like any other input to writeBitmapToFile.
     */
    public static void saveRoundedBitmap(final Bitmap source, Uri fileUri) {
        if (!SystemUtils.isExternalStorageMounted()) {
            return;
        }
        String filePath = fileUri.getPath();

        writeBitmapToFile(source, filePath);
    }

    /**
     * Creates the file if needed, overwrites it with the rounded PNG and then recycles both the
     * source and the rounded copy. Any exception is printed and swallowed, so callers get no
     * signal of failure.
     */
    static void writeBitmapToFile(final Bitmap source, String filePath) {
        if (source != null) {
            try {
                File nf = new File(filePath);
                if (!nf.exists()) {
                    nf.createNewFile();
                }

                Bitmap bitmap = createRoundedBitmap(source);
                FileOutputStream fos = new FileOutputStream(nf);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                fos.close();
                bos.close();

                source.recycle();
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when the query yields no cursor, no row or throws; otherwise the PHOTO_ID column
     * of the contact's row.
     */
    public static long getContactPhotoId(Context context, long contactId) {
        long photoId = -1L;
        String selection = Contacts._ID + " = " + contactId;
        String[] projection = new String[] {
            Contacts.PHOTO_ID
        };

        try {
            Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, projection,
                    selection, null, null);
            if (cursor == null) {
                photoId = -1L;
            } else if (cursor.moveToFirst()) {
                photoId = cursor.getLong(0);
                cursor.close();
            } else {
                photoId = -1L;
                cursor.close();
            }
        } catch (Exception e) {
            DXbbLog.logDebugWithThrowable(TAG, e.toString(), e);
        }
        return photoId;
    }

    public static void setContactPhotoFromUri(Context context, long contactId, Uri fileUri) {
        if (!SystemUtils.isExternalStorageMounted() || (contactId < 0)) {
            return;
        }

        String filePath = fileUri.getPath();
        File file = new File(filePath);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            setContactPhotoFromBitmap(context, contactId, bitmap);
        }
    }

    public static void setContactPhotoFromResource(Context context, long contactId, int resId) {
        if (!SystemUtils.isExternalStorageMounted() || (contactId < 0)) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        setContactPhotoFromBitmap(context, contactId, bitmap);
    }

    /**
     * Only the first raw contact found for the contact receives the photo. The bitmap is not
     * recycled here.
     */
    static void setContactPhotoFromBitmap(Context context, long contactId, final Bitmap bitmap) {
        if (bitmap != null) {
            try {
                byte[] bytes = bitmapToPngBytes(bitmap);
                long rawContentId = -1L;
                ContentResolver resolver = context.getContentResolver();

                String[] projection = new String[] {
                    RawContacts._ID
                };
                String selection = RawContacts.CONTACT_ID + " = " + contactId;
                Cursor cursor = resolver.query(RawContacts.CONTENT_URI, projection, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    rawContentId = cursor.getLong(0);
                }
                IOUtils.closeQuietly(cursor);

                // If the contact has no raw contact, nothing is written.
                if (rawContentId >= 0) {
                    long photoId = getContactPhotoId(context, contactId);
                    ContentValues values = new ContentValues();
                    values.put(android.provider.ContactsContract.Data.MIMETYPE,
                            Photo.CONTENT_ITEM_TYPE);
                    values.put(Photo.RAW_CONTACT_ID, rawContentId);
                    values.put(Photo.PHOTO, bytes);

                    // An insert adds a new photo data row only when the id read is 0; any other
                    // value, including -1 from a failed lookup, leads to an update of the data row
                    // whose _ID equals that value.
                    if (photoId == 0) {
                        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                    } else {
                        resolver.update(ContactsContract.Data.CONTENT_URI, values, Data._ID + " = "
                                + photoId, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static byte[] bitmapToPngBytes(final Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            // Sized to the uncompressed ARGB_8888 pixel count, so the buffer should rarely need to
            // grow: 150x150 gives 90,000 bytes.
            int initalSize = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(initalSize);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();

                bytes = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }

    /**
     * Returns null while external storage is not mounted. Resolving the folder creates it as a
     * side effect, so the URI's parent always exists, though the file itself may not.
     */
    public static Uri getWidgetImageUri(String filename) {
        if (!SystemUtils.isExternalStorageMounted()) {
            return null;
        }

        File dir = getWidgetDir();

        return Uri.fromFile(new File(dir.getPath(), filename));
    }

    public static Bitmap loadWidgetImage(String filename) {
        if (!SystemUtils.isExternalStorageMounted()) {
            return null;
        }

        Uri imageUri = getWidgetImageUri(filename);
        // Null when the file is missing or cannot be decoded.
        Bitmap out = BitmapFactory.decodeFile(imageUri.getPath());
        return out;
    }

    /**
     * mkdirs failure is not checked; the File is returned either way.
     */
    static File getAppDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator
                + APP_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File getWidgetDir() {
        File dir = new File(getAppDir(), WIDGET_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean widgetImageExists(String filename) {
        if (!SystemUtils.isExternalStorageMounted()) {
            return false;
        }

        File file = new File(getWidgetImageUri(filename).getPath());
        return file.exists();
    }

    // Prefers the "uri" extra, then the intent data, then the given default
    static Uri getUriFromIntent(Intent data, Uri defaultUri) {
        Uri uri = null;
        try {
            // A non-Uri "uri" extra makes the cast throw; the catch below then leaves uri as found
            // so far, possibly null.
            uri = ((data == null) ? defaultUri : ((data.getExtras() != null) ? (Uri)data.getExtras()
                    .get("uri") : null));
            uri = (uri == null ? data.getData() : uri);
            uri = (uri == null ? defaultUri : uri);
        } catch (Exception e) {
            e.getMessage();
        }

        return uri;
    }

    public static Intent createCameraIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo to this URI instead of returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("needuri", true);
        return intent;
    }

    public static Intent createPickImageIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    public static Intent createCropIntent(Uri defaultUri, Intent data, int aspectX, int aspectY,
            int outputX, int outputY) {

        // The image is read from the extra, data or default URI of the previous result, and
        // written back to defaultUri; with return-data false the result arrives through that file
        // rather than in the returned intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri srcUri = getUriFromIntent(data, defaultUri);
        intent.setDataAndType(srcUri, "image/*");

        intent.putExtra("crop", false);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, defaultUri);
        intent.putExtra("return-data", false);
        return intent;
    }

    /**
     * Compares year and month in the default time zone, using the deprecated Date getters.
     */
    public static boolean isSameMonth(long now) {
        Date date1 = new Date(now);
        Date date2 = new Date(System.currentTimeMillis());
        if (date2.getYear() == date1.getYear() && date2.getMonth() == date1.getMonth()) {
            return true;
        }
        return false;
    }

    public static long getLibAgeDays() {
        long libAgeDays = 0;
        File dbFile = new File("/data/data/com.daldato.dxbb/lib/libmatchcorev2.so");
        if (dbFile.exists()) {
            Date libDate = new Date(dbFile.lastModified());
            // Absolute difference in whole days, truncated by integer division: a file modified 36
            // hours ago, or 36 hours in the future, gives 1.
            libAgeDays = (Math.abs((new Date(System.currentTimeMillis()).getTime() - libDate
                    .getTime()) / (1000 * 60 * 60 * 24)));
        }
        return libAgeDays;
    }

    /**
     * Writes the first five ids, or the first ten when prefKeys holds more than five keys, so such
     * an array needs ten entries. Keys beyond the list size are left untouched: with three ids and
     * ten keys, keys 3 to 9 keep their earlier values.
     */
    public static void saveContactIdsToPrefs(Context context, String[] prefKeys,
            int callLogWidgetType) {
        final ArrayList<Long> contactIds = DbUtils.getContactIds(context, callLogWidgetType);
        final int size = (contactIds == null) ? 0 : contactIds.size();
        if (size > 0) {
            WidgetPreferences.putLongPref(prefKeys[0], contactIds.get(0));
        }
        if (size > 1) {
            WidgetPreferences.putLongPref(prefKeys[1], contactIds.get(1));
        }
        if (size > 2) {
            WidgetPreferences.putLongPref(prefKeys[2], contactIds.get(2));
        }
        if (size > 3) {
            WidgetPreferences.putLongPref(prefKeys[3], contactIds.get(3));
        }
        if (size > 4) {
            WidgetPreferences.putLongPref(prefKeys[4], contactIds.get(4));
        }
        if (prefKeys.length > 5) {
            if (size > 5) {
                WidgetPreferences.putLongPref(prefKeys[5], contactIds.get(5));
            }
            if (size > 6) {
                WidgetPreferences.putLongPref(prefKeys[6], contactIds.get(6));
            }
            if (size > 7) {
                WidgetPreferences.putLongPref(prefKeys[7], contactIds.get(7));
            }
            if (size > 8) {
                WidgetPreferences.putLongPref(prefKeys[8], contactIds.get(8));
            }
            if (size > 9) {
                WidgetPreferences.putLongPref(prefKeys[9], contactIds.get(9));
            }
        }
    }

    /**
     * The key is looked up as a phone number; null or empty gives -1 without a query.
     */
    public static long getContactIdByKey(Context context, String key) {
        long id = -1;
        if (!TextUtils.isEmpty(key)) {
            id = DbUtils.getContactIdByNumber(context, key);
        }
        return id;
    }

    /**
     * Null and unrecognized names fall back to avatar 1; the 4x4 names map to the same drawables
     * as the plain ones for 1 to 5 and add 6 to 9.
     */
    public static int getDefaultAvatarRes(String pic) {
        int id = R.drawable.icon_default_avatar_1;
        if (TextUtils.equals(pic, "photo_1")) {
            id = R.drawable.icon_default_avatar_1;
        } else if (TextUtils.equals(pic, "photo_2")) {
            id = R.drawable.icon_default_avatar_2;
        } else if (TextUtils.equals(pic, "photo_3")) {
            id = R.drawable.icon_default_avatar_3;
        } else if (TextUtils.equals(pic, "photo_4")) {
            id = R.drawable.icon_default_avatar_4;
        } else if (TextUtils.equals(pic, "photo_5")) {
            id = R.drawable.icon_default_avatar_5;
        } else if (TextUtils.equals(pic, "photo_4x4_1")) {
            id = R.drawable.icon_default_avatar_1;
        } else if (TextUtils.equals(pic, "photo_4x4_2")) {
            id = R.drawable.icon_default_avatar_2;
        } else if (TextUtils.equals(pic, "photo_4x4_3")) {
            id = R.drawable.icon_default_avatar_3;
        } else if (TextUtils.equals(pic, "photo_4x4_4")) {
            id = R.drawable.icon_default_avatar_4;
        } else if (TextUtils.equals(pic, "photo_4x4_5")) {
            id = R.drawable.icon_default_avatar_5;
        } else if (TextUtils.equals(pic, "photo_4x4_6")) {
            id = R.drawable.icon_default_avatar_6;
        } else if (TextUtils.equals(pic, "photo_4x4_7")) {
            id = R.drawable.icon_default_avatar_7;
        } else if (TextUtils.equals(pic, "photo_4x4_8")) {
            id = R.drawable.icon_default_avatar_8;
        } else if (TextUtils.equals(pic, "photo_4x4_9")) {
            id = R.drawable.icon_default_avatar_9;
        }
        return id;
    }
}
