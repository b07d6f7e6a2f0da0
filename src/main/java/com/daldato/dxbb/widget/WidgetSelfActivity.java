/*
 * An activity with no layout of its own: on create it places a WidgetSelfFragment over the whole
 * content area and hands it the launching intent's extras.
 */
package com.daldato.dxbb.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daldato.dxbb.widget.fragment.WidgetSelfFragment;

/**
 * Opened from the widget's own slot: shows WidgetSelfFragment, which gets the intent's extras
 * (such as "enter_from_widget") as its arguments.
 */
public class WidgetSelfActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetSelfFragment fragment = new WidgetSelfFragment();
        // When the intent has no extras, the fragment gets null arguments and must handle that.
        fragment.setArguments(getIntent().getExtras());
        // This also runs on re-creation, so a fresh fragment replaces any one the fragment manager
        // restored.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
