/*
 * Value holder pairing a call log record id with a title and a Sim type. The constructor is
 * private, so create is the only way to build one, and each getter returns the stored value as
 * given.
 */
package com.baidu.diting.dualsim;

import com.daldato.dxbb.extension.DualSimExtension.Sim;

/**
 * 双卡状态信息
 *
 */
public class CallLogDualSimInfo {

    // 号码对应的来电或去电记录id
    private long mCallLogId;
    // 标题
    private String mTitle;
    // 卡类型
    private Sim mType;

    private CallLogDualSimInfo(long callLogId, String title, Sim type) {
        this.mCallLogId = callLogId;
        this.mTitle = title;
        this.mType = type;
    }

    /**
     * Does no checking: a null title or type is stored and returned as is.
     */
    public static CallLogDualSimInfo create(long callLogId, String title, Sim type) {
        return new CallLogDualSimInfo(callLogId, title, type);
    }

    /**
     * @return 卡类型
     */
    public Sim getmType() {
        return mType;
    }

    /**
     * @return 标题文本
     */
    public String getmTitle() {
        return mTitle;
    }

    /**
     * @return 来电或去电记录id
     */
    public long getmCallLogId() {
        return mCallLogId;
    }

}
