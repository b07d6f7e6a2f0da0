/*
 * Lazy singleton push receiver whose chain starts with one PushYellowPageShowFilter; the holder
 * class defers construction until getInstance is first called.
 */
package com.baidu.diting.notification;

public class PushYellowPageManager extends AbstractPushReciever {

    private PushYellowPageManager() {
        addShowFilter(new PushYellowPageShowFilter());
    }

    public static PushYellowPageManager getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static PushYellowPageManager instance =
                new PushYellowPageManager();
    }
}
