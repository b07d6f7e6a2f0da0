/*
 * Settings screen for the IP-dial number white list. It reuses IpDialNumberSettingFragment and
 * only supplies an adapter keyed by the white-list preference string.
 */
package com.daldato.dxbb.ipdial;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.daldato.dxbb.R;

public class IpDialWhiteListSettingFragment extends IpDialNumberSettingFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new IpDialNumberSettingAdapter(getActivity(), getResources().getString(
                R.string.pref_key_ip_dial_number_white_list), null);
    }
}
