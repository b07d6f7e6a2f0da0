/*
 * Builds the RemoteViews for the nine-slot 4x4 contact widget. createRemoteViews inflates one
 * layout and runs the nine bindSlot methods against the 4x4 data store. Each slot method clears
 * its icon and name, then shows either the stored contact (photo or numbered default avatar, plus
 * name) or the default avatar for an empty slot. Each slot ends by attaching a click PendingIntent
 * that opens WidgetDialogActivity. One Intent per slot is passed through every step, so extras
 * added while binding travel with the click.
 */
package com.daldato.dxbb.widget;

import static com.daldato.dxbb.widget.WidgetConstants.*;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.daldato.dxbb.R;
import com.daldato.dxbb.model.ContactModel;

/**
 * 处理4x4插件的逻辑的入口类
 *
 */
public class Widget4x4Manager extends WidgetBaseManager {
    /**
     * Lazily created singleton; it keeps the Context from the first getInstance call, and later
     * calls ignore their argument.
     */
    private static Widget4x4Manager instance;

    private Widget4x4Manager(Context context) {
        super(context);
    }

    public static Widget4x4Manager getInstance(Context context) {
        if (instance == null) {
            instance = new Widget4x4Manager(context);
        }
        return instance;
    }

    /**
     * A fresh RemoteViews is built on every call, so each slot's image, text and click intent must
     * be set again here. The nine slots write distinct view ids, so their order does not matter.
     */
    public RemoteViews createRemoteViews(String pkg) {
        Widget4x4DataStore ds = Widget4x4DataStore.getInstance(context);
        RemoteViews rv = new RemoteViews(pkg, R.layout.widget_4x4_view);
        bindSlot1(context, rv, ds);
        bindSlot2(context, rv, ds);
        bindSlot3(context, rv, ds);
        bindSlot4(context, rv, ds);
        bindSlot5(context, rv, ds);
        bindSlot6(context, rv, ds);
        bindSlot7(context, rv, ds);
        bindSlot8(context, rv, ds);
        bindSlot9(context, rv, ds);

        return rv;
    }

    /**
     * Tags every 4x4 click intent with widget type 1 before the base class adds the slot keys and
     * wraps the intent in a PendingIntent.
     */
    @Override
    protected void bindContactClick(Context context, RemoteViews rv, String key, String contactId, int id,
            Intent intent) {
        intent.putExtra(EXTRA_WIDGET_TYPE, 1);
        super.bindContactClick(context, rv, key, contactId, id, intent);
    }

    /**
     * Slot 1 pattern, repeated by bindSlot2 to bindSlot9 with their own keys, view ids and avatar
     * drawables.
     */
    private void bindSlot1(Context context, RemoteViews rv, Widget4x4DataStore ds) {
        // Created first and handed to both binding branches, which add extras to it.
        // bindContactClick must stay last, because the PendingIntent takes the intent's extras as
        // they are when it is created.
        Intent intent = new Intent(context, WidgetDialogActivity.class);

        // Resets the icon to an empty Uri and the name to empty text. The default-avatar branch
        // sets no name, so an empty slot keeps an empty label.
        clearSlot(rv, R.id.icon_1, R.id.name_1);

        // The PHOTO_4X4_n string serves three roles: the data-store key, the photo name used to
        // find a stored image, and the EXTRA_PHOTO value.
        ContactModel cm = ds.getContact(PHOTO_4X4_1);

        // A null contact means the slot is unassigned. bindDefaultPhoto then sets
        // EXTRA_NOT_CONTACT on the intent and stores -1 under CONTACT_4X4_ID_1.
        if (cm != null) {
            // Only consulted for an assigned contact. When it is false, bindContact falls back to
            // the slot's default avatar instead of an image Uri.
            boolean hasPhoto = ds.hasPhoto(PHOTO_4X4_1);
            bindContact(context, rv, intent, hasPhoto, cm, PHOTO_4X4_1, R.id.icon_1, R.id.name_1,
                    R.drawable.icon_default_avatar_1);
        } else {
            bindDefaultPhoto(context, rv, CONTACT_4X4_ID_1, R.id.icon_1, intent, R.drawable.icon_default_avatar_1);
        }

        // The click is bound to mask_1, not to icon_1, so the whole slot area triggers the dialog,
        // whether or not it holds a contact.
        bindContactClick(context, rv, PHOTO_4X4_1, CONTACT_4X4_ID_1, R.id.mask_1, intent);
    }

