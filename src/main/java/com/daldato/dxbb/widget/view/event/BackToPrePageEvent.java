/*
 * A marker event with no data; getInstance lazily creates one shared object and returns it on
 * every later call.
 */
package com.daldato.dxbb.widget.view.event;

public class BackToPrePageEvent {
    private static BackToPrePageEvent sInstance;

    private BackToPrePageEvent() {
    }

    public static BackToPrePageEvent getInstance() {
        if (sInstance == null) {
            sInstance = new BackToPrePageEvent();
        }
        return sInstance;
    }
}
