/*
 * Event bus bound to HandlerHolder's work-thread enforcer and work handler, with the given name
 * passed to BaseEventBus.
 */
package com.baidu.diting.event;

import android.os.Handler;

public class BackgroundEventBus extends BaseEventBus {

    public BackgroundEventBus(String name) {
        super(HandlerHolder.workThreadEnforcer, name);
    }

    @Override
    protected Handler getHandler() {
        return HandlerHolder.workHandler;
    }

}
