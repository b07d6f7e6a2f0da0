/*
 * Feeds a list view from an in-memory list of City objects. setCities swaps the list and triggers
 * a redraw, and getView reuses or inflates a row and binds the City at that position. Positions
 * double as item ids.
 */
package com.baidu.diting.yellowpage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.diting.yellowpage.entity.City;
import com.baidu.diting.yellowpage.view.FNCityListItemView;
import com.daldato.dxbb.R;

import java.util.ArrayList;

/**
 * Rows of the city search results; each row is a FNCityListItemView bound to one City.
 */
public class FNCityAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<City> cities = new ArrayList<City>();

    public FNCityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, and a null list would fail on the next getCount.
     */
    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root must be an FNCityListItemView, or the cast below throws.
            convertView = View.inflate(context, R.layout.fn_city_list_item, null);
        }
        ((FNCityListItemView) convertView).bind(cities.get(position));
        return convertView;
    }
}
