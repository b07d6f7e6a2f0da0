/*
 * Main find-number screen layout. After inflation it binds a main list of useful items and
 * enterprises with a fixed footer. It also binds a search frame with hint text and location, a
 * floating suggestion list and a hot-search panel. Callers push data through showResults,
 * showHotSearch, showSuggestions and setLocation. Suggestions are sized and placed under the
 * search text when they first appear, and they close when the main list starts being dragged.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.model.Enterprise;
import com.daldato.dxbb.findnumber.model.FNSearchResult;
import com.daldato.dxbb.findnumber.model.HotSearchItem;
import com.daldato.dxbb.findnumber.model.UsefulItem;
import com.daldato.dxbb.findnumber.view.adapter.FNSuggestAdapter;
import com.daldato.dxbb.findnumber.view.adapter.MainListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要布局类
 */
public class FNView extends RelativeLayout implements AbsListView.OnScrollListener {
    private ListView listView;

    private MainListAdapter resultAdapter;

    private FNSearchFrame searchFrame;

    private ListView suggestList;

    private FNSuggestAdapter suggestAdapter;

    private FNHotSearchView hotSearchView;

    public FNView(Context context) {
        super(context);
    }

    public FNView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * All fields are assigned here after XML inflation, so the public methods must not run before
     * it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = (ListView) findViewById(IdRes.list_view);
        listView.setOnScrollListener(this);
        resultAdapter = new MainListAdapter(getContext());

        FNListFooterView listFooter = (FNListFooterView) View.inflate(getContext(), LayoutRes.fn_list_footer_view,
                null);
        // The footer is added before setAdapter, which older Android releases require for a footer
        // to be shown.
        listView.addFooterView(listFooter);

        listView.setAdapter(resultAdapter);

        searchFrame = (FNSearchFrame) findViewById(IdRes.search_frame);
        // The hint comes from a shared string resource holder rather than the layout.
        searchFrame.setSearchHint(StringResources.search_text_hints);

        suggestList = (ListView) findViewById(IdRes.suggest_list);
        suggestAdapter = new FNSuggestAdapter(getContext());
        suggestList.setAdapter(suggestAdapter);

        hotSearchView = (FNHotSearchView) findViewById(IdRes.hot_search_view);
    }

    public void showHotSearch(List<HotSearchItem> hotSearches) {
        hotSearchView.setHotSearches(hotSearches);
    }

    /**
     * Both sections are passed together, so one call replaces the useful items and the enterprises
     * at once.
     */
    public void showResults(ArrayList<UsefulItem> usefuls, ArrayList<Enterprise> enterprises) {
        resultAdapter.setData(usefuls, enterprises);
    }

    public void showSuggestions(List<FNSearchResult> results) {
        // The position is copied from the search text only on the hidden-to-visible change.
        // Example: text 48 px in and 300 px wide gives a list with a 48 px left margin and 300 px
        // width. LayoutParams here is RelativeLayout's, matching this parent.
        if (!suggestList.isShown()) {
            suggestList.setVisibility(VISIBLE);

            int searchTextMarginLeft = searchFrame.getSearchTextMarginLeft();
            int searchTextWidth = searchFrame.getSearchTextWidth();
            LayoutParams lp = (LayoutParams) suggestList.getLayoutParams();
            lp.leftMargin = searchTextMarginLeft;
            lp.width = searchTextWidth;
            suggestList.setLayoutParams(lp);
        }
        suggestAdapter.setSuggestions(results);
    }

    public void hideSuggestions() {
        // Emptying the adapter on hide keeps stale suggestions from showing the next time the list
        // opens.
        if (suggestList.isShown()) {
            suggestList.setVisibility(GONE);
            suggestAdapter.setSuggestions(new ArrayList<FNSearchResult>());
        }
    }

    public void setLocation(String location) {
        searchFrame.setLocation(location);
    }

    public void setHotSearchShown(boolean shown) {
        // GONE takes the panel out of the layout, so the views below it move up instead of leaving
        // a blank gap.
        hotSearchView.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the start of a finger drag closes the suggestions; fling and idle transitions do
        // nothing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideSuggestions();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
