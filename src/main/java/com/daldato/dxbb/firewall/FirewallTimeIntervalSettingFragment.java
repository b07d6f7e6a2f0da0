/*
 * Reuses the IP-dial time interval settings screen for the firewall by swapping in a list adapter
 * bound to the firewall's time-interval preference key.
 */
package com.daldato.dxbb.firewall;

import android.os.Bundle;

import com.daldato.dxbb.R;
import com.daldato.dxbb.ipdial.IpDialListSettingAdapter;
import com.daldato.dxbb.ipdial.IpDialTimeIntervalSettingFragment;

public class FirewallTimeIntervalSettingFragment extends IpDialTimeIntervalSettingFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This replaces whatever adapter the parent set, once the parent's setup has run. The
        // preference key string and the time icon are passed in, and the null argument is passed
        // as is.
        setListAdapter(new IpDialListSettingAdapter(getActivity(),
                getResources().getString(R.string.pref_key_firewall_time_interval), null,
                com.daldato.dxbb.R.drawable.ip_icon_time));
    }

}
