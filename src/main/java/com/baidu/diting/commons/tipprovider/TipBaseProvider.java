/*
 * Holds the listener list shared by every provider. Adding skips null and duplicates, and removing
 * an absent listener does nothing.
 */
package com.baidu.diting.commons.tipprovider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of a provider. Subclasses say when they are enabled and call
 * {@link #notifyDataChanged()} when that may have changed.
 */
public abstract class TipBaseProvider implements ITipProvider {

    private final List<IDataChangeListener> listeners = new ArrayList<IDataChangeListener>();

    @Override
    public void addListener(IDataChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(IDataChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener, in the order they were added. A listener may remove itself meanwhile.
     */
    protected void notifyDataChanged() {
        // Iterating a copy lets a listener add or remove listeners during the call without
        // breaking the loop. A listener added meanwhile is first told on the next change.
        List<IDataChangeListener> copy = new ArrayList<IDataChangeListener>(listeners);
        for (IDataChangeListener listener : copy) {
            listener.onDataChanged();
        }
    }
}
