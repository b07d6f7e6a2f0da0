/*
 * Event wrapping one MenuSetEntity; create is the only way to build it, and subscribers read the
 * public menuSet field directly.
 */
package com.baidu.diting.yellowpage.events;

import com.baidu.diting.yellowpage.entity.v2.MenuSetEntity;

public class MenuSetEvent {
    public MenuSetEntity menuSet;

    private MenuSetEvent(MenuSetEntity menuSet) {
        this.menuSet = menuSet;
    }

    public static MenuSetEvent create(MenuSetEntity entity) {
        return new MenuSetEvent(entity);
    }
}
