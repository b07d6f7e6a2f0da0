/*
 * Carries a list position and an offset, both plain ints stored as given. Instances are built only
 * through of.
 */
package com.daldato.dxbb.event;

public class ListStableEvent {
    private int position;
    private int offset;

    private ListStableEvent(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }

    public static ListStableEvent of(int position, int offset) {
        return new ListStableEvent(position, offset);
    }

    public int getPosition() {
        return position;
    }

    public int getOffset() {
        return offset;
    }
}
