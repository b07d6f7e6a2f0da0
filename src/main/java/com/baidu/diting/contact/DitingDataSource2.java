package com.baidu.diting.contact;

import android.content.Context;

import com.baidu.contact.widget.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the contacts of the device, with an extra copy of each starred
 * contact, to be used by the contact list
 */
public class DitingDataSource2 {

    /**
     * Retrieves the contact list from the phone to display
     *
     * @param context
     * @return The list of contacts to display
     */
    public static List<ContactItemInterface> getContactItems(Context context) {
        // Starred contacts appear twice, with the copy placed before the original. The list is
        // copied because List<ContactBean> cannot be returned as List<ContactItemInterface>.
        List<ContactBean> contacts = ContactInfoUtil.getContactsWithStarredCopies(
                context.getContentResolver());
        List<ContactItemInterface> contactItems = new ArrayList<ContactItemInterface>(contacts.size());
        for(ContactBean contact : contacts) {
            contactItems.add(contact);
        }
        return contactItems;
    }
}
