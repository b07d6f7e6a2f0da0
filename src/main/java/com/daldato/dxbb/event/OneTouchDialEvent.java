/*
 * Carries a key number and a contact ID for one-touch dialing. Both are set together in of, the
 * only public factory.
 */
package com.daldato.dxbb.event;

public class OneTouchDialEvent {
    private int key;
    private int contactId;

    private OneTouchDialEvent() {

    }

    public static OneTouchDialEvent of(int key, int contactId) {
        OneTouchDialEvent event = new OneTouchDialEvent();
        event.key = key;
        event.contactId = contactId;
        return event;
    }

    public int getKey() {
        return key;
    }

    public int getContactId() {
        return contactId;
    }
}
