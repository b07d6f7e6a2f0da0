/*
 * Holds the category ListView. onFinishInflate attaches a CategoryAdapter, and setCategories hands
 * a new category list to that adapter.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.model.PublicPhoneCategory;
import com.daldato.dxbb.findnumber.view.adapter.CategoryAdapter;

import java.util.List;

public class FNPublicPhoneCategoryView extends RelativeLayout {

    private ListView categoryList;
    private CategoryAdapter adapter;

    public FNPublicPhoneCategoryView(Context context) {
        super(context);
    }

    public FNPublicPhoneCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNPublicPhoneCategoryView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        categoryList = (ListView) findViewById(IdRes.category_list);
        // The adapter is created once per inflation and kept, so later data changes go through
        // setData instead of replacing the adapter.
        adapter = new CategoryAdapter(getContext());
        categoryList.setAdapter(adapter);
    }

    /**
     * Depends on onFinishInflate having created the adapter; calling it earlier hits a null
     * adapter.
     */
    public void setCategories(List<PublicPhoneCategory> categories) {
        adapter.setData(categories);
    }
}
