/*
 * Field-less signal that data initialization has finished, built through create.
 */
package com.daldato.dxbb.event;

public class DataInitFinishEvent {

    private DataInitFinishEvent() {
    }

    public static DataInitFinishEvent create() {
        return new DataInitFinishEvent();
    }
}
