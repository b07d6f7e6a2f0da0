/*
 * Shows the firewall rules layout and, each time the fragment resumes, asks the preference screen
 * found in the host activity to rebuild its categories, so that settings changed elsewhere show up
 * again.
 */
package com.daldato.dxbb.firewall;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.PreferenceScreen;

public class FirewallRulesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached here, because the fragment manager adds the returned
        // view to the container itself.
        View v = inflater.inflate(R.layout.firewall_rules, container, false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshPreferenceScreen(getActivity(), R.id.preference_screen);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The screen is looked up through the whole activity, not this fragment's view. If no view
     * with that id exists, the call does nothing.
     */
    void refreshPreferenceScreen(Activity host, int preferenceScreenId) {
        PreferenceScreen preferenceScreen = (PreferenceScreen) host.findViewById(preferenceScreenId);
        if (preferenceScreen != null) {
            preferenceScreen.refreshCategories();
        }
    }
}
