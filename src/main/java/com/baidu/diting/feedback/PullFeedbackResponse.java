/*
 * Filled by Gson by field name; messageReplyInfo stays null when the reply has no such field.
 */
package com.baidu.diting.feedback;

import com.baidu.android.UnProguardable;

import java.util.List;

/**
 * Reply to a pull: status 0 is success, with the replies oldest first.
 */
public class PullFeedbackResponse implements UnProguardable {
    public int status;
    public List<FeedbackMessageReplyInfo> messageReplyInfo;
}
