/*
 * Bus event wrapping a ContactModel built from a display name and a phone number; instances are
 * made only through the static create factory.
 */
package com.baidu.diting.phonedata.events;

import com.daldato.dxbb.model.ContactModel;

public class ContactItemQueryEvent {

    private ContactModel contact;

    private ContactItemQueryEvent(String name, String number) {
        this.contact = new ContactModel(name, number);
    }

    public ContactModel getContact() {
        return contact;
    }

    public static ContactItemQueryEvent create(String name, String number) {
        return new ContactItemQueryEvent(name, number);
    }
}
