/*
 * Gson fills both fields by name, so they must keep the names the reply uses.
 */
package com.baidu.diting.feedback;

import com.baidu.android.UnProguardable;

/**
 * Reply to a feedback send: status 0 is success, otherwise error says why.
 */
public class FeedbackResponse implements UnProguardable {
    public int status;
    public ErrorInfo error;
}
