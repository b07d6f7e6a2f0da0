/*
 * Only public fields and no logic. Gson writes each field under its own name, so renaming a field
 * changes the request body.
 */
package com.baidu.diting.feedback;

import com.baidu.android.UnProguardable;

/**
 * Body of a feedback send request, serialized with Gson by FeedbackChatManager.sendFeedback. md5
 * signs the other fields.
 */
public class FeedbackMessage implements UnProguardable {
    public String username;
    public long userid;
    public String product;
    public String version;
    public int platform;
    public String pversion;
    public String phone;
    public String network;
    public String uiposition;
    public String content;
    public String contact;
    public String deviceToken;
    public String uuid;
    public String md5;
}
