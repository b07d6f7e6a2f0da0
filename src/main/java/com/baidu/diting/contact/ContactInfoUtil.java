/*
 * Reads and writes device contacts through the Android contacts provider, using a ContentResolver
 * that the caller passes in. The read methods query either the Contacts table or a contact's data
 * rows. Each data row becomes a RawDataBean whose numeric type comes from
 * RawDataBean.getTypeByMimeType, and rows that map to 0 are dropped. The write methods turn a
 * bean's type back into a MIME type with getMimeType and send ContentProviderOperation batches
 * under ContactsContract.AUTHORITY. Most methods catch failures and return an empty, zero or
 * partial result. deleteContact lets exceptions through, and deleteRawData and insertRawData catch
 * only RemoteException and OperationApplicationException.
 */
package com.baidu.diting.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and no state is kept between calls.
 */
public class ContactInfoUtil {
    private static final String TAG = "ContactInfoUtil";

    /**
     * Always returns a non-null bean with the contact id set. The raw data list is assigned only
     * if the whole query loop finishes, so after a failure it stays at whatever ContactDetailBean
     * starts with.
     */
    public static ContactDetailBean getContactDetail(ContentResolver cr, long contactId) {
        Uri uri = Uri.parse("content://com.android.contacts/contacts/" + contactId + "/data");
        ContactDetailBean contactDetail = new ContactDetailBean();
        contactDetail.setContactId(contactId);
        List<RawDataBean> rawDataList = new ArrayList<RawDataBean>();
        // The loop reads columns by position (0 is _ID, 1 is MIMETYPE, 2 is DATA1, 3 is DATA2), so
        // this order must not change.
        String[] projection = new String[] {
            StructuredName._ID,
            StructuredName.MIMETYPE,
            StructuredName.DATA1,
            StructuredName.DATA2
        };
        Cursor cursor = null;
        try {
            // ContentResolver.query may return null. In that case moveToNext throws a
            // NullPointerException, which the catch below logs.
            cursor = cr.query(uri, projection, 
                    StructuredName.CONTACT_ID + "=?", 
                    new String[] {
                        String.valueOf(contactId)
                    }, null);
            while (cursor.moveToNext()) {
                String data1 = cursor.getString(2);
                String data2 = cursor.getString(3);
                int id = cursor.getInt(0);
                String itemTyp = cursor.getString(1);
                int rawDataType = RawDataBean.getTypeByMimeType(itemTyp);
                DebugLog.debug("itemTyp = " + itemTyp +
                        " rawDataId = " + id +
                        " data1 = " + data1 
                        + " data2 = " + data2);
                RawDataBean rawDatabean = new RawDataBean(contactId, id, rawDataType, data1, data2);
                // Type 0 means the MIME type is none of the kinds RawDataBean knows, such as a
                // custom app-specific row. Those rows are logged but not kept.
                if (rawDataType != 0) {
                    rawDataList.add(rawDatabean);
                }
            }
            contactDetail.setRawDataList(rawDataList);
        } catch (Exception e) {
            DXbbLog.logDebug(TAG, e.toString());
        } finally {
            // A failure while closing is ignored so the detail already built is still returned.
            try {
                if (cursor != null) {
                    cursor.close(); 
                }
            } catch (Exception e) {
            }
        } 
        return contactDetail;
    }

