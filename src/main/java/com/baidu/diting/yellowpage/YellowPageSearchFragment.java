/*
 * Runs the yellow-page search screen. Typing fetches suggestions in the background, and an empty
 * box shows the history and hot words. Every way of searching ends in search(), which records the
 * query and opens FNFragmentActivity with the results URL. Bus events bring hot words and hot-word
 * taps; the fragment is on both buses only between onResume and onPause. Only one suggestion task
 * is current at a time, because each text change cancels the one before.
 */
package com.baidu.diting.yellowpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.task.AsyncTask;
import com.baidu.diting.dao.DaoHelper;
import com.baidu.diting.yellowpage.adapter.FNSuggestAdapter;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.baidu.diting.yellowpage.events.YellowEntityAvailableEvent;
import com.baidu.diting.yellowpage.view.FNHotSearchView;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.PTCFrontRestService;
import com.daldato.dxbb.findnumber.event.ShowSearchViewEvent;
import com.daldato.dxbb.findnumber.model.SuggestModel;
import com.daldato.dxbb.stats.Constant;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The yellow-page search input screen: a search box with suggestions while typing, the search
 * history and the hot words when it is empty. A search opens the results page in
 * FNFragmentActivity.
 */
public class YellowPageSearchFragment extends Fragment implements TextWatcher,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
        SearchHistoryController.OnItemClickedListener {

    private EditText searchEdit;
    private ListView suggestList;
    private FNSuggestAdapter suggestAdapter;
    private SearchHistoryController historyController;
    private FNHotSearchView hotSearchView;
    private View idleViews;
    /**
     * The latest suggestion fetch; each text change cancels the old one and replaces it.
     */
    private AsyncTask<String, Object, List<SuggestModel>> suggestTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.yellow_page_search_fragment, container, false);
        searchEdit = (EditText) root.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        root.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a box holding only spaces starts no search.
                search(searchEdit.getText().toString().trim(), "search");
            }
        });
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole activity, not only this fragment.
                getActivity().finish();
            }
        });
        suggestList = (ListView) root.findViewById(R.id.suggest_list);
        suggestAdapter = new FNSuggestAdapter(getActivity());
        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(this);
        idleViews = root.findViewById(R.id.search_idle);
        // Taps on history rows come back through onItemClick(String).
        historyController = new SearchHistoryController(getActivity(),
                (LinearLayout) root.findViewById(R.id.search_history));
        historyController.setOnItemClickedListener(this);
        hotSearchView = (FNHotSearchView) root.findViewById(R.id.hot_search_view);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so events sent while paused are not
        // delivered here.
        EventBusFactory.yellowPageBus.register(this);
        YellowPageManagerV2.bus.register(this);
        YellowPageManagerV2.getInstance().loadIndexAsync();
        // History is read again on each resume, so queries recorded by search() show when the user
        // comes back.
        historyController.setHistory(DaoHelper.getInstance().getSearchHistory());
    }

    @Override
    public void onPause() {
        YellowPageManagerV2.bus.unregister(this);
        EventBusFactory.yellowPageBus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onYellowEntityAvailable(YellowEntityAvailableEvent event) {
        // An event without an entity or without hot words leaves the current hot words in place.
        if (event.getEntity() != null && event.getEntity().hotWords != null) {
            hotSearchView.setHotWords(event.getEntity().hotWords);
        }
    }

    /** A hot word was tapped. */
    @Subscribe
    public void onShowSearchView(ShowSearchViewEvent event) {
        // The event's number becomes the query and its title the source value passed to search.
        search(event.getNumber(), event.getTitle());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A picked suggestion searches its text with source sug; typed and history queries use
        // search.
        search(suggestAdapter.getSuggestion(position).getText(), "sug");
    }

    @Override
    public void onItemClick(String keyWord) {
        search(keyWord, "search");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action starts a search, not only the search key; returning true marks the
        // action handled.
        search(searchEdit.getText().toString().trim(), "search");
        return true;
    }

    private void search(String query, String from) {
        // An empty query does nothing: nothing is recorded and no activity opens.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        try {
            // Recording is best effort: a failure is printed and the search still opens.
            DaoHelper.getInstance().recordSearch(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), FNFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.INTENT_EXTRA_CATEGORY_TITLE, query);
        bundle.putString(Constant.INTENT_EXTRA_CATEGORY_TYPE, "poi");
        // The results URL is built from SEARCH_PATH, the query and the source, and the same source
        // also goes under INTENT_ACTION_SOURCE.
        bundle.putString(Constant.INTENT_EXTRA_CATEGORY_URL, PTCFrontRestService
                .getInstance(getActivity()).buildSuggestUrl(FNFragmentActivity.SEARCH_PATH, query, from));
        bundle.putString(Constant.INTENT_ACTION_SOURCE, from);
        // All the values travel in one Bundle under the key bundle.
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = s.toString().trim();
        if (suggestTask != null) {
            // The previous fetch is cancelled even when the new text is empty, so clearing the box
            // also stops it.
            suggestTask.cancel(true);
        }
        // Empty text hides the suggestions and shows the history and hot words again.
        if (TextUtils.isEmpty(query)) {
            suggestList.setVisibility(View.GONE);
            idleViews.setVisibility(View.VISIBLE);
            return;
        }
        suggestTask = new AsyncTask<String, Object, List<SuggestModel>>() {
            @Override
            protected List<SuggestModel> doInBackground(String... params) {
                // params[0] is the trimmed query passed to execute.
                return PTCFrontRestService.getInstance(getActivity()).fetchSuggestions(params[0]);
            }

            @Override
            protected void onPostExecute(List<SuggestModel> result) {
                // The reply may arrive after the fragment has left its activity, and then the
                // views are not touched.
                if (!isAdded()) {
                    return;
                }
                suggestAdapter.setSuggestions(result);
                // No suggestions shows the idle views instead, the same as an empty box.
                boolean any = !result.isEmpty();
                suggestList.setVisibility(any ? View.VISIBLE : View.GONE);
                idleViews.setVisibility(any ? View.GONE : View.VISIBLE);
            }
        };
        suggestTask.execute(query);
    }
}
