/*
 * Hosts the city picker screen: it inflates a layout holding an FNCityView and sets the action bar
 * title. The root view is kept from onCreateView so that onActivityCreated can look up the city
 * view inside it. The event listener is registered only from onResume until onPause.
 */
package com.daldato.dxbb.findnumber.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.diting.event.bus.EventDispatcher;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.view.FNCityView;

public class FNCityFragment extends Fragment {
    FNCityView cityView;

    private View rootView;

    protected CityFragmentListener eventListener = new CityFragmentListener(this);

    public FNCityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because the private findViewById searches inside it. That search only
        // works after onCreateView has run, and onActivityCreated comes after it.
        rootView = inflater.inflate(LayoutRes.fn_city_view, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cityView = (FNCityView) findViewById(IdRes.find_number_city_view);

        // The cast requires the host to be an ActionBarActivity, and a null action bar leaves the
        // title unchanged.
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();

        if (ab != null) {
            ab.setTitle(StringResources.city_page_title_hints);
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

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
