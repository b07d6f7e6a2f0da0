/*
 * Carries a flag telling whether a list should scroll to its top. The event is built through of.
 */
package com.daldato.dxbb.event;

public class ListScrollToTopEvent {
    private boolean toTop;

    private ListScrollToTopEvent(boolean toTop) {
        this.toTop = toTop;
    }

    public static ListScrollToTopEvent of(boolean toTop) {
        return new ListScrollToTopEvent(toTop);
    }
    
    public boolean isToTop() {
        return toTop;
    }
}
