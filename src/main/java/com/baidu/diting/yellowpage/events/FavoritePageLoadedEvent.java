/*
 * Event with one flag reporting the favorite page's load state; the flag is set at construction
 * and read through isLoaded.
 */
package com.baidu.diting.yellowpage.events;

public class FavoritePageLoadedEvent {
    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public FavoritePageLoadedEvent(boolean loaded) {
        this.loaded = loaded;
    }
}
