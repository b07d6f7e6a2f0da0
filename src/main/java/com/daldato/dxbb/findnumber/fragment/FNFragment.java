/*
 * Drives the main number finder screen. It loads data through LoadDataTask, then fills an FNView
 * from the NumberDataLoader singleton and the saved location. It also receives location fixes from
 * a LocationHelper created in onCreate and stopped in onDestroy. Each usable fix is written to
 * LocationPrefs and triggers a nearby search, with at most three searches per fragment instance.
 * The event listener and the broadcast receiver are both registered in onResume and unregistered
 * in onPause. The view is refreshed on resume, on the update broadcast, and after applyPhoneInfo.
 */
package com.daldato.dxbb.findnumber.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.diting.event.bus.EventDispatcher;
import com.baidu.diting.net.ImageDownloader;
import com.baidu.location.BDLocation;
import com.daldato.dxbb.findnumber.FNCityManager;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.LocationCallback;
import com.daldato.dxbb.findnumber.LocationHelper;
import com.daldato.dxbb.findnumber.LocationPrefs;
import com.daldato.dxbb.findnumber.NumberDataLoader;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.model.City;
import com.daldato.dxbb.findnumber.model.PhoneNumberInfo;
import com.daldato.dxbb.findnumber.view.FNView;

import org.json.JSONObject;

public class FNFragment extends Fragment implements LocationCallback {
    FNView fnView;
    private ProgressDialog progressDialog;

    DataLoader dataLoader;
    LocationHelper searchHelper;

    protected FNFragmentListener eventListener = new FNFragmentListener(this);

    /**
     * This counts the nearby searches started by this instance. It only ever grows, which caps
     * searches at three.
     */
    int searchCount = 0;

    public FNFragment() {
    }

    private void applyPhoneInfo(JSONObject phoneInfo) {
        PhoneNumberInfo numberInfo = PhoneNumberInfo.fromJson(phoneInfo);
        // The number's city id is resolved to a City through FNCityManager. When it resolves, the
        // city becomes both the current city and the search city.
        City city = FNCityManager.getInstance(getActivity()).findCityByNumber(numberInfo);

        if (city != null) {
            LocationPrefs.setCityId(city.getId());
            LocationPrefs.setCityName(city.getShowName());
            LocationPrefs.setSearchCityId(city.getId());
            LocationPrefs.setSearchCityName(city.getShowName());
        }

        // The view is refreshed even when no city was found, so it reflects whatever LocationPrefs
        // holds.
        updateView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment is the LocationCallback, so fixes arrive in onLocationChanged until
        // onDestroy stops the helper.
        searchHelper = new LocationHelper(getActivity().getApplicationContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fn_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(StringResources.data_checking_hints));

        fnView = (FNView) activity.findViewById(IdRes.find_number_view);

        // The task runs after fnView and progressDialog exist, because both are set just above.
        new LoadDataTask(this).execute();
    }

    private void startSearch(String searchText, String action ) {
        // Empty or null text opens nothing. Otherwise a new FNFragmentActivity hosts
        // FNSearchFragment with the bottom bar hidden.
        if (!TextUtils.isEmpty(searchText)) {
            Intent intent = new Intent(getActivity(), FNFragmentActivity.class);
            intent.putExtra("fragment", FNSearchFragment.class.getName());
            intent.putExtra("search_text", searchText);
            intent.putExtra("INTENT_ACTION_SOURCE", action);
            intent.putExtra("show_bottombar", false);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventDispatcher.register(eventListener);

        // The receiver is only registered while resumed, so broadcasts sent while paused are
        // missed. The updateView call below brings the screen up to date on return.
        getActivity().registerReceiver(usefulNumberReceiver, new IntentFilter("com.daldato.dxbb.USEFUL_NUMBER_UPDATED"));

        updateView();

    }

    final void updateView() {
        Context context = getActivity().getApplicationContext();

        // Numbers, labels and hot searches are re-read from the NumberDataLoader singleton on
        // every call, so the view always shows its current contents.
        fnView.showResults(NumberDataLoader.getInstance(context).getNumbers(), NumberDataLoader.getInstance(context).getTexts());
        fnView.setLocation(LocationPrefs.getLocation());

        fnView.showHotSearch(NumberDataLoader.getInstance(context).getHotSearch());
    }

    @Override
    public void onPause() {
        super.onPause();

        EventDispatcher.unregister(eventListener);

        getActivity().unregisterReceiver(usefulNumberReceiver);

        // The hot search area is hidden on pause.
        fnView.setHotSearchShown(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        searchHelper.stop();
    }

    private BroadcastReceiver usefulNumberReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateView();
        }
    };

    @Override
    public void onLocationChanged(BDLocation bdLocation) {
        if (bdLocation == null) {
            return;
        }

        // isAdded keeps a fix that arrives after the fragment has detached from touching prefs or
        // the activity.
        if (isAdded()) {
            // A fix whose latitude and longitude sum to zero, such as 0,0, is ignored. A fix at
            // 39.9,116.4 sums to 156.3 and is saved and searched.
            if (Math.abs(bdLocation.getLatitude() + bdLocation.getLongitude()) > 1E-20) {
                LocationPrefs.setLatitude(String.valueOf(bdLocation.getLatitude()));
                LocationPrefs.setLongitude(String.valueOf(bdLocation.getLongitude()));

                searchNearby(bdLocation.getLatitude(), bdLocation.getLongitude());
            }
        }
    }

    private void searchNearby(double latitude, double longitude) {
        // When offline, the method returns before counting, so a skipped search does not use up
        // one of the three allowed.
        if (!ImageDownloader.isNetworkAvailable(getActivity())) {
            return;
        }

        if (searchCount < 3) {
            String url = searchHelper.buildSearchUrl(latitude, longitude);

            new SearchTask(this).execute(url);

            searchCount++;
        }
    }
}
