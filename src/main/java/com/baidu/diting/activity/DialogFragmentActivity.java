/*
 * Shows one fragment that fills the activity, created by reflection from the class name in the
 * "fragment" extra and given the "bundle" extra as its arguments. An empty name, or any failure
 * while creating or adding the fragment, finishes the activity.
 */
package com.baidu.diting.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.diting.commons.BaseActivity;

/**
 * Activity containing a single fragment, given by its class name.
 * 
 */
public class DialogFragmentActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT = "fragment";

    public static final String EXTRA_BUNDLE = "bundle";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadFragment();
    }

    private void loadFragment() {
        try {
            String fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT);

            if (TextUtils.isEmpty(fragmentClassName)) {
                finish();
                return;
            }

            // Needs a Fragment subclass with a public no-argument constructor; any other class
            // ends in the catch and finish.
            Fragment fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_BUNDLE));

            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
