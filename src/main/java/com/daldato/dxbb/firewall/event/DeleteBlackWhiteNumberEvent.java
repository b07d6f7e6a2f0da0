/*
 * Delete request for a white or black list entry, identified by its database row id; a row view
 * posts it when that id is positive.
 */
package com.daldato.dxbb.firewall.event;

public class DeleteBlackWhiteNumberEvent {
    private long rowId;

    private DeleteBlackWhiteNumberEvent() {
    }

    public static DeleteBlackWhiteNumberEvent create(long rowId) {
        DeleteBlackWhiteNumberEvent o = new DeleteBlackWhiteNumberEvent();
        o.rowId = rowId;
        return o;
    }

    public long getRowId() {
        return rowId;
    }
}
