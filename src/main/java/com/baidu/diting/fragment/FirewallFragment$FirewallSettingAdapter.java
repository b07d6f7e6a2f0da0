package com.baidu.diting.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class FirewallFragment$FirewallSettingAdapter extends FragmentPagerAdapter {

    public FirewallFragment$FirewallSettingAdapter(FirewallFragment firewallfragment, FragmentManager fm) {
        super(fm);
        fragment = firewallfragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragment.fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at three to match the tabs. getItem fails if the fragments list holds fewer
        // entries.
        return 3;
    }

    final FirewallFragment fragment;
}
