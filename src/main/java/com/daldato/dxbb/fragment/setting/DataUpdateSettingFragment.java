/*
 * Shows the data update settings screen: onCreateView inflates the layout and keeps its root, and
 * onActivityCreated reads the fragment arguments and checks the notification-entry flag when
 * arguments exist.
 */
package com.daldato.dxbb.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;

public class DataUpdateSettingFragment extends BaseFragment {

    private View rootView;

    /**
     * Whether user enters this fragment by click the notification.
     */
    public static final String enterFromNotificationExtra = "enter_from_notification";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.data_update_setting, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are absent when the fragment was created without a bundle, so the null check
        // guards the lookup, and the flag defaults to false.
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean(enterFromNotificationExtra, false)) {
            }
        }
    }
}
