/*
 * Loads a contact's photo as a Bitmap, either from a phone number, which DbUtils maps to a contact
 * id, or directly from an id. The id becomes a contact URI, the platform's photo stream for it is
 * decoded, and any exception is logged and yields null.
 */
package com.daldato.dxbb.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.IOUtils;

import java.io.InputStream;

public class ImageUtils {

    public static Bitmap loadContactPhotoByNumber(Context context, String phoneNumber) {
        return loadContactPhotoById(context, DbUtils.getContactIdByNumber(context, phoneNumber));
    }

    public static Bitmap loadContactPhotoById(Context context, long contactId) {
        Bitmap contactPhoto = null;
        // An id of -1 means no contact, so the method returns null without querying the content
        // resolver.
        if (contactId != -1) {
            InputStream photoDataStream = null;
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    contactId);
            try {
                photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
                        context.getContentResolver(), contactUri);
                contactPhoto = BitmapFactory.decodeStream(photoDataStream);
            } catch (Exception e) {
                DXbbLog.logException(e);
            } finally {
                // Closing in finally releases the stream whether decoding succeeds or throws.
                IOUtils.closeQuietly(photoDataStream);
            }
        }


        return contactPhoto;
    }

}
