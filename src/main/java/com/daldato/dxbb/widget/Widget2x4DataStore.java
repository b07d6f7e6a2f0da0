/*
 * Holds five widget contact slots in parallel arrays indexed 0 to 4: id preference key, cached id,
 * loaded ContactModel, dirty flag, photo file key and photo-ready flag. reload reads the ids from
 * WidgetPreferences and marks changed slots dirty. It then starts a ReLoadDataTask, which loads
 * contacts and photos in the background, then broadcasts an update and starts the widget client
 * service. Widget2x4Manager reads slots by photo key through getContact and hasPhoto.
 */
package com.daldato.dxbb.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.task.AsyncTask;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.utils.ImageUtils;

/**
 * Store and manage the info (e.g. icons) to show in the widget view.
 * 
 */
public class Widget2x4DataStore {
    private Context context;

    /**
     * Length of every per-slot array below; each key array lists exactly this many entries.
     */
    private static final int slotCount = 5;

    private static final String[] defaultContactKeys = new String[] { "contact_id_1", "contact_id_2",
            "contact_id_3", "contact_id_4", "contact_id_5" };

    private ReLoadDataTask reloadTask = null;

    private ContactModel[] contacts = new ContactModel[slotCount];

    private String[] contactKeys = new String[] { "contact_id_1", "contact_id_2", "contact_id_3",
            "contact_id_4", "contact_id_5" };

    // Mark if the contact has photo
    private boolean[] photoReady = new boolean[slotCount];

    // The photo keys use to store the photo to file
    private String[] photoKeys = new String[] { "photo_1", "photo_2", "photo_3", "photo_4",
            "photo_5" };

    /**
     * -1 marks a slot with no contact; containsContactId never matches it.
     */
    private long[] contactIds = new long[] { -1, -1, -1, -1, -1 };

    /**
     * Set by refreshContactIds and cleared by loadContacts as each dirty slot is loaded.
     */
    private boolean[] contactChanged = new boolean[slotCount];

    private static Widget2x4DataStore instance = null;

    /**
     * Called only from getInstance. Without the 2x4 setup mark, ids are first saved under the
     * default keys and the mark is set, so later instances skip the seeding.
     */
    private Widget2x4DataStore(Context context) {
        this.context = context;
        // For the first showing of our widget, the contact icons are empty
        // we should fill them first
        if (!WidgetPreferences.isWidget2x4Setted()) {
            WidgetUtils.saveContactIdsToPrefs(this.context, defaultContactKeys, slotCount);
            WidgetPreferences.markWidget2x4Setted();
        }
    }

