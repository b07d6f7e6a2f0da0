/*
 * Event carrying a number string, readable only through its getter.
 */
package com.daldato.dxbb.event;

public class EditBeforeCallEvent {
    private String number;

    public String getNumber() {
        return number;
    }
}
