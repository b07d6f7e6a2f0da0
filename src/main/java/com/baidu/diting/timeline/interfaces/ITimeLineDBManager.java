/*
 * Storage contract for three kinds of timeline data: plain numbers, recommendations (removed by
 * number) and call records. It is set up through init with an Android Context, released with
 * close, and clearAll wipes stored data.
 */
package com.baidu.diting.timeline.interfaces;

import android.content.Context;

import com.baidu.diting.timeline.db.bean.Call;
import com.baidu.diting.timeline.db.bean.RecommendInfo;

import java.util.List;

public interface ITimeLineDBManager {

    void init(Context context);

    void close();

    void addContactNumber(String number);

    void deleteNumber(String number);

    void clearAll();

    List<String> getNumbers();

    void addRecommend(RecommendInfo info);

    void deleteRecommend(String number);

    List<RecommendInfo> getRecommends();

    void addCall(Call call);

    void deleteCall(Call call);

    List<Call> getCalls();
}
