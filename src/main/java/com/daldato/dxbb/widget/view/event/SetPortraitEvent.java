/*
 * An event carrying a portrait resource id through one shared instance.
 */
package com.daldato.dxbb.widget.view.event;

/**
 * Set portrait event, carrying the portrait resource id.
 */
public class SetPortraitEvent {
    private static SetPortraitEvent sInstance;
    private int portraitResourceId;

    private SetPortraitEvent() {

    }

    public static SetPortraitEvent of(int portraitResourceId) {
        if (sInstance == null) {
            sInstance = new SetPortraitEvent();
        }

        // Each call to of overwrites the id on that shared object, so any held reference reports
        // the most recent id, not the one it was created with.
        sInstance.portraitResourceId = portraitResourceId;

        return sInstance;
    }

    public int getPortraitResourceId() {
        return portraitResourceId;
    }
}
