/*
 * Data-free marker event; the private constructor leaves create() as the only source.
 */
package com.daldato.dxbb.view.keyboard.event;

public class VibrateEvent {

    private VibrateEvent() {

    }

    public static VibrateEvent create() {
        return new VibrateEvent();
    }

}
