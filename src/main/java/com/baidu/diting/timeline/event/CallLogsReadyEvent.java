/*
 * Event holding a list of contact entries, stored unchecked from a raw List in one public field.
 */
package com.baidu.diting.timeline.event;

import com.baidu.diting.timeline.db.bean.BaseContactInfo;

import java.util.List;

public class CallLogsReadyEvent {
    public List<BaseContactInfo> callLogs;

    public CallLogsReadyEvent(List callLogs) {
        this.callLogs = callLogs;
    }
}
