/*
 * Holds one contact data row: its row id, its owning raw contact id, a numeric kind and the
 * DATA1/DATA2 values. It converts the kind to and from the provider's MIME type strings.
 * getMimeType and getTypeByMimeType are inverses over the ten TYPE_ constants; any other input
 * maps to "" or 0. equals and hashCode ignore the row id, so beans with the same content on the
 * same raw contact compare equal even when they are stored in different rows.
 */
package com.baidu.diting.contact;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

public class RawDataBean {
    /**
     * The codes are not contiguous; 6, 9, 10 and 12 are unused. getTypeByMimeType reserves 0 for
     * unrecognized MIME types.
     */
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_IM = 2;
    public static final int TYPE_NICKNAME = 3;
    public static final int TYPE_ORGANIZATION = 4;
    public static final int TYPE_PHONE = 5;
    public static final int TYPE_NAME = 7;
    public static final int TYPE_POSTAL_ADDRESS = 8;
    public static final int TYPE_PHOTO = 11;
    public static final int TYPE_GROUP_MEMBERSHIP = 13;
    public static final int TYPE_WEBSITE = 14;

    /**
     * The provider's row _ID. It stays 0 when the four-argument constructor is used.
     */
    private long id;
    private long rawContactId;
    private int type;
    private String data1;
    private String data2;

    public RawDataBean(long rawContactId, long id, int type, String data1,
            String data2) {
        this.rawContactId = rawContactId;
        this.id = id;
        this.type = type;
        this.data1 = data1;
        this.data2 = data2;
    }

    /**
     * For rows not yet stored: id keeps its default of 0 until setId is called.
     */
    public RawDataBean(long rawContactId, int type, String data1, String data2) {
        this.type = type;
        this.data1 = data1;
        this.data2 = data2;
        this.rawContactId = rawContactId;
    }

    /**
     * Returns "" for any type outside the ten constants, for example 6 or 0. ContactInfoUtil's
     * insert methods check for "" and refuse to write in that case.
     */
    public String getMimeType() {
        String mimeType = "";
        switch (type) {
        case RawDataBean.TYPE_NAME:
            mimeType = StructuredName.CONTENT_ITEM_TYPE;
            break;
        case RawDataBean.TYPE_PHONE:
            mimeType = Phone.CONTENT_ITEM_TYPE;
            break;
        case RawDataBean.TYPE_EMAIL:
            mimeType = Email.CONTENT_ITEM_TYPE;
            break;
        case RawDataBean.TYPE_POSTAL_ADDRESS:
            mimeType = StructuredPostal.CONTENT_ITEM_TYPE;
            break;
        case RawDataBean.TYPE_NICKNAME:
            mimeType = Nickname.CONTENT_ITEM_TYPE;
            break;
        case RawDataBean.TYPE_GROUP_MEMBERSHIP:
            mimeType = GroupMembership.CONTENT_ITEM_TYPE;
            break;
        case RawDataBean.TYPE_ORGANIZATION:
            mimeType = Organization.CONTENT_ITEM_TYPE;
            break;
        case RawDataBean.TYPE_IM:
            mimeType = Im.CONTENT_ITEM_TYPE;
            break;
        case RawDataBean.TYPE_WEBSITE:
            mimeType = Website.CONTENT_ITEM_TYPE;
            break;
        case RawDataBean.TYPE_PHOTO:
            mimeType = Photo.CONTENT_ITEM_TYPE;
            break;
        default:
            break;
        }
        return mimeType;
    }

    /**
     * Calls equals on the constants, so a null mimeType returns 0 without throwing. A MIME type
     * that is not listed also gives 0, which callers use to drop the row.
     */
    public static int getTypeByMimeType(String mimeType) {
        int rawDataTyp = 0;
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_NAME;
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_PHONE;
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_EMAIL;
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_POSTAL_ADDRESS;
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_NICKNAME;
        } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_GROUP_MEMBERSHIP;
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_ORGANIZATION;
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_IM;
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_WEBSITE;
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
            rawDataTyp = RawDataBean.TYPE_PHOTO;
        }
        return rawDataTyp;
    }

    /**
     * Compares type, rawContactId, data1 and data2 but not id. A null data field equals only
     * another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        RawDataBean that = (RawDataBean) o;
        if (type != that.type) {
            return false;
        }
        if (rawContactId != that.rawContactId) {
            return false;
        }
        if (data1 != null ? !data1.equals(that.data1) : that.data1 != null) {
            return false;
        }
        return data2 == null ? (that.data2 == null) : data2
                .equals(that.data2);
    }


    /**
     * Getter for property 'id'.
     *
     * @return Value for property 'id'.
     */
    public long getId() {
        return id;
    }

    /**
     * Setter for property 'id'.
     *
     * @param id Value to set for property 'id'.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Getter for property 'rawContactId'.
     *
     * @return Value for property 'rawContactId'.
     */
    public long getRawContactId() {
        return rawContactId;
    }

    /**
     * Setter for property 'rawContactId'.
     *
     * @param rawContactId Value to set for property 'rawContactId'.
     */
    public void setRawContactId(long rawContactId) {
        this.rawContactId = rawContactId;
    }

    /**
     * Getter for property 'type'.
     *
     * @return Value for property 'type'.
     */
    public int getType() {
        return type;
    }

    /**
     * Setter for property 'type'.
     *
     * @param type Value to set for property 'type'.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Getter for property 'data1'.
     *
     * @return Value for property 'data1'.
     */
    public String getData1() {
        return data1;
    }

    /**
     * Setter for property 'data1'.
     *
     * @param data1 Value to set for property 'data1'.
     */
    public void setData1(String data1) {
        this.data1 = data1;
    }

    /**
     * Getter for property 'data2'.
     *
     * @return Value for property 'data2'.
     */
    public String getData2() {
        return data2;
    }

    /**
     * Setter for property 'data2'.
     *
     * @param data2 Value to set for property 'data2'.
     */
    public void setData2(String data2) {
        this.data2 = data2;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XORing its high and low halves.
        int result = (int) (rawContactId  ^ (rawContactId  >>> 32));
        result = 31 * result + type;
        result = 31 * result + (data1 != null ? data1.hashCode() : 0);
        result = 31 * result + (data2 != null ? data2.hashCode() : 0);
        // Uses the same fields as equals, so equal beans hash alike. For example, rawContactId 5
        // with type 5 and null data gives 5, then 160, then 4960, then 153760. Changing any of
        // these fields changes the hash, so a bean held in a hash-based collection would no longer
        // be found; changing id does not.
        return result;
    }
}
