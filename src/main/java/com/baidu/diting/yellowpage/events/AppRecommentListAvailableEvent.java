/*
 * Carries a list of recommended app entities to subscribers; create stores the given list
 * reference without copying it, and subscribers read the public appEntities field.
 */
package com.baidu.diting.yellowpage.events;

import com.baidu.diting.yellowpage.entity.v2.YAppEntity;

import java.util.List;

public class AppRecommentListAvailableEvent {
    public List<YAppEntity> appEntities;

    private AppRecommentListAvailableEvent(List<YAppEntity> appEntities) {
        this.appEntities = appEntities;
    }

    public static AppRecommentListAvailableEvent create(List<YAppEntity> list) {
        return new AppRecommentListAvailableEvent(list);
    }
}
