/*
 * Carries a clicked view and its position. The view reference is stored as given, and instances
 * are built only through of, which sets both fields together.
 */
package com.daldato.dxbb.event;

import android.view.View;

public class PerformItemClickEvent {
    private View view;
    private int position;

    private PerformItemClickEvent() {
    }

    public static PerformItemClickEvent of(View view, int position) {
        PerformItemClickEvent event = new PerformItemClickEvent();
        event.view = view;
        event.position = position;
        return event;
    }

    public View getView() {
        return view;
    }

    public int getPosition() {
        return position;
    }
}
