/*
 * Shows WidgetDialogFragment as the whole content of an activity; widget slot clicks launch it
 * with the slot's extras.
 */
package com.daldato.dxbb.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daldato.dxbb.widget.fragment.WidgetDialogFragment;

/**
 * 把插件上的对话框封装成Activity
 *
 */
public class WidgetDialogActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetDialogFragment fragment = new WidgetDialogFragment();
        // Runs on every onCreate, so a recreated activity gets a fresh fragment in place of any
        // restored one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
