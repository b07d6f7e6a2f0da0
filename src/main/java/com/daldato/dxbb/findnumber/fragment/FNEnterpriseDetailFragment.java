/*
 * Shows a detail page for one place, with a call button per number. It inflates its layout, then
 * in onActivityCreated reads URL, title, numbers, labels and coordinates from its arguments. It
 * passes URL and title to the FNEnterpriseDetailView and fills a container with one FNCallButton
 * per number. Views are found through the host activity, so these ids must be unique in the
 * activity's layout. The listener is registered only while the fragment is resumed.
 */
package com.daldato.dxbb.findnumber.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.diting.event.bus.EventDispatcher;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.view.FNCallButton;
import com.daldato.dxbb.findnumber.view.FNEnterpriseDetailView;

import java.util.ArrayList;

public class FNEnterpriseDetailFragment extends Fragment {

    private FNEnterpriseDetailView detailView;

    private String detailUrl;
    String title;
    /**
     * The lists start empty so the button loop runs zero times when no arguments were given.
     */
    private ArrayList<String> numbers = new ArrayList<String>();
    private ArrayList<String> texts = new ArrayList<String>();
    /**
     * These hold the coordinates read from the arguments, and they stay 0.0 when absent.
     */
    double latitude;
    double longitude;

    protected EnterpriseDetailListener eventListener = new EnterpriseDetailListener(this);

    public FNEnterpriseDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fn_enterprise_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            detailUrl= bundle.getString("detailUrl");
            title = bundle.getString("title");
            numbers = bundle.getStringArrayList("numbers");
            texts = bundle.getStringArrayList("texts");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
        }

        detailView = (FNEnterpriseDetailView) getActivity().findViewById(IdRes.detail_view);

        detailView.setUrl(detailUrl);
        detailView.setTitle(title);

        LinearLayout parent = (LinearLayout) getActivity().findViewById(IdRes.numbers_cont);

        // The container is cleared first so that running onActivityCreated again, for example
        // after recreation, does not add the buttons a second time.
        parent.removeAllViews();

        int n = numbers.size();

        // Labels are paired with numbers by index, so texts must have at least as many entries as
        // numbers. With numbers ["110","120"] and texts ["A","B"], this creates two buttons: 110/A
        // and 120/B.
        for (int i = 0; i < n; i++) {
            View view = View.inflate(getActivity().getApplicationContext(), LayoutRes.fn_call_dialog_item, null);

            FNCallButton button = (FNCallButton) view.findViewById(IdRes.call);

            button.setCallNumber(numbers.get(i));
            button.setText(texts.get(i));

            parent.addView(view);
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
