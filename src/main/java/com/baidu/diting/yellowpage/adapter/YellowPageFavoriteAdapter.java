/*
 * Turns a list of YCollectionCategory entries into YellowPageFavoriteItem rows, and each row gets
 * the same click listener when it is bound. The list and the listener are fixed at construction. A
 * null list counts as empty in getCount. When the list is null or the position is out of range,
 * getView returns convertView untouched, which may be null.
 */
package com.baidu.diting.yellowpage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.diting.yellowpage.entity.v2.YCollectionCategory;
import com.baidu.diting.yellowpage.view.YellowPageFavoriteItem;
import com.baidu.diting.yellowpage.view.YellowPageFavoriteItem.OnFavoriteItemClickListener;

import java.util.List;

public class YellowPageFavoriteAdapter extends BaseAdapter {
    private List<YCollectionCategory> categories;
    private Context context;
    private OnFavoriteItemClickListener clickListener;
    
    
    public YellowPageFavoriteAdapter(Context context, List<YCollectionCategory> categories, OnFavoriteItemClickListener clickListener) {
        super();
        this.categories = categories;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never asks getView for a position.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories == null ? 0 :categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (categories != null) {
            if (position >=0 && position < categories.size()) {
                YCollectionCategory category = categories.get(position);
                // Rows are built in code rather than inflated. A recycled view of any other type
                // skips the instanceof check below and is returned without being bound.
                if (view == null) {
                    view = new YellowPageFavoriteItem(context);
                }
                if (view instanceof YellowPageFavoriteItem) {
                    YellowPageFavoriteItem favoriteItem = (YellowPageFavoriteItem)view;
                    favoriteItem.bindCategory(category, clickListener);
                }
            }
        }
        return view;
    }

}
