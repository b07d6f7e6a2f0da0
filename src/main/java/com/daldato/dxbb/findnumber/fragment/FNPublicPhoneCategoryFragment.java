/*
 * Shows the list of public phone categories. In onActivityCreated it prepares a progress dialog
 * and finds the category view and search title bar in the host activity. It sets the title bar
 * text and starts LoadCategoryTask. The event listener is registered only from onResume until
 * onPause.
 */
package com.daldato.dxbb.findnumber.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.diting.event.bus.EventDispatcher;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.view.FNPublicPhoneCategoryView;
import com.daldato.dxbb.findnumber.view.FNSearchTitlebar;

public class FNPublicPhoneCategoryFragment extends Fragment {
    FNPublicPhoneCategoryView categoryView;

    ProgressDialog progressDialog;
    FNSearchTitlebar titlebar;

    protected CategoryFragmentListener eventListener = new CategoryFragmentListener(this);

    public FNPublicPhoneCategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fn_public_phone_category_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog is only created and given its message here, which happens before the task
        // starts.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(StringResources.public_phone_inflate_message));

        // Views are looked up through the activity rather than this fragment's root, so these ids
        // must be unique in the activity's layout.
        categoryView = (FNPublicPhoneCategoryView) getActivity().findViewById(IdRes.public_phone_category_view);
        titlebar = (FNSearchTitlebar) getActivity().findViewById(IdRes.titlebar);

        titlebar.setTitle(StringResources.public_phone_category_content);

        // The task starts last, after the dialog, view and title bar fields it is constructed with
        // are set.
        new LoadCategoryTask(this).execute();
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
