/*
 * Gson target for the data object of a pull response. type selects the layout and the tap target,
 * noticeTitle and noticeContent fill the notification, and mainUrl and title drive the main tap.
 */
package com.baidu.diting.notification;

import com.baidu.android.UnProguardable;

import java.util.List;

public class PushYellowPageResponse implements UnProguardable {
    public String type;
    public String noticeTitle;
    public String noticeContent;
    public String mainUrl;

    public String title;

    public List<PushYellowPageIcon> iconList;

    @Override
    public String toString() {
        // title is left out of this string.
        return "PushYellowPageResponse{" +
                "type='" + type + '\'' +
                ", noticeTitle='" + noticeTitle + '\'' +
                ", noticeContent='" + noticeContent + '\'' +
                ", mainUrl='" + mainUrl + '\'' +
                ", iconList=" + iconList +
                '}';
    }
}
