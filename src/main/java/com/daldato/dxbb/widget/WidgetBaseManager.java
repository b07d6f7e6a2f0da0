/*
 * Holds the slot-binding steps shared by the widget managers. These steps clear a slot, fill it
 * with a contact's photo and name or with a rounded default avatar, and wrap the slot's Intent in
 * a click PendingIntent. Callers pass one Intent through the binding steps so that it gathers
 * extras. bindContactClick has to come last, because the PendingIntent is built from the intent as
 * it stands at that moment.
 */
package com.daldato.dxbb.widget;

import static com.daldato.dxbb.widget.WidgetConstants.EXTRA_CONTACT_ID;
import static com.daldato.dxbb.widget.WidgetConstants.EXTRA_NAME;
import static com.daldato.dxbb.widget.WidgetConstants.EXTRA_NOT_CONTACT;
import static com.daldato.dxbb.widget.WidgetConstants.EXTRA_NUMBERS;
import static com.daldato.dxbb.widget.WidgetConstants.EXTRA_PHOTO;
import static com.daldato.dxbb.widget.WidgetConstants.NEXUS_S_MODEL;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.daldato.dxbb.model.ContactModel;

public class WidgetBaseManager {
    /**
     * Subclasses use this Context when building views.
     */
    protected Context context;

    public WidgetBaseManager(Context context) {
        this.context = context;
    }

    /**
     * Each call takes a new request code, so PendingIntents for different slots never match one
     * another; the platform compares request codes but ignores extras. FLAG_CANCEL_CURRENT
     * replaces any earlier PendingIntent that does match.
     */
    protected void bindContactClick(Context context, RemoteViews rv, String key, String contactId, int id,
            Intent intent) {
        intent.putExtra(EXTRA_PHOTO, key);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        PendingIntent pi = PendingIntent.getActivity(context, WidgetPreferences.nextPendingRequestCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        rv.setOnClickPendingIntent(id, pi);
    }

    /**
     * The id parameter is a drawable resource. imageId is the ImageView it is drawn into.
     */
    protected void bindDefaultPhoto(Context context, RemoteViews rv, String contactId, int imageId, Intent intent,
            int id) {
        intent.putExtra(EXTRA_NOT_CONTACT, true);

        // If decoding returns null, the image keeps whatever clearSlot set. The not-contact extra
        // and the -1 preference are still written.
        Bitmap photoBitmap = BitmapFactory.decodeResource(context.getResources(), id);

        if (photoBitmap != null) {
            photoBitmap = WidgetUtils.createRoundedBitmap(photoBitmap);
            rv.setImageViewBitmap(imageId, photoBitmap);
        }

        // Stores -1, the same value getLongPref returns for a missing key, so the slot reads as
        // having no contact.
        WidgetPreferences.putLongPref(contactId, -1);
    }

    protected void clearSlot(RemoteViews rv, int imageId, int nameId) {
        // Setting an empty Uri clears the image in place of the previous slot's photo.
        rv.setImageViewUri(imageId, Uri.parse(""));
        rv.setTextViewText(nameId, "");
    }

    protected void bindContact(Context context, RemoteViews rv, Intent intent, boolean hasPhoto, ContactModel cm,
            String photoName, int imageId, int nameId, int id) {
        if (hasPhoto) {
            Uri uri = WidgetUtils.getWidgetImageUri(photoName);

            // Only on devices whose Build.MODEL equals NEXUS_S_MODEL is the stored image loaded
            // and sent as a bitmap. All other devices get the image Uri.
            if (TextUtils.equals(NEXUS_S_MODEL, Build.MODEL)) {
                Bitmap bg = WidgetUtils.loadWidgetImage(photoName);
                rv.setImageViewBitmap(imageId, bg);
            } else {
                rv.setImageViewUri(imageId, uri);
            }
        } else {
            // Used when a contact has no stored photo: the slot's default avatar is decoded and
            // rounded, as for an empty slot.
            Bitmap photoBitmap = BitmapFactory.decodeResource(context.getResources(), id);
            if (photoBitmap != null) {
                photoBitmap = WidgetUtils.createRoundedBitmap(photoBitmap);

                rv.setImageViewBitmap(imageId, photoBitmap);
            }
        }

        // The number list and name go to the dialog as extras; the name is also shown under the
        // icon.
        intent.putStringArrayListExtra(EXTRA_NUMBERS, cm.getNumbers());
        intent.putExtra(EXTRA_NAME, cm.getName());

        rv.setTextViewText(nameId, cm.getName());
    }
}
