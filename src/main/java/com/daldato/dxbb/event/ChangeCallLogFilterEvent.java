/*
 * Carries the call log filter to switch to. The private constructor means of is the only way to
 * build one, and the filter is stored as passed.
 */
package com.daldato.dxbb.event;

import com.daldato.dxbb.enums.CallLogFilter;

public class ChangeCallLogFilterEvent {
    private CallLogFilter filter;

    private ChangeCallLogFilterEvent() {}

    public static ChangeCallLogFilterEvent of(CallLogFilter filter) {
        ChangeCallLogFilterEvent event = new ChangeCallLogFilterEvent();
        event.filter = filter;
        return event;
    }

    public CallLogFilter getFilter() {
        return filter;
    }
}
