/*
 * Turns one boolean setting into a tip. isEnabled reads the value through DFPreferenceManager on
 * every call. The provider listens to the same default preferences file that DFPreferenceManager
 * writes, so any write to its key reaches its own listeners.
 */
package com.baidu.diting.commons.tipprovider;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.android.storage.DFPreferenceManager;

/**
 * A tip kept by one boolean in the app's settings store (DFPreferenceManager). It is enabled when
 * the stored value (defValue when unset) differs from reverse: with reverse true the tip shows
 * until the key is set true, with reverse false it shows while the key is true. A write to the key
 * tells the listeners.
 */
public class PreferenceProvider extends TipBaseProvider implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private final String key;
    private final boolean reverse;
    private final boolean defValue;

    /**
     * Needs DFPreferenceManager.init to have run.
     */
    public PreferenceProvider(String key, boolean reverse, boolean defValue) {
        this.key = key;
        this.reverse = reverse;
        this.defValue = defValue;
        // SharedPreferences keeps this listener weakly, so it lives as long as the provider.
        PreferenceManager.getDefaultSharedPreferences(DFPreferenceManager.getContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean isEnabled() {
        // Example with reverse true and defValue false: unset gives false != true, so the tip
        // shows. After putBoolean(key, true) it is true != true, and the tip hides.
        return DFPreferenceManager.getBoolean(key, defValue) != reverse;
    }

    @Override
    public int getTipCount() {
        return isEnabled() ? 1 : 0;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changedKey) {
        // Changes to other keys in the same file are ignored.
        if (key.equals(changedKey)) {
            notifyDataChanged();
        }
    }
}