    public static Widget2x4DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new Widget2x4DataStore(context);
        }

        return instance;
    }

    public synchronized void reload(boolean isSettingChanged) {

        boolean refreshNeeded = refreshContactIds(isSettingChanged);
        // refreshContactIds always returns true, so the only gate is the running check: while a
        // task runs, no new one starts, and slots it has already passed keep their dirty flag
        // until a later reload starts a task.
        if (refreshNeeded && (reloadTask == null || reloadTask.getStatus() != AsyncTask.Status.RUNNING)) {
            reloadTask = new ReLoadDataTask();
            reloadTask.execute();
        }
    }

    public boolean containsContactId(long contactId) {

        if (contactId == -1)
            return false;

        for (long id : contactIds) {
            if (id == contactId)
                return true;
        }
        return false;
    }

    // Get the saved contactIds in prefs file and compare with the contactIds
    private boolean refreshContactIds(boolean isSettingChanged) {

        // oldIds is the same array as contactIds, so each slot is compared against the current id
        // and overwritten in place.
        long[] oldIds = contactIds;
        long[] newIds = new long[slotCount];
        for (int i = 0; i < contactKeys.length; i++) {
            newIds[i] = WidgetPreferences.getLongPref(contactKeys[i]);
        }

        // Example: cached ids 12,-1 and prefs now 12,40 mark only slot 1, which takes id 40; with
        // isSettingChanged every slot is marked.
        for (int i = 0; i < oldIds.length; i++) {
            // If old id not match new id OR the setting changed,
            // mark it dirty
            if (oldIds[i] != newIds[i] || isSettingChanged) {
                contactChanged[i] = true;
                contactIds[i] = newIds[i];
            }
        }

        return true;
    }

    private void loadContacts() {
        DXbbLog.logInfo("dx", "dxbb reloadContact");
        for (int i = 0; i < slotCount; i++) {
            // A clean slot is skipped only if it is already loaded; a slot whose contact came back
            // null is fetched again on every load.
            if (!contactChanged[i] && contacts[i] != null) {
                continue;
            }
            // Cleared before the id is read, so a change marked from now on is loaded next time.
            contactChanged[i] = false;

            // Looked up for every dirty slot, including id -1; a photo is fetched only when the id
            // is non-negative and a contact came back.
            contacts[i] = DbUtils.getContact(context, contactIds[i]);
            if (contactIds[i] >= 0 && contacts[i] != null) {
                Bitmap photo = ImageUtils.loadContactPhotoById(context, contactIds[i]);
                if (photo != null && SystemUtils.isExternalStorageMounted()) {
                    // The photo goes to the file named by this slot's photo key; photoReady is
                    // true only when a photo exists and external storage is mounted.
                    WidgetUtils.writeBitmapToFile(photo, WidgetUtils.getWidgetImageUri(photoKeys[i]).getPath());
                    photoReady[i] = true;
                } else {
                    photoReady[i] = false;
                }
            } else {
                photoReady[i] = false;
            }
        }
    }

    /**
     * Maps a photo key such as photo_3 to its slot index, here 2; any other string, including
     * null, gives false.
     */
    public boolean hasPhoto(String uri) {
        if (TextUtils.equals(uri, photoKeys[0])) {
            return photoReady[0];
        } else if (TextUtils.equals(uri, photoKeys[1])) {
            return photoReady[1];
        } else if (TextUtils.equals(uri, photoKeys[2])) {
            return photoReady[2];
        } else if (TextUtils.equals(uri, photoKeys[3])) {
            return photoReady[3];
        } else if (TextUtils.equals(uri, photoKeys[4])) {
            return photoReady[4];
        }

        return false;
    }

    /**
     * Same key-to-slot mapping as hasPhoto; unknown keys and slots not yet loaded return null.
     */
    public ContactModel getContact(String uri) {
        if (TextUtils.equals(uri, photoKeys[0])) {
            return contacts[0];
        } else if (TextUtils.equals(uri, photoKeys[1])) {
            return contacts[1];
        } else if (TextUtils.equals(uri, photoKeys[2])) {
            return contacts[2];
        } else if (TextUtils.equals(uri, photoKeys[3])) {
            return contacts[3];
        } else if (TextUtils.equals(uri, photoKeys[4])) {
            return contacts[4];
        }
        return null;
    }

    private class ReLoadDataTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            reloadContacts(params);
            return null;
        }

        protected Void reloadContacts(String... params) {
            loadContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after loadContacts has finished for this task.
            sendUpdateBroadcast(result);
        }

        protected void sendUpdateBroadcast(Void result) {
            Intent intent = new Intent("com.daldato.dxbb.action.UPDATE_APPWIDGET_2x4");
            context.sendBroadcast(intent);
            // Aimed at this package, with UPDATE_APPWIDGET_ENABLED set to true, the flag
            // DXbbWidgetClientService.onOtherAction checks before rebuilding and pushing the 2x4
            // views.
            Intent intent2 = new Intent("android.appwidget.action.WidgetClientService");
            intent2.setPackage(context.getPackageName());
            intent2.putExtra("action_type", 0);
            intent2.putExtra("UPDATE_APPWIDGET_ENABLED", true);
            context.startService(intent2);
        }
    }

}
