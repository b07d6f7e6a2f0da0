/*
 * Field-less signal to clear ring-once call logs and add to the black list, created only through
 * create.
 */
package com.daldato.dxbb.event;

public class ClearRingOnceCallLogAndAddToBlackListEvent {

    private ClearRingOnceCallLogAndAddToBlackListEvent() {
    }

    public static ClearRingOnceCallLogAndAddToBlackListEvent create() {
        return new ClearRingOnceCallLogAndAddToBlackListEvent();
    }
}
