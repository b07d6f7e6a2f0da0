/*
 * Runs a paged search for the text that the launching intent carries in "search_text", and shows
 * the results in an FNSearchView found in the activity's layout. restartSearch goes back to page 1
 * and loadNextPage moves forward one page; both call startSearch, which starts a SearchTask with
 * the current text and sortOffset, sets status 2 and shows a progress dialog. showResults
 * dismisses the dialog, replaces the list on page 1 and appends to it otherwise, and then sets a
 * status code from the batch size.
 */
package com.daldato.dxbb.findnumber.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.diting.event.bus.EventCenter;
import com.baidu.diting.util.ImageDownloader;
import com.daldato.dxbb.findnumber.FNDataService;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.view.FNSearchView;

import org.json.JSONArray;

public class FNSearchFragment extends Fragment {
    FNSearchView searchView;
    FNDataService manager;

    private ProgressDialog progressDialog;

    protected SearchEventHandler eventListener = new SearchEventHandler(this);

    /**
     * Starts at 1, and a failed or skipped load never lowers it.
     */
    int page = 1;

    String actionSource = null;

    /**
     * Passed to every SearchTask. Only a restart with resetDistance set puts it back to 0.
     */
    float sortOffset = 0f;

    SearchCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fn_search_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        manager = FNDataService.getInstance(activity.getApplicationContext());

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(StringResources.list_loading));

        searchView = (FNSearchView)activity.findViewById(IdRes.find_number_search_view);

        readIntent();
        restartSearch(true);
    }

    private void readIntent() {
        Intent intent = getActivity().getIntent();

        String searchString = intent.getStringExtra("search_text");
        actionSource = intent.getStringExtra("INTENT_ACTION_SOURCE");

        searchView.setSearchText(searchString);
    }

    /**
     * A batch of 0 rows sets status 3, exactly 10 rows sets status 1, and any other size sets 0.
     * Null data sets 3, and empties the list only on page 1. For example, page 2 returning 4 rows
     * appends them and sets status 0.
     */
    private void showResults(JSONArray data) {
        progressDialog.dismiss();

        searchView.clearSearch();
        searchView.hideSuggestions();

        if (data != null) {
            if (page == 1) {
                searchView.setEnterprises(data);
            } else {
                searchView.appendEnterprises(data);
            }
            if (data.length() == 0) {
                searchView.setStatus(3);
            } else if (data.length() == 10) {
                searchView.setStatus(1);
            } else {
                searchView.setStatus(0);
            }
        } else {
            if (page == 1) {
                searchView.setEnterprises(new JSONArray());
            }
            searchView.setStatus(3);
        }
    }

    /**
     * With resetDistance false, the current sortOffset and distance frame are kept and only the
     * page goes back to 1.
     */
    private void restartSearch(boolean resetDistance) {
        page = 1;
        if (resetDistance) {
            searchView.hideDistanceFrame();
            sortOffset = 0f;
        }
        startSearch();
    }

    public void loadNextPage() {
        page++;
        startSearch();
    }

    private void startSearch() {
        // When offline only a toast is shown. A page number already raised by loadNextPage stays
        // raised.
        if (!ImageDownloader.isNetworkAvailable(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity().getApplicationContext(), StringResources.toast_network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            String searchString = searchView.getSearchText().toString().trim();
            // Blank search text starts no task, shows no dialog and leaves the status unchanged.
            if (!TextUtils.isEmpty(searchString)) {
                new SearchTask(this, searchString, sortOffset)
                    .execute();
                // set status
                searchView.setStatus(2);
                progressDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventCenter.addEventListener(eventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventCenter.removeEventListener(eventListener);
    }
}
