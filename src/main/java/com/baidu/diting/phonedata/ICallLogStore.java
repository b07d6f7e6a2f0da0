/*
 * Contract for the call log: latest sequence id, full list, existence check by number and time,
 * newest entry.
 */
package com.baidu.diting.phonedata;

import com.daldato.dxbb.model.CallLogModel;

import java.util.List;

public interface ICallLogStore {

    /**
     * 获取最新的通话记录序列号id。
     * 
     * @return 记录序列号
     */
    long getLatestCallLogId();

    List<CallLogModel> getCallLogs();

    boolean hasCallLog(String phoneNumber, long date);
    
    CallLogModel getLatestCallLog();
}
