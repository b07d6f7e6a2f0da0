/*
 * Holds nine contact slots for the 4x4 widget in parallel arrays indexed 0 to 8, shaped like the
 * 2x4 store but with its own preference and photo keys. reload marks the slots whose stored id
 * changed and starts a new ReLoadDataTask on every call. Loads are serialized on loadLock. Each
 * load copies the dirty flags and ids under the instance monitor, then does the database and photo
 * work outside it. When a load finishes, only the 4x4 update broadcast is sent.
 */
package com.daldato.dxbb.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Arrays;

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
public class Widget4x4DataStore {
    private Context context;

    /**
     * Length of every per-slot array; each key array holds nine entries.
     */
    private static final int slotCount = 9;

    private static final String[] defaultContactKeys = new String[] {
            "contact_4x4_id_1", "contact_4x4_id_2", "contact_4x4_id_3",
            "contact_4x4_id_4", "contact_4x4_id_5", "contact_4x4_id_6",
            "contact_4x4_id_7", "contact_4x4_id_8", "contact_4x4_id_9"
    };

    private ContactModel[] contacts = new ContactModel[slotCount];

    private String[] contactKeys = new String[] {
            "contact_4x4_id_1", "contact_4x4_id_2", "contact_4x4_id_3",
            "contact_4x4_id_4", "contact_4x4_id_5", "contact_4x4_id_6",
            "contact_4x4_id_7", "contact_4x4_id_8", "contact_4x4_id_9"
    };

    // Mark if the contact has photo
    private boolean[] photoReady = new boolean[slotCount];

    // The photo keys use to store the photo to file
    private String[] photoKeys = new String[] {
            "photo_4x4_1", "photo_4x4_2", "photo_4x4_3", "photo_4x4_4",
            "photo_4x4_5", "photo_4x4_6", "photo_4x4_7", "photo_4x4_8",
            "photo_4x4_9"
    };

    /**
     * -1 marks an empty slot; written by refreshContactIds and read by containsContactId and by
     * the load snapshot.
     */
    private long[] contactIds = new long[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    /**
     * Set under the instance monitor by refreshContactIds, and cleared all at once when a load
     * takes its snapshot.
     */
    private boolean[] contactChanged = new boolean[slotCount];

    // Serializes loadContacts runs from overlapping reload tasks
    private final Object loadLock = new Object();

    private static Widget4x4DataStore instance = null;

    /**
     * Called only from getInstance; the first time, it seeds the 4x4 id preferences from the
     * default keys and sets the 4x4 setup mark, so later instances skip this.
     */
    private Widget4x4DataStore(Context context) {
        this.context = context;
        // For the first showing of our widget, the contact icons are empty
        // we should fill them first
        if (!WidgetPreferences.isWidget4x4Setted()) {
            WidgetUtils.saveContactIdsToPrefs(this.context, defaultContactKeys, slotCount);
            WidgetPreferences.markWidget4x4Setted();
        }
    }

    public static Widget4x4DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new Widget4x4DataStore(context);
        }

        return instance;
    }

    /**
     * Synchronized on the instance, the same monitor loadContacts takes for its snapshot, so
     * marking and snapshotting never interleave.
     */
    public synchronized void reload(boolean isSettingChanged) {

        boolean refreshNeeded = refreshContactIds(isSettingChanged);
        if (refreshNeeded) {
            // Overlapping tasks each block on loadLock; a later task finds the flags cleared by
            // the earlier snapshot unless new changes were marked in between.
            new ReLoadDataTask().execute();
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
        // oldIds is the same array as contactIds, so ids are compared and replaced in place; with
        // isSettingChanged true, all nine slots are marked.
        long[] oldIds = contactIds;
        long[] newIds = new long[slotCount];
        for (int i = 0; i < contactKeys.length; i++) {
            newIds[i] = WidgetPreferences.getLongPref(contactKeys[i]);
        }

        for (int i = 0; i < oldIds.length; i++) {
            // If old id not match new id OR the setting changed, mark it dirty
            if(oldIds[i] != newIds[i] || isSettingChanged) {
                contactChanged[i] = true;
                contactIds[i] = newIds[i];
            }
        }

        // Always true, so reload always starts a task.
        return true;
    }

    private void loadContacts() {
        DXbbLog.logInfo("dx", "dxbb reloadContact");
        // Held for the whole load, so contacts and photoReady are written by one task at a time.
        synchronized (loadLock) {
        boolean[] changed;
        long[] ids;
        synchronized (this) {
            changed = contactChanged.clone();
            ids = contactIds.clone();
            // The flags are cleared in the same block as the copy, so a slot marked after this
            // point stays dirty for the next load and is not lost.
            Arrays.fill(contactChanged, false);
        }
        for (int i = 0; i < slotCount; i++) {
            // Example: all snapshot flags false but contacts[4] null from an earlier failed
            // lookup, so slot 4 is fetched again with ids[4].
            if (changed[i] || contacts[i] == null) {
                contacts[i] = DbUtils.getContact(context,  ids[i]);
                // A photo is fetched only for a non-negative id with a contact; photoReady is true
                // only when that photo was written to the slot's photo-key file while external
                // storage was mounted.
                if (ids[i] >= 0 && contacts[i] != null) {
                    Bitmap photo = ImageUtils.loadContactPhotoById(context, ids[i]);
                    if (photo != null && SystemUtils.isExternalStorageMounted()) {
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
        }
    }

    /**
     * Maps a key such as photo_4x4_7 to slot 6; any other string, including null, gives false.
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
        } else if (TextUtils.equals(uri, photoKeys[5])) {
            return photoReady[5];
        } else if (TextUtils.equals(uri, photoKeys[6])) {
            return photoReady[6];
        } else if (TextUtils.equals(uri, photoKeys[7])) {
            return photoReady[7];
        } else if (TextUtils.equals(uri, photoKeys[8])) {
            return photoReady[8];
        }

        return false;
    }

    /**
     * Same mapping as hasPhoto; unknown keys and slots not yet loaded return null.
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
        } else if (TextUtils.equals(uri, photoKeys[5])) {
            return contacts[5];
        } else if (TextUtils.equals(uri, photoKeys[6])) {
            return contacts[6];
        } else if (TextUtils.equals(uri, photoKeys[7])) {
            return contacts[7];
        } else if (TextUtils.equals(uri, photoKeys[8])) {
            return contacts[8];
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
            sendUpdateBroadcast(result);
        }

        protected void sendUpdateBroadcast(Void result) {
            // Only this broadcast is sent; unlike the 2x4 store, no service intent is started.
            Intent intent = new Intent("com.daldato.dxbb.action.UPDATE_APPWIDGET_4x4");
            context.sendBroadcast(intent);
        }
    }
}