    /**
     * Writes STARRED for the Contacts row whose _ID equals contactId, passing isStarred through
     * unchanged (for example 1 or 0). Returns the number of rows the provider updated, which is 0
     * for an unknown id or when an exception is caught.
     */
    public static int updateStarred(ContentResolver cr, long contactId, int isStarred) {
        int result = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put(Contacts.STARRED, isStarred);
            result = cr.update(Contacts.CONTENT_URI, cv, 
                    Contacts._ID + "=?", new String[] {String.valueOf(contactId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches every starred contact with all columns and scans them for a matching _ID, so the
     * cost grows with the number of starred contacts. Returning inside the loop still runs the
     * finally block, so the cursor is closed. A null cursor or any exception gives false.
     */
    public static boolean isStarred(ContentResolver cr, long contactId) {
        Cursor cursor = null;
        try {
            cursor = cr.query(Contacts.CONTENT_URI, null, 
                    Contacts.STARRED + "=1", null, null);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
                if (id == contactId) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Deletes the contact by its content URI and returns the provider's row count. Nothing is
     * caught here, so provider exceptions reach the caller.
     */
    public static int deleteContact(ContentResolver cr, long contactId) {
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        return cr.delete(uri, null, null);
    }

    /**
     * Builds one ContactBean for each contact whose display name is non-null and not blank after
     * trimming. For example, " Ann " is stored as "Ann" and "   " is skipped. STARRED maps to
     * favorite when it is non-zero. If an exception occurs, the contacts gathered so far are
     * returned.
     */
    public static List<ContactBean> getContacts(ContentResolver cr) {
        List<ContactBean> contacts = new ArrayList<ContactBean>(); 
        Cursor cursor = null;
        try {
            cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                ContactBean contact = new ContactBean();
                // The id is set before the name checks, but a bean that hits continue is simply
                // discarded.
                contact.setContactId(cursor.getLong(cursor.getColumnIndex(Contacts._ID)));

                String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                if (name == null) {
                    continue;
                }
                name = name.trim();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                contact.setName(name);
                contact.setPhotoUri(cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI)));
                contact.setLastUpdated(cursor.getLong(cursor.getColumnIndex(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)));
                contact.setFavorite((cursor.getInt(cursor.getColumnIndex(Contacts.STARRED))) != 0);
                contacts.add(contact);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The isClosed check avoids closing a cursor twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Same filtering and fields as getContacts, but a starred contact is added twice and both
     * entries share its contact id. For example, A (starred) and then B gives [copy of A, A, B].
     */
    public static List<ContactBean> getContactsWithStarredCopies(ContentResolver cr) {
        List<ContactBean> contacts = new ArrayList<ContactBean>(); 
        Cursor cursor = null;
        try {
            cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                ContactBean contact = new ContactBean();
                contact.setContactId(cursor.getLong(cursor.getColumnIndex(Contacts._ID)));

                String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                if (name == null) {
                    continue;
                }
                name = name.trim();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                contact.setName(name);
                contact.setPhotoUri(cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI)));
                contact.setLastUpdated(cursor.getLong(cursor.getColumnIndex(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)));
                contact.setFavorite((cursor.getInt(cursor.getColumnIndex(Contacts.STARRED))) != 0);
                // A starred contact gets an extra, unstarred copy placed before it
                if (contact.isFavorite()) {
                    // Fields are copied one by one and favorite is not set on the copy. A new
                    // ContactBean field will appear on the copy only if it is added here.
                    ContactBean starContact = new ContactBean();
                    starContact.setContactId(contact.getContactId());
                    starContact.setName(contact.getName());
                    starContact.setPhotoUri(contact.getPhotoUri());
                    starContact.setLastUpdated(contact.getLastUpdated());
                    contacts.add(starContact);
                }

                contacts.add(contact);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Runs one id-only query over all contacts, then one data query per contact id, and keeps the
     * contacts in cursor order. Returns null if the first query fails before the list exists, for
     * example when it yields a null cursor. After a later failure it returns the details built so
     * far.
     */
    public static List<ContactDetailBean> getAllContactDetails(ContentResolver cr) {
        Uri uri = Contacts.CONTENT_URI;
        Cursor cursor = null;
        Cursor contactsCursor = null;
        List<ContactDetailBean> contactDetailsList = null;
        ContactDetailBean contactDetail = null;
        try {
            contactsCursor = cr.query(uri, 
                    new String[] {Contacts._ID}, 
                    null, null, null);
            contactDetailsList = new ArrayList<ContactDetailBean>(
                    contactsCursor.getCount());
            while (contactsCursor.moveToNext()) {
                // The id is read as an int and widened to long for the bean.
                int contactId = contactsCursor.getInt(0);
                Uri cursorUri = Uri.parse("content://com.android.contacts/contacts/" + contactId + "/data");
                contactDetail = new ContactDetailBean();
                contactDetail.setContactId((long) contactId);
                List<RawDataBean> rawDataList = new ArrayList<RawDataBean>(); 
                String[] projection = new String[] {
                    StructuredName._ID,
                    StructuredName.MIMETYPE,
                    StructuredName.DATA1,
                    StructuredName.DATA2,
                };
                cursor = cr.query(cursorUri, projection, 
                        null, null, null);
                while (cursor.moveToNext()) {
                    String data1 = cursor.getString(2);
                    String data2 = cursor.getString(3);
                    int id = cursor.getInt(0);
                    String itemTyp = cursor.getString(1);
                    int rawDataTyp = RawDataBean.getTypeByMimeType(itemTyp);
                    RawDataBean rawDataBean = new RawDataBean(contactId, id, rawDataTyp, data1, data2);
                    DXbbLog.logDebug(TAG, rawDataBean.toString());
                    if (rawDataTyp != 0) {
                        rawDataList.add(rawDataBean);
                    } else {
                        DXbbLog.logDebug(TAG, itemTyp);
                    }
                }
                // Each per-contact cursor is closed inside the loop. The finally block closes only
                // the last one, and only when an exception left it open.
                cursor.close();
                contactDetail.setRawDataList(rawDataList);
                contactDetailsList.add(contactDetail);
            }
        } catch (Exception e) {
            DXbbLog.logDebug(TAG, e.toString());
        } finally {
            if (contactsCursor != null && !contactsCursor.isClosed()) {
                contactsCursor.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactDetailsList; 
    }

    /**
     * The first operation inserts a raw contact with null account type and name. Each bean then
     * adds a Data insert whose RAW_CONTACT_ID is taken from the bean exactly as given. Returns 0
     * if any bean has no MIME type (before anything is applied), if applyBatch fails, or if
     * parsing fails.
     */
    public static long insertContact(ContentResolver resolver, ContactDetailBean contactDetail) {
        ArrayList <ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        operationList.add(builder.build());
        List<RawDataBean> rawDataList = contactDetail.getRawDataList();
        for (RawDataBean rawDataBean : rawDataList) {
            String mimeType = rawDataBean.getMimeType();
            // One unmapped type aborts the whole insert, so no operation is applied.
            if (TextUtils.isEmpty(mimeType)) {
                return 0;
            }
            builder = ContentProviderOperation.newInsert(
                    Data.CONTENT_URI);
            builder.withValue(Data.RAW_CONTACT_ID, rawDataBean.getRawContactId());
            builder.withValue(Data.MIMETYPE, mimeType);
            builder.withValue(Data.DATA1, rawDataBean.getData1());
            builder.withValue(Data.DATA2, rawDataBean.getData2());
            operationList.add(builder.build());
        } 
        long contactId = 0;
        try {
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            // results[0] belongs to the raw-contact insert. Its URI ends in the new row id, for
            // example ".../raw_contacts/42".
            Uri uri = results[0].uri;
            // Takes the text after the last '/' and parses it as a long, so ".../raw_contacts/42"
            // gives 42.
            int len0 = uri.toString().lastIndexOf("/");
            int length = uri.toString().length();
            contactId = Long.parseLong((String)uri.toString().subSequence(len0 + 1, length));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return contactId;
    }

    /**
     * Rewrites DATA1 and DATA2 of the data row whose _ID equals the bean's id, leaving its MIME
     * type and raw contact untouched. _ID here is the shared row-id column, so the same selection
     * works for any data kind. Returns the updated-row count, or 0 on any exception.
     */
    public static int updateRawData(ContentResolver cr, RawDataBean rawDataBean) {
        int result = 0;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Builder builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
        builder.withSelection(StructuredName._ID + "=?", 
                new String[] {String.valueOf(rawDataBean.getId())});
        builder.withValue(Data.DATA1, rawDataBean.getData1());
        builder.withValue(Data.DATA2, rawDataBean.getData2());
        operationList.add(builder.build());
        try {
            ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, operationList);
            result = results[0].count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes the data row whose _ID equals the bean's id and returns the row count. Only the two
     * checked batch exceptions are caught, so runtime exceptions propagate.
     */
    public static int deleteRawData(ContentResolver cr, RawDataBean rawDataBean) {
        int result = 0;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Builder builder = ContentProviderOperation.newDelete(Data.CONTENT_URI);
        builder.withSelection(StructuredName._ID + "=?", 
                new String[] {String.valueOf(rawDataBean.getId())});
        operationList.add(builder.build());
        try {
            ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, operationList);
            result = results[0].count;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts a single data row into the bean's existing raw contact. Returns 1 if the provider
     * returned a URI for it, and 0 if it did not, if the type has no MIME type, or if one of the
     * two checked exceptions occurs.
     */
    public static int insertRawData(ContentResolver cr, RawDataBean rawDataBean) {
        int result = 0;
        // A Java assert is checked only when assertions are enabled. Otherwise a zero raw contact
        // id is passed on to the insert.
        assert rawDataBean.getRawContactId() != 0;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        String mimeType = rawDataBean.getMimeType();
        if (TextUtils.isEmpty(mimeType)) {
            return 0;
        }
        Builder builder =
                ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValue(Data.RAW_CONTACT_ID, rawDataBean.getRawContactId());
        builder.withValue(Data.MIMETYPE, mimeType);
        builder.withValue(Data.DATA1, rawDataBean.getData1());
        builder.withValue(Data.DATA2, rawDataBean.getData2());
        operationList.add(builder.build());
        try {
            ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, operationList);
            result = results[0].uri != null ? 1 : 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return result;
    }
}
