/*
 * The fields map by name to the body. startTime is a Long rather than a long, which is what lets
 * it stay null and be left out.
 */
package com.baidu.diting.feedback;

import com.baidu.android.UnProguardable;

/**
 * Body of a reply pull, serialized with Gson. startTime stays null, and so out of the body, until
 * a pull has stored a create time.
 */
public class PullFeedbackRequest implements UnProguardable {
    public int limit;
    public String uuid;
    public int type;
    public Long startTime;
}