    /**
     * Same steps as bindSlot1, using the slot 2 keys and views.
     */
    private void bindSlot2(Context context, RemoteViews rv, Widget4x4DataStore ds) {
        Intent intent = new Intent(context, WidgetDialogActivity.class);

        clearSlot(rv, R.id.icon_2, R.id.name_2);

        ContactModel cm = ds.getContact(PHOTO_4X4_2);

        if (cm != null) {
            boolean hasPhoto = ds.hasPhoto(PHOTO_4X4_2);
            bindContact(context, rv, intent, hasPhoto, cm, PHOTO_4X4_2, R.id.icon_2, R.id.name_2,
                    R.drawable.icon_default_avatar_2);
        } else {
            bindDefaultPhoto(context, rv, CONTACT_4X4_ID_2, R.id.icon_2, intent, R.drawable.icon_default_avatar_2);
        }

        bindContactClick(context, rv, PHOTO_4X4_2, CONTACT_4X4_ID_2, R.id.mask_2, intent);
    }

    /**
     * Same steps as bindSlot1, using the slot 3 keys and views.
     */
    private void bindSlot3(Context context, RemoteViews rv, Widget4x4DataStore ds) {
        Intent intent = new Intent(context, WidgetDialogActivity.class);

        clearSlot(rv, R.id.icon_3, R.id.name_3);

        ContactModel cm = ds.getContact(PHOTO_4X4_3);

        if (cm != null) {
            boolean hasPhoto = ds.hasPhoto(PHOTO_4X4_3);
            bindContact(context, rv, intent, hasPhoto, cm, PHOTO_4X4_3, R.id.icon_3, R.id.name_3,
                    R.drawable.icon_default_avatar_3);
        } else {
            bindDefaultPhoto(context, rv, CONTACT_4X4_ID_3, R.id.icon_3, intent, R.drawable.icon_default_avatar_3);
        }

        bindContactClick(context, rv, PHOTO_4X4_3, CONTACT_4X4_ID_3, R.id.mask_3, intent);
    }

    /**
     * Same steps as bindSlot1, using the slot 4 keys and views.
     */
    private void bindSlot4(Context context, RemoteViews rv, Widget4x4DataStore ds) {
        Intent intent = new Intent(context, WidgetDialogActivity.class);

        clearSlot(rv, R.id.icon_4, R.id.name_4);

        ContactModel cm = ds.getContact(PHOTO_4X4_4);

        if (cm != null) {
            boolean hasPhoto = ds.hasPhoto(PHOTO_4X4_4);
            bindContact(context, rv, intent, hasPhoto, cm, PHOTO_4X4_4, R.id.icon_4, R.id.name_4,
                    R.drawable.icon_default_avatar_4);
        } else {
            bindDefaultPhoto(context, rv, CONTACT_4X4_ID_4, R.id.icon_4, intent, R.drawable.icon_default_avatar_4);
        }

        bindContactClick(context, rv, PHOTO_4X4_4, CONTACT_4X4_ID_4, R.id.mask_4, intent);
    }

    /**
     * Same steps as bindSlot1, using the slot 5 keys and views.
     */
    private void bindSlot5(Context context, RemoteViews rv, Widget4x4DataStore ds) {
        Intent intent = new Intent(context, WidgetDialogActivity.class);

        clearSlot(rv, R.id.icon_5, R.id.name_5);

        ContactModel cm = ds.getContact(PHOTO_4X4_5);

        if (cm != null) {
            boolean hasPhoto = ds.hasPhoto(PHOTO_4X4_5);
            bindContact(context, rv, intent, hasPhoto, cm, PHOTO_4X4_5, R.id.icon_5, R.id.name_5,
                    R.drawable.icon_default_avatar_5);
        } else {
            bindDefaultPhoto(context, rv, CONTACT_4X4_ID_5, R.id.icon_5, intent, R.drawable.icon_default_avatar_5);
        }

        bindContactClick(context, rv, PHOTO_4X4_5, CONTACT_4X4_ID_5, R.id.mask_5, intent);
    }

