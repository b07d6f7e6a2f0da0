/*
 * Supplies the number-list screen with an IpDialNumberSettingAdapter bound to the black-list
 * preference key with no sub key, and takes every button, input and contact-picking behaviour from
 * IpDialNumberSettingFragment.
 */
package com.daldato.dxbb.ipdial;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.daldato.dxbb.R;

public class IpDialBlackListSettingFragment extends IpDialNumberSettingFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new IpDialNumberSettingAdapter(getActivity(),
                getResources().getString(R.string.pref_key_ip_dial_number_black_list), null);
    }
}
