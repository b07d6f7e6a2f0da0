/*
 * Event carrying a number and a dialNow flag, both readable only through getters.
 */
package com.daldato.dxbb.event;

public class HandleOneTouchDialEvent {

    private String number;

    private boolean dialNow;

    public String getNumber() {
        return number;
    }

    public boolean isDialNow() {
        return dialNow;
    }

}
