/*
 * Feeds a list of SuggestModel entries to a list view. setSuggestions swaps in the backing list
 * and tells observers it changed. getView reuses or inflates an FNSuggestListItemView row, binds
 * the entry at that position and sets its divider flag. Positions double as item ids, and getItem
 * and getSuggestion both read the same list, so an out-of-range position throws from List.get.
 */
package com.baidu.diting.yellowpage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.diting.yellowpage.view.FNSuggestListItemView;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.model.SuggestModel;

import java.util.ArrayList;
import java.util.List;

public class FNSuggestAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list, so getCount is 0 before any setSuggestions call. Later it holds the
     * caller's list reference as passed.
     */
    private List<SuggestModel> suggestions;

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }
    
    public FNSuggestAdapter(Context context) {
        suggestions = new ArrayList<SuggestModel> ();
        this.context = context;
    }
    
    public void setSuggestions(List<SuggestModel> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }
    
    public SuggestModel getSuggestion(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FNSuggestListItemView suggestionListItemView;
        // A recycled row is reused as is; only a null convertView causes inflation. The cast below
        // relies on the layout's root being an FNSuggestListItemView.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fn_suggest_list_item, null);
        }
        suggestionListItemView = (FNSuggestListItemView) convertView;
        suggestionListItemView.bind(getSuggestion(position));
        // The flag is true only for the last row: with 3 items, position 2 gives 2 + 1 == 3.
        suggestionListItemView.setDividerVisible(position + 1 == getCount());
        return convertView;
    }

}
