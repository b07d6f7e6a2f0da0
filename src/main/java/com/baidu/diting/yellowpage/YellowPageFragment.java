/*
 * Runs the yellow-page home screen, which has a city label, a search bar, two grids filled from
 * YellowPageManagerV2 entity events, and a loading view. Data loads through refreshData, which
 * subscribes the fragment to the manager's bus until one entity arrives in
 * onYellowEntityAvailable. The city comes from location: showing the fragment starts
 * LocationManager, its callbacks run QueryLocationInfoTask to reverse-geocode in the background,
 * and handleLocation maps the result to a City. That City is saved at once or confirmed by dialog.
 * City ids, names and the update and dialog timestamps are shared through Preferences.
 */
package com.baidu.diting.yellowpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.android.common.utils.NetUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.task.AsyncTask;
import com.baidu.android.theme.ThemeFragment;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.commons.UserBehaviorRecorder;
import com.baidu.diting.event.UISyncEvent;
import com.baidu.diting.yellowpage.commons.FNCityManager;
import com.baidu.diting.yellowpage.entity.City;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.baidu.diting.yellowpage.events.YellowEntityAvailableEvent;
import com.baidu.diting.yellowpage.view.HotShopItems;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.findnumber.model.LocationInfoModel;
import com.daldato.dxbb.preference.SingleFragmentActivity;
import com.squareup.otto.Subscribe;

/**
 * Implements LocationUpdateCallback so that LocationManager.startLocation(this) can report a
 * position or a failure back to this fragment.
 */
