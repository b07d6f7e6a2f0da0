package com.baidu.diting.fragment;

import android.view.View;

import com.baidu.diting.event.KeyboardEvents;
import com.daldato.dxbb.EventBusFactory;

class FragmentTabAdapter$2 implements View.OnClickListener {
    final FragmentTabAdapter adapter;

    FragmentTabAdapter$2(FragmentTabAdapter fragmentTabAdapter) {
        this.adapter = fragmentTabAdapter;
    }

    /**
     * Each click posts a new toggle event rather than a fixed shown or hidden state.
     */
    @Override
    public void onClick(View view) {
        EventBusFactory.keyboardBus.post(new KeyboardEvents.ToggleKeyboardVisibilityEvent());
    }
}
