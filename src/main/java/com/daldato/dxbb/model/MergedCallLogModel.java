/*
 * Stands for all calls with one number as a single entry. The inherited fields hold a cover call,
 * and mCallLogs holds every call in the order added. Both counts read only the leading run of that
 * list, so they assume it is newest first.
 */
package com.daldato.dxbb.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MergedCallLogModel extends CallLogModel implements Serializable, Iterable<CallLogModel> {
    private List<CallLogModel> mCallLogs;

    public MergedCallLogModel() {
        mCallLogs = new ArrayList<CallLogModel>();
    }

    public MergedCallLogModel(CallLogModel callLog) {
        this();
        add(callLog);
    }

    public void add(CallLogModel callLog) {
        add(callLog, true);
    }

    /**
     * With asCover, the call's fields overwrite the cover; the call is appended in either case.
     */
    public void add(CallLogModel callLog, boolean asCover) {
        if (asCover) {
            updateCoverInfo(callLog);
        }

        mCallLogs.add(callLog);
    }

    private void updateCoverInfo(CallLogModel callLog) {
        mId = callLog.mId;
        mName = callLog.mName;
        mNumber = callLog.mNumber;
        mDate = callLog.mDate;
        mDuration = callLog.mDuration;
        mType = callLog.mType;
    }

    public int getCallCount() {
        return mCallLogs.size();
    }

    /**
     * Counts only the leading run of missed or ring-once calls and stops at the first other type:
     * MISSED, RINGONCE, INCOMING, MISSED gives 2.
     */
    public int getMissedCount() {
        int count = 0;
        for (CallLogModel log : mCallLogs) {
            if (log.getType() == CallType.MISSED || log.getType() == CallType.RINGONCE) {
                ++count;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Counts only the leading ring-once calls: RINGONCE, MISSED, RINGONCE gives 1.
     */
    public int getRingOnceCount() {
        int count = 0;
        for (CallLogModel log : mCallLogs) {
            if (log.getType() != CallType.RINGONCE) {
                break;
            }
            ++count;
        }
        return count;
    }

    @Override
    public Iterator<CallLogModel> iterator() {
        return mCallLogs.iterator();
    }

}
