package com.baidu.diting.contact;

import android.content.Context;

public class ContactDetailItemFactory {

    /**
     * A phone gives a phone row, and an email or postal address gives a simple row. Any other type returns null.
     */
    public static IContactDetailItem createItem(Context context, int type) {
        IContactDetailItem item = null;
        switch (type) {
        case RawDataBean.TYPE_PHONE:
            item = new ContactDetailPhoneItem(context, type);
            break;
        case RawDataBean.TYPE_EMAIL:
        case RawDataBean.TYPE_POSTAL_ADDRESS:
            item = new ContactDetailSimpleItem(context, type);
            break;
        default:
            break;
        }
        return item;
    }
}
