/*
 * Contract of the red-dot tip sources: callers poll isEnabled and getTipCount and register a
 * listener to learn when to poll again.
 */
package com.baidu.diting.commons.tipprovider;

/**
 * A source of red-dot tips. A provider is enabled while it has something to show, and tells its
 * listeners when that may have changed.
 */
public interface ITipProvider {

    /**
     * Told when the provider's state may have changed; read isEnabled() and getTipCount() again.
     */
    public interface IDataChangeListener {
        /**
         * The call carries no data; the listener must read the provider itself.
         */
        public void onDataChanged();
    }

    /**
     * @return true while the tip should be shown
     */
    public boolean isEnabled();

    /**
     * @return the number to show with the tip, 0 when the tip is only a dot
     */
    public int getTipCount();

    public void addListener(IDataChangeListener listener);

    public void removeListener(IDataChangeListener listener);
}
