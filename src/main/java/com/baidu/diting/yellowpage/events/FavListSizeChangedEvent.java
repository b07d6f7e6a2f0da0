/*
 * Event with no payload that signals a change in the favorite list size; it can only be built
 * through create.
 */
package com.baidu.diting.yellowpage.events;

public class FavListSizeChangedEvent {
    public static FavListSizeChangedEvent create() {
        return new FavListSizeChangedEvent();
    }

    private FavListSizeChangedEvent() {

    }
}
