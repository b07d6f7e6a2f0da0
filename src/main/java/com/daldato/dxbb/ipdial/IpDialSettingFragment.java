/*
 * Hosts the IP dial settings layout and, on every resume, finds the preference screen in the
 * activity and refreshes its categories; refreshPreferences is public, so callers can also trigger
 * this refresh outside onResume.
 */
package com.daldato.dxbb.ipdial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.PreferenceScreen;

public class IpDialSettingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ip_dial_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        refreshPreferences();
    }

    public void refreshPreferences() {
        // Requires a PreferenceScreen with id preference_screen in the activity; a view of any
        // other type fails the cast.
        PreferenceScreen screen = (PreferenceScreen) getActivity().findViewById(R.id.preference_screen);
        screen.refreshCategories();
    }
}
