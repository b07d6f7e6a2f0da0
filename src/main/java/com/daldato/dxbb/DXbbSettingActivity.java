/*
 * A deprecated settings screen that shows DialerSettingFragment as its whole content and listens
 * for ActionRouterPref changes only while it is in the foreground.
 */
package com.daldato.dxbb;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daldato.dxbb.fragment.setting.DialerSettingFragment;
import com.daldato.dxbb.preference.ActionRouterPref;

@Deprecated
public class DXbbSettingActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialerSettingFragment fragment = new DialerSettingFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    private SettingChangeListener listener = new SettingChangeListener(this);

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so the two calls stay paired while the
        // screen moves in and out of the foreground.
        ActionRouterPref.Registry.register(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionRouterPref.Registry.unregister(listener);
    }
}
