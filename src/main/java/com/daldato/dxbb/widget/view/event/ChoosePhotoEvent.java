/*
 * A marker event with no data, handed out as a single lazily created instance, so every poster
 * sends the same object.
 */
package com.daldato.dxbb.widget.view.event;

/**
 * Event for choosing a photo.
 */
public class ChoosePhotoEvent {
    private static ChoosePhotoEvent sInstance;

    private ChoosePhotoEvent() {
    }

    public static ChoosePhotoEvent getInstance() {
        if (sInstance == null) {
            sInstance = new ChoosePhotoEvent();
        }

        return sInstance;
    }
}
