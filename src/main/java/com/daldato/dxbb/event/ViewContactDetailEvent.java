/*
 * Event carrying a contact id and a manner flag, built only through the two create factories.
 */
package com.daldato.dxbb.event;

public class ViewContactDetailEvent {

    private String contactId;
    private boolean manner;

    private ViewContactDetailEvent() {
    }

    /**
     * Leaves manner at its default false, so this gives the same result as create(contactId,
     * false).
     */
    public static ViewContactDetailEvent create(String contactId) {
        ViewContactDetailEvent event = new ViewContactDetailEvent();
        event.contactId = contactId;
        return event;
    }

    public static ViewContactDetailEvent create(String contactId,boolean startMannerMode) {
        ViewContactDetailEvent event = new ViewContactDetailEvent();
        event.contactId = contactId;
        event.manner = startMannerMode;
        return event;
    }

    public String getContactId() {
        return contactId;
    }

    public boolean getManner(){
        return manner;
    }

}
