/*
 * Request to delete one firewall log entry, identified only by its database row id.
 */
package com.daldato.dxbb.firewall.event;

public class DeleteLogEvent {
    private long rowId;

    private DeleteLogEvent() {
    }

    public static DeleteLogEvent create(long rowId) {
        DeleteLogEvent o = new DeleteLogEvent();
        o.rowId = rowId;
        return o;
    }

    public long getRowId() {
        return rowId;
    }
}
