/*
 * Shows the public phones of one category. The category name and type come from the host
 * activity's Intent extras, not from fragment arguments. If either is missing, the activity is
 * closed and nothing is loaded. Otherwise the phone view and title bar are found in the activity
 * and LoadPhonesTask starts. The event listener is registered only from onResume until onPause.
 */
package com.daldato.dxbb.findnumber.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.diting.event.bus.EventDispatcher;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.view.FNPublicPhoneView;
import com.daldato.dxbb.findnumber.view.FNSearchTitlebar;

public class FNPublicPhoneFragment extends Fragment {
    FNPublicPhoneView phoneView;
    FNSearchTitlebar titlebar;

    String categoryName;
    /**
     * A value of -1 means the type was not supplied, because that is the default passed to
     * getIntExtra.
     */
    int categoryType;

    ProgressDialog progressDialog;

    protected PhoneFragmentListener eventListener = new PhoneFragmentListener(this);

    public FNPublicPhoneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fn_public_phone_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        progressDialog = new ProgressDialog(activity);
        // The progress dialog is prepared before the extras are checked, so it exists even when
        // the activity is about to finish.
        progressDialog.setMessage(getString(StringResources.public_phone_inflate_message));

        categoryName = activity.getIntent().getStringExtra("category_name");
        categoryType = activity.getIntent().getIntExtra("category_type", -1);

        // The screen needs both values. For example, a name of "Bank" with no type extra reads -1
        // and closes the activity, leaving phoneView and titlebar null.
        if (TextUtils.isEmpty(categoryName) || categoryType == -1) {
            getActivity().finish();
        } else {
            phoneView = (FNPublicPhoneView) activity.findViewById(IdRes.public_phone_view);
            titlebar = (FNSearchTitlebar) activity.findViewById(IdRes.titlebar);

            // The task starts only after phoneView and titlebar have been found.
            new LoadPhonesTask(this).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventDispatcher.register(eventListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventDispatcher.unregister(eventListener);
    }
}
