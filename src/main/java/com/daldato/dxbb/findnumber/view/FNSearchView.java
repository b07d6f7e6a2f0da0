/*
 * Search-results screen layout. Once inflated, it wires up a result list with a loading footer, a
 * distance frame, a search box and a floating suggestion list. Callers push result pages through
 * setEnterprises, which replaces the results and scrolls to the top, and appendEnterprises, which
 * adds to them; they drive the footer through setStatus. Suggestions appear under the search text,
 * matched to its offset and width, and close when the user starts dragging the result list.
 * Tapping a suggestion posts a search event carrying its keyword on the shared event bus.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.diting.event.Events;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.event.SearchResultEvents;
import com.daldato.dxbb.findnumber.model.FNSearchResult;
import com.daldato.dxbb.findnumber.view.adapter.EnterpriseAdapter;
import com.daldato.dxbb.findnumber.view.adapter.FNSuggestAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索结果页面.
 */
public class FNSearchView extends RelativeLayout implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private ListView resultList;

    private FNSearchDistanceFrame distanceFrame;

    private FNListMoreView listMoreView;

    private EnterpriseAdapter resultAdapter;

    private FNSearchContent searchContent;

    private ListView suggestList;

    private FNSuggestAdapter suggestAdapter;

    public FNSearchView(Context context) {
        super(context);
    }

    public FNSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every field is assigned here after XML inflation, so the public methods below only work once
     * this has run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        resultList = (ListView) findViewById(IdRes.search_result_list);
        resultList.setOnScrollListener(this);

        distanceFrame = (FNSearchDistanceFrame) findViewById(IdRes.distance_frame);

        listMoreView = (FNListMoreView) View.inflate(getContext(), LayoutRes.fn_list_more_view, null);
        // The footer is added before setAdapter, which older Android releases require for a footer
        // to be shown.
        resultList.addFooterView(listMoreView);
        resultAdapter = new EnterpriseAdapter(getContext());
        resultList.setAdapter(resultAdapter);

        searchContent = (FNSearchContent) findViewById(IdRes.search_frame);

        suggestList = (ListView) findViewById(IdRes.suggest_list);
        suggestAdapter = new FNSuggestAdapter(getContext());
        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(this);
    }

    /**
     * Passes the current search text to the adapter along with the new data, then jumps back to
     * the first row so a fresh result set does not open mid-list.
     */
    public void setEnterprises(JSONArray enterprises) {
        resultAdapter.setEnterprises(enterprises, searchContent.getSearchText().toString());
        resultList.setSelection(0);
    }

    /**
     * Adds rows after the existing ones and leaves the scroll position where it is.
     */
    public void appendEnterprises(JSONArray enterprises) {
        resultAdapter.addEnterprises(enterprises);
    }

    public void showSuggestions(List<FNSearchResult> results) {
        // The margin and width are recomputed only when the list goes from hidden to visible;
        // while it stays open only its contents change. Example: search text 48 px from the left
        // and 300 px wide gives a suggestion list 48 px in and 300 px wide.
        if (!suggestList.isShown()) {
            suggestList.setVisibility(VISIBLE);

            int searchTextMarginLeft = searchContent.getSearchTextMarginLeft();
            int searchTextWidth = searchContent.getSearchTextWidth();
            LayoutParams lp = (LayoutParams) suggestList.getLayoutParams();
            lp.leftMargin = searchTextMarginLeft;
            lp.width = searchTextWidth;
            suggestList.setLayoutParams(lp);
        }
        suggestAdapter.setSuggestions(results);
    }

    public void hideSuggestions() {
        // The adapter is emptied as the list hides, so old suggestions never flash on the next
        // show; a list that is already hidden is left untouched.
        if (suggestList.isShown()) {
            suggestList.setVisibility(GONE);
            suggestAdapter.setSuggestions(new ArrayList<FNSearchResult>());
        }
    }

    public void setSearchText(String text) {
        searchContent.setSearchText(text);
    }

    public CharSequence getSearchText() {
        return searchContent.getSearchText();
    }

    /**
     * The status value goes unchanged to the footer view.
     */
    public void setStatus(int status) {
        listMoreView.setStatus(status);
    }

    /**
     * This only asks the search box to hide the keyboard.
     */
    public void clearSearch() {
        searchContent.hideKeyboard();
    }

    public void hideDistanceFrame() {
        distanceFrame.reset();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the start of a finger drag closes the suggestions; fling and idle transitions are
        // ignored.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideSuggestions();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The suggestion list has no header or footer, so the click position indexes the adapter
        // directly.
        FNSearchResult result = suggestAdapter.getSuggestion(position);
        Events.bus.post(SearchResultEvents.create(result.getKeyword()));
    }
}
