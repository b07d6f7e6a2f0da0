/*
 * Deprecated call-settings fragment that inflates the settings layout and refreshes its
 * DialerSettingView on every resume.
 */
package com.daldato.dxbb.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;
import com.daldato.dxbb.view.setting.DialerSettingView;

/**
 * 通话设置Fragment
 */
@Deprecated
public class DialerSettingFragment extends BaseFragment {
    private DialerSettingView settingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.diting_dialer_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up through the activity, so this works only once the fragment's view is attached;
        // onResume relies on this field being set.
        settingView = (DialerSettingView) getActivity().findViewById(R.id.dialer_setting_view);
    }

    @Override
    public void onResume() {
        // Refresh happens before super.onResume, while the view is only marked active after it.
        settingView.refresh();
        super.onResume();
        settingView.setActive(true);
    }
}
