/*
 * Only data. The adapter, the chat view and the send events share these instances and change them
 * in place, as with isFailed.
 */
package com.baidu.diting.feedback;

import com.baidu.android.UnProguardable;

/**
 * One message of the feedback conversation, as the server sends it in a pull reply and as
 * DaoHelper stores it. type 1 is a message the user sent, 2 a reply from the service.
 */
public class FeedbackMessageReplyInfo implements UnProguardable {
    /**
     * Milliseconds since the epoch; send sets it from System.currentTimeMillis.
     */
    public long createTime;
    public String content;
    public int type;
    public boolean isFailed;
    /** View flag of FeedbackChatAdapter: whether the row shows its time. */
    public transient boolean isShowTime;
}
