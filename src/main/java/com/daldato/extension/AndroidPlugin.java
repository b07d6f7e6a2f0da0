package com.daldato.extension;

import android.content.Context;

/**
 * A plugin that needs Context to work.
 */
public interface AndroidPlugin extends Plugin {
    /**
     * Set the Android context for this plugin.
     */
    void setContext(Context c);
}
