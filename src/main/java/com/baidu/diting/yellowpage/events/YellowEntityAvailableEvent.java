/*
 * Event that delivers one YellowPageIndexEntityV2 to subscribers; the entity is fixed at creation
 * through create, read back with getEntity, and has no setter.
 */
package com.baidu.diting.yellowpage.events;

import com.baidu.diting.yellowpage.entity.v2.YellowPageIndexEntityV2;

public class YellowEntityAvailableEvent {
    private YellowPageIndexEntityV2 entity;

    private YellowEntityAvailableEvent(YellowPageIndexEntityV2 entityV2) {
        entity = entityV2;
    }

    public YellowPageIndexEntityV2 getEntity() {
        return entity;
    }

    public static YellowEntityAvailableEvent create(YellowPageIndexEntityV2 entityV2) {
        return new YellowEntityAvailableEvent(entityV2);
    }

}