    /**
     * Same steps as bindSlot1, using the slot 6 keys and views.
     */
    private void bindSlot6(Context context, RemoteViews rv, Widget4x4DataStore ds) {
        Intent intent = new Intent(context, WidgetDialogActivity.class);

        clearSlot(rv, R.id.icon_6, R.id.name_6);

        ContactModel cm = ds.getContact(PHOTO_4X4_6);

        if (cm != null) {
            boolean hasPhoto = ds.hasPhoto(PHOTO_4X4_6);
            bindContact(context, rv, intent, hasPhoto, cm, PHOTO_4X4_6, R.id.icon_6, R.id.name_6,
                    R.drawable.icon_default_avatar_6);
        } else {
            bindDefaultPhoto(context, rv, CONTACT_4X4_ID_6, R.id.icon_6, intent, R.drawable.icon_default_avatar_6);
        }

        bindContactClick(context, rv, PHOTO_4X4_6, CONTACT_4X4_ID_6, R.id.mask_6, intent);
    }

    /**
     * Same steps as bindSlot1, using the slot 7 keys and views.
     */
    private void bindSlot7(Context context, RemoteViews rv, Widget4x4DataStore ds) {
        Intent intent = new Intent(context, WidgetDialogActivity.class);

        clearSlot(rv, R.id.icon_7, R.id.name_7);

        ContactModel cm = ds.getContact(PHOTO_4X4_7);

        if (cm != null) {
            boolean hasPhoto = ds.hasPhoto(PHOTO_4X4_7);
            bindContact(context, rv, intent, hasPhoto, cm, PHOTO_4X4_7, R.id.icon_7, R.id.name_7,
                    R.drawable.icon_default_avatar_7);
        } else {
            bindDefaultPhoto(context, rv, CONTACT_4X4_ID_7, R.id.icon_7, intent, R.drawable.icon_default_avatar_7);
        }

        bindContactClick(context, rv, PHOTO_4X4_7, CONTACT_4X4_ID_7, R.id.mask_7, intent);
    }

    /**
     * Same steps as bindSlot1, using the slot 8 keys and views.
     */
    private void bindSlot8(Context context, RemoteViews rv, Widget4x4DataStore ds) {
        Intent intent = new Intent(context, WidgetDialogActivity.class);

        clearSlot(rv, R.id.icon_8, R.id.name_8);

        ContactModel cm = ds.getContact(PHOTO_4X4_8);

        if (cm != null) {
            boolean hasPhoto = ds.hasPhoto(PHOTO_4X4_8);
            bindContact(context, rv, intent, hasPhoto, cm, PHOTO_4X4_8, R.id.icon_8, R.id.name_8,
                    R.drawable.icon_default_avatar_8);
        } else {
            bindDefaultPhoto(context, rv, CONTACT_4X4_ID_8, R.id.icon_8, intent, R.drawable.icon_default_avatar_8);
        }

        bindContactClick(context, rv, PHOTO_4X4_8, CONTACT_4X4_ID_8, R.id.mask_8, intent);
    }

    /**
     * Same steps as bindSlot1, using the slot 9 keys and views.
     */
    private void bindSlot9(Context context, RemoteViews rv, Widget4x4DataStore ds) {
        Intent intent = new Intent(context, WidgetDialogActivity.class);

        clearSlot(rv, R.id.icon_9, R.id.name_9);

        ContactModel cm = ds.getContact(PHOTO_4X4_9);

        if (cm != null) {
            boolean hasPhoto = ds.hasPhoto(PHOTO_4X4_9);
            bindContact(context, rv, intent, hasPhoto, cm, PHOTO_4X4_9, R.id.icon_9, R.id.name_9,
                    R.drawable.icon_default_avatar_9);
        } else {
            bindDefaultPhoto(context, rv, CONTACT_4X4_ID_9, R.id.icon_9, intent, R.drawable.icon_default_avatar_9);
        }

        bindContactClick(context, rv, PHOTO_4X4_9, CONTACT_4X4_ID_9, R.id.mask_9, intent);
    }
}