public class YellowPageFragment extends ThemeFragment implements
        LocationManager.LocationUpdateCallback {

    /**
     * 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in int arithmetic before it is
     * widened to long. handleCity uses it to hold back the city-change dialog.
     */
    public static final long ONE_DAY_MILLIS = 1 * 24 * 60 * 60 * 1000;
    public static final long FIVE_MINUTES_MILLIS = 5 * 60 * 1000L;

    @InjectView(R.id.city)
    TextView mCityTextView;
    @InjectView(R.id.search_layout)
    View mSearchLayout;
    @InjectView(R.id.yp_hot_layout)
    LinearLayout mHotLayout;
    @InjectView(R.id.yp_navigation_layout)
    LinearLayout mNavLayout;
    @InjectView(R.id.hot_items)
    HotShopItems hotItems;
    @InjectView(R.id.loading)
    View mLoadingView;
    /**
     * A separate subscriber that stays on yellowPageBus for the whole view lifetime, while the
     * fragment itself is on mManager.bus only while it waits for data.
     */
    private EventHandler mEventHandler = new EventHandler();
    private LocationManager mLocationManager;
    private YellowPageViewPagerController mHotPagerController;
    private YellowPageViewPagerController mNavPagerController;
    private YellowPageManagerV2 mManager = YellowPageManagerV2.getInstance();
    private View mRootView;

    @Override
    public void onLocationUpdated(double lat, double lon) {
        // Location results can arrive after the fragment has been detached, and everything
        // downstream needs getActivity().
        if (!isAdded()) {
            return;
        }
        // A position whose lat + lon lies within 1E-20 of zero, such as (0, 0), starts no lookup
        // and is not treated as a failure either.
        if (Math.abs(lat + lon) > 1E-20) {
            // Latitude goes first and longitude second, which is the order queryLocation reads
            // from params.
            new QueryLocationInfoTask()
                    .execute(new Double[] { lat, lon });

        }
    }

    @Override
    public void onLocationFailed() {
        // No position at all is handled like a position that gave no place.
        if (isAdded()) {
            handleLocation(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because onHiddenChanged depends on it.
        mLocationManager = LocationManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.diting_fragment_yellow_page,
                container, false);
        // Injection has to come before the two controllers are built, because it fills mNavLayout
        // and mHotLayout.
        ButterKnife.inject(this, mRootView);
        mNavPagerController = new YellowPageViewPagerController(getActivity(),
                mNavLayout);
        mHotPagerController = new YellowPageViewPagerController(getActivity(),
                mHotLayout);
        // Paired with the unregister in onDestroyView.
        EventBusFactory.yellowPageBus.register(mEventHandler);
        // Stays visible until onYellowEntityAvailable hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        return mRootView;
    }

    @OnClick({ R.id.et_search, R.id.city, R.id.search_layout,
            R.id.favorite_btn })
    void handleOnClick(View view) {
        // Dispatches by id. The city and search targets open a fragment named by the "fragment"
        // extra inside SingleFragmentActivity, and et_search and search_layout lead to the same
        // search screen.
        int id = view.getId();
        if (id == R.id.city) {
            Intent intent = new Intent(getActivity(),
                    SingleFragmentActivity.class);
            intent.putExtra("fragment", SelectCityFragment.class.getName());
            StatWrapper.event(getActivity(), "id_click_city",
                    "lable_click_city", 1);
            startActivity(intent);
        } else if (id == R.id.search_layout || id == R.id.et_search) {
            Intent intent = new Intent(getActivity(),
                    SingleFragmentActivity.class);
            intent.putExtra("fragment",
                    YellowPageSearchFragment.class.getName());
            // The search screen is opened without an action bar.
            intent.putExtra("enable_actionbar", false);
            StatWrapper.event(getActivity(), "id_click_search_bar",
                    "lable_click_search_bar", 1);
            startActivity(intent);
        } else if (id == R.id.favorite_btn) {
            StatWrapper.event(getActivity(), "id_click_favorite", "data", 1);
            Intent intent = new Intent(getActivity(),
                    YellowPageFavoriteActivity.class);
            // Favorites use their own activity, and the title is nested in a Bundle under "bundle"
            // rather than put as a top-level extra.
            intent.putExtra("fragment", FNWebFragment.class.getName());
            Bundle bundle = new Bundle();
            bundle.putString("actionbarTitle",
                    getString(R.string.yellow_page_favorite_title));
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onThemeChanged() {
        // themeResources comes from ThemeFragment. ll_search is not injected, so it is looked up
        // from mRootView, which means this only works once onCreateView has run.
        mSearchLayout.setBackgroundDrawable(themeResources
                .getDrawable(R.drawable.theme_search_edit_view_bg));
        ButterKnife.findById(mRootView, R.id.ll_search).setBackgroundDrawable(
                themeResources.getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With cached data, or with no network, loading starts right away. Otherwise it starts
        // only when a UISyncEvent reaches mEventHandler.
        if (mManager.isDataCached() || !NetUtils.isNetworkAvailable(getActivity())) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preferences is the source for the label, and saveCity writes the same value.
        mCityTextView.setText(Preferences.getCityName());
        mManager.requestUpdate(false);
        // Asks for a manager update and refreshes the hot items on every resume, not just the
        // first one.
        hotItems.refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            long now = System.currentTimeMillis();
            // Location is requested only when the fragment becomes visible and the last city
            // update is more than 300,000 ms old. For example, if the last update was 4 minutes
            // ago, no location is requested.
            if (now - Preferences.getUpdateCityTime() > 5 * 60 * 1000L) {
                mLocationManager.startLocation(this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the injected fields before unregistering, so a late event arriving here would see
        // null views.
        ButterKnife.reset(this);
        EventBusFactory.yellowPageBus.unregister(mEventHandler);
        try {
            // Otto throws IllegalArgumentException when unregistering an object that is not
            // registered, which is the case once an entity has arrived or no load was started.
            mManager.bus.unregister(this);
        } catch (IllegalArgumentException e) {
            // Not registered on mManager.bus at this point.
        }
        super.onDestroyView();
    }

    private void refreshData() {
        DebugLog.debug("refresh");
        // Subscribes before resetIndex so that an entity event resulting from the reset reaches
        // onYellowEntityAvailable.
        mManager.bus.register(this);
        mManager.resetIndex();
    }

    private void loadData() {
        DebugLog.debug("firstLoad");
        mManager.bus.register(this);
        mManager.resetIndex();
    }

    @Subscribe
    public void onYellowEntityAvailable(YellowEntityAvailableEvent event) {
        // With a null entity no grid changes and the fragment stays subscribed, but the loading
        // view is still hidden below.
        if (null != event.getEntity()) {
            if (null != event.getEntity().mainCategories) {
                // mainCategories always go to the hot grid with arguments 4 and 2.
                mHotPagerController.setItemsInGrid(
                        event.getEntity().mainCategories, 4, 2);
            }

            // The navigation grid prefers a non-empty services list and falls back to non-empty
            // subCategories. If both are empty it keeps whatever it showed before.
            if (null != event.getEntity().services
                    && event.getEntity().services.size() > 0) {
                mNavPagerController.setItemsInGrid(event.getEntity().services,
                        3, 1);
            } else if (null != event.getEntity().subCategories
                    && event.getEntity().subCategories.size() > 0) {
                mNavPagerController.setItemsInGrid(
                        event.getEntity().subCategories, 3, 1);
            }
            // Only the first non-null entity is taken, and the next one needs another refreshData.
            mManager.bus.unregister(this);
        }
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Reverse-geocodes off the calling thread. doInBackground and onPostExecute only forward to
     * queryLocation and onQueryResult.
     */
    private class QueryLocationInfoTask extends
            AsyncTask<Double, Object, LocationInfoModel> {

        @Override
        protected LocationInfoModel doInBackground(Double... params) {
            return queryLocation(params);
        }

        @Override
        protected void onPostExecute(LocationInfoModel result) {
            onQueryResult(result);
        }

        protected LocationInfoModel queryLocation(Double... params) {
            // When offline it returns null, which handleLocation treats the same as a failed
            // location.
            if (!NetUtils.isNetworkAvailable(YellowPageFragment.this.getActivity())) {
                return null;
            }
            LocationInfoModel locationInfo = null;
            double lat = params[0];
            double lon = params[1];

            locationInfo = mLocationManager.reverseGeocode(lat, lon);
            return locationInfo;
        }

        protected void onQueryResult(LocationInfoModel locationInfo) {
            // The fragment may have been detached while the task ran.
            if (isAdded()) {
                handleLocation(locationInfo);
            }
        }
    }

    private void handleLocation(LocationInfoModel locationInfo) {
        // A null result comes from a location failure, no network, or a reverse geocode that
        // returns null. The failure dialog is shown only on a first visit, and otherwise nothing
        // happens.
        if (locationInfo == null) {
            if (UserBehaviorRecorder.isFirstVisit(this)) {
                showLocationFailedDialog();
            }
            return;
        }

        // The timestamp is written before the city lookup, so a position that matches no city
        // still restarts the 5-minute window in onHiddenChanged.
        Preferences.setUpdateCityTime(System.currentTimeMillis());

        City city = FNCityManager.getInstance(getActivity())
                .findCityByLocation(locationInfo);

        if (city == null) {
            return;
        }

        // A first visit adopts the located city silently, while later visits go through the change
        // check.
        if (UserBehaviorRecorder.isFirstVisit(this)) {
            saveCity(city);
        } else {
            handleCity(city);
        }
    }

    private void handleCity(final City city) {
        DebugLog.debug(city.toString());

        // A different city id may prompt the user. The same id just saves again, which refreshes
        // the stored names and the label.
        if (!city.getCityId().equals(Preferences.getCityId())) {
            DebugLog.debug("New city = " + city.getCityId()
                    + " ****** old city = " + Preferences.getCityId());
            long now = System.currentTimeMillis();

            // Only a cancel writes the dialog time. For example, a cancel 23 hours ago suppresses
            // the dialog, while a cancel 25 hours ago allows it again.
            if ((now - Preferences.getCityDialogTime()) < ONE_DAY_MILLIS) {
                DebugLog.debug("show city change dialog in 24 hours!");
            } else {
                DebugLog.debug("show city change dialog out of 24 hours!");

                DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(
                        getActivity());
                builder.setTitleResource(R.string.yellow_page_dialog_hints);
                builder.setMessageText(String.format(
                        getResources().getString(
                                R.string.yellow_page_dialog_location),
                        city.getCityName()));
                // Confirming adopts the new city and reloads the grid data for it.
                builder.putPositiveButtonRes(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveCity(city);
                                refreshData();
                            }
                        });
                // applyCancelable(false) forces a choice between the two buttons, so a dismissal
                // always goes through one of the listeners.
                builder.putNegativeButtonRes(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Preferences.setCityDialogTime(System
                                        .currentTimeMillis());
                            }
                        }).applyCancelable(false).showDialog();
            }
        } else {
            saveCity(city);
        }
    }

    private void showLocationFailedDialog() {
        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(
                getActivity());
        builder.setTitleResource(R.string.yellow_page_dialog_hints);
        builder.setMessageResource(R.string.yellow_page_dialog_location_failed);
        // From the failure dialog the user can pick a city by hand on SelectCityFragment.
        builder.putPositiveButtonRes(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(),
                                SingleFragmentActivity.class);
                        intent.putExtra("fragment",
                                SelectCityFragment.class.getName());
                        startActivity(intent);
                    }
                });
        // Cancel has no listener, so a declined first-visit failure leaves the stored city
        // unchanged.
        builder.putNegativeButtonRes(R.string.cancel, null).showDialog();
    }

    /**
     * Writes the same id and show-name as both the chosen city and the location city, then reads
     * the label back from Preferences.
     */
    private void saveCity(City city) {
        Preferences.setCityId(city.getCityId());
        Preferences.setCityName(city.getShowName());
        Preferences.setLocationCityId(city.getCityId());
        Preferences.setLocationCityName(city.getShowName());
        mCityTextView.setText(Preferences.getCityName());
    }

    public class EventHandler {

        /**
         * Each UI sync event starts a fresh data load through refreshData.
         */
        @Subscribe
        public void onSyncUI(UISyncEvent.YellowPageUISyncEvent event) {
            DebugLog.debug("SyncUI");
            refreshData();
        }
    }

}
