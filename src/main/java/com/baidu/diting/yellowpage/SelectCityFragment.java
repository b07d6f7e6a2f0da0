/*
 * Shows a city picker page that answers events on the yellow page bus. The handler is registered
 * only while the fragment is resumed, so events posted while it is paused are not handled. A
 * search event with text replaces the shown cities with matches from FNCityManager, and empty text
 * restores the default list. A selection event saves the city's id and name in Preferences when
 * the name is known, records a stat, and finishes the host activity.
 */
package com.baidu.diting.yellowpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.yellowpage.commons.FNCityManager;
import com.baidu.diting.yellowpage.entity.City;
import com.baidu.diting.yellowpage.view.FNCityView;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.event.OnCitySelectedEvent;
import com.daldato.dxbb.findnumber.event.SearchEvent;
import com.squareup.otto.Subscribe;

public class SelectCityFragment extends Fragment {
    private static final String TAG = SelectCityFragment.class.getSimpleName();
    protected EventHandler eventHandler = new EventHandler();
    private View rootView;
    private FNCityView cityView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.diting_city_view, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so rootView is already set here; the cast
        // expects the host to be an ActionBarActivity.
        cityView = (FNCityView) findRootViewById(R.id.find_number_city_view);
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.city_page_title_hints);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBusFactory.yellowPageBus.register(eventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBusFactory.yellowPageBus.unregister(eventHandler);
    }

    private View findRootViewById(int id) {
        return rootView.findViewById(id);
    }

    public class EventHandler {
        // Saves the selected city and closes the page.
        @Subscribe
        public void onCitySelected(OnCitySelectedEvent event) {
            String cityName = event.getCity();

            // An unknown name gives null, in which case the saved city stays as it was, but the
            // page still closes.
            City city = FNCityManager.getInstance(getActivity()).findCityByName(cityName);
            DXbbLog.logDebug(TAG, "on city search page selected city  = " + cityName);
            if (city != null) {
                DXbbLog.logDebug(TAG, "on city search page selected city id = " + city.getCityId());
                Preferences.setCityId(city.getCityId());
                Preferences.setCityName(city.getCityName());
            }
            //摧毁城市选择页
            StatWrapper.event(getActivity(), "id_select_city", "lable_select_city", 1);
            getActivity().finish();
        }

        @Subscribe
        public void searchCity(SearchEvent event) {
            // TextUtils.isEmpty treats both null and "" as empty; the old cities are cleared
            // before the matches are shown.
            if (!TextUtils.isEmpty(event.getQuery())) {
                cityView.clearCities();
                cityView.showCities(FNCityManager.getInstance(getActivity()).searchCities(event.getQuery()));
            } else {
                cityView.resetCities();
            }
        }
    }
}
