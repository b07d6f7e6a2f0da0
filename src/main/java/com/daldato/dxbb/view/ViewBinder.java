package com.daldato.dxbb.view;

import android.view.View;

/**
 * The data type is not checked here; each implementation decides what it accepts.
 */
public interface ViewBinder {
    /**
     * bind the data to the view.
     * 
     * @param view the view to display data.
     * @param data the data to display
     */
    void bind(View view, Object data);
}
