/*
 * Callback pair for two kinds of call-log notification: contents changed, or reset.
 */
package com.baidu.diting.timeline.interfaces;

public interface ICallogObserverAdapter {
    void onCallLogsChanged();
    void onCallLogsReset();
}
