/*
 * Turns a long press into a PasteEvent posted on the keyboard event bus.
 */
package com.daldato.common.widget;

import android.view.View;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.view.keyboard.event.PasteEvent;

/**
 * A long press on the number box pastes, as a long press on the call button does.
 */
class AutoFitTextLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        EventBusFactory.keyboardBus.post(PasteEvent.create());
        // Returning true consumes the long press, so no other long-press handling follows.
        return true;
    }
}
