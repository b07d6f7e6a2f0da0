package com.baidu.diting.contact;

import android.content.Context;

public class ContactDetailItemFactory {

    /**
     * Type 5 gives a phone row, and types 1 and 8 give a simple row. Any other type returns null.
     */
    public static IContactDetailItem createItem(Context context, int type) {
        IContactDetailItem item = null;
        switch (type) {
        case 5:
            item = new ContactDetailPhoneItem(context, type);
            break;
        case 1:
        case 8:
            item = new ContactDetailSimpleItem(context, type);
            break;
        default:
            break;
        }
        return item;
    }
}
