/*
 * Container that switches between a city ListView backed by a CityListAdapter and a separate city
 * frame, and shows an empty-state view when the list has no cities. setCities feeds the adapter
 * and toggles the empty view. showList and showCityFrame swap which of the two panels is visible.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.model.City;
import com.daldato.dxbb.findnumber.view.adapter.CityListAdapter;

import java.util.ArrayList;

public class FNCityView extends RelativeLayout {
    private ListView list;
    private View emptyView;

    private CityListAdapter adapter;

    private View cityFrame;

    public FNCityView(Context context) {
        super(context);
    }

    public FNCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNCityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        list = (ListView) findViewById(IdRes.list_view);
        emptyView = findViewById(IdRes.empty_view);

        adapter = new CityListAdapter(getContext());
        list.setAdapter(adapter);

        cityFrame = findViewById(IdRes.city_frame);
    }

    public void setCities(ArrayList<City> cities) {
        adapter.setCities(cities);

        // cities must be non-null; an empty list shows the placeholder, and any other list hides
        // it.
        if (cities.isEmpty()) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    public void showList() {
        // showList leaves the empty view as it is, so after showCityFrame has hidden it, the
        // placeholder returns only on the next setCities call.
        list.setVisibility(VISIBLE);
        cityFrame.setVisibility(GONE);
    }

    public void showCityFrame() {
        cityFrame.setVisibility(VISIBLE);
        list.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }
}
