/*
 * Event holding a list of missed-call contact entries, stored unchecked from a raw List in one
 * public field.
 */
package com.baidu.diting.timeline.event;

import com.baidu.diting.timeline.db.bean.BaseContactInfo;

import java.util.List;

public class MissedCallLogsReadyEvent {
    public List<BaseContactInfo> missedCallLogs;

    public MissedCallLogsReadyEvent(List missedCallLogs) {
        this.missedCallLogs = missedCallLogs;
    }
}
