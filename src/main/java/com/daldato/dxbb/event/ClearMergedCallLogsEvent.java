/*
 * Carries the merged call log model to clear. The model reference is stored as given, and of is
 * the only public way to build the event.
 */
package com.daldato.dxbb.event;

import com.daldato.dxbb.model.MergedCallLogModel;

public class ClearMergedCallLogsEvent {
    private MergedCallLogModel model;

    private ClearMergedCallLogsEvent() {
    }

    public static ClearMergedCallLogsEvent of(MergedCallLogModel model) {
        ClearMergedCallLogsEvent event = new ClearMergedCallLogsEvent();
        event.model = model;
        return event;
    }

    public MergedCallLogModel getModel() {
        return model;
    }
}
