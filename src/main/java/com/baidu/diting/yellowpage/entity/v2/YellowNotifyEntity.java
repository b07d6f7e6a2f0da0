/*
 * Notification data in which every field is a String, even total, used, left and isSuccess. Any
 * numeric or boolean use therefore needs parsing by the caller.
 */
package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.android.UnProguardable;

public class YellowNotifyEntity implements UnProguardable {

    public String isSuccess;

    public String id;

    public String total;

    public String used;

    public String left;

    public String update;

    public String uptime;

    public String noticeTitle;

    public String noticeContent;

    public String jumbUrl;

    public String device_id;

    public String title;
}
