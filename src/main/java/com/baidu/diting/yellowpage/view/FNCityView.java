/*
 * Switches between a hot-city frame and a city list with an empty placeholder. After inflation it
 * owns an FNCityAdapter. showCities feeds the adapter and toggles the empty view, clearCities
 * empties the list and shows it, and resetCities returns to the frame. The list and the frame are
 * shown one at a time, and showCityFrame also hides the empty view.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.diting.yellowpage.adapter.FNCityAdapter;
import com.baidu.diting.yellowpage.entity.City;
import com.daldato.dxbb.R;

import java.util.ArrayList;

public class FNCityView extends RelativeLayout {
    private ListView listView;
    private FNCityAdapter adapter;
    private View emptyView;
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
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty_view);
        adapter = new FNCityAdapter(getContext());
        listView.setAdapter(adapter);
        cityFrame = findViewById(R.id.city_frame);
    }

    /**
     * Only the empty view changes here; the caller switches between list and frame separately.
     * cities must not be null, since isEmpty is called on it.
     */
    public void showCities(ArrayList<City> cities) {
        adapter.setCities(cities);
        if (cities.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the list and shows it in place of the hot-city frame, ready for search results.
     */
    public void clearCities() {
        adapter.setCities(new ArrayList<City>());
        showList();
    }

    /**
     * Leaves the search results and shows the hot-city frame again.
     */
    public void resetCities() {
        showCityFrame();
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        cityFrame.setVisibility(View.GONE);
    }

    public void showCityFrame() {
        cityFrame.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // Hidden too, so an earlier empty result leaves no placeholder showing over the frame.
        emptyView.setVisibility(View.GONE);
    }
}
