/*
 * Splits a list of grid items into pages of columns x rows and shows them in a ViewPager that
 * replaces whatever the container held. Each page's grid kind comes from its first item: category
 * sub-items get CategoryGridLayout and hot entries get HotGridLayout. All page views are built up
 * front, and the adapter only adds and removes them as the pager asks.
 */
package com.baidu.diting.yellowpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.diting.yellowpage.entity.YCategorySubItemEntity;
import com.baidu.diting.yellowpage.entity.YHotEntity;
import com.baidu.diting.yellowpage.view.AbsGridLayout;
import com.baidu.diting.yellowpage.view.CategoryGridLayout;
import com.baidu.diting.yellowpage.view.HotGridLayout;
import com.daldato.dxbb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a container of the yellow-page home with a swipeable pager of grids: hot entries
 * (YHotEntity and its kinds) in HotGridLayout pages, categories (YCategorySubItemEntity and its
 * kinds) in CategoryGridLayout pages, columns x rows cells a page.
 */
public class YellowPageViewPagerController {

    private final Context context;
    private final LinearLayout container;

    public YellowPageViewPagerController(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setItemsInGrid(List<?> items, int columns, int rows) {
        // Old content is cleared first, so a null or empty list leaves the container empty.
        container.removeAllViews();
        if (items == null || items.isEmpty()) {
            return;
        }
        // Example: 4 columns, 2 rows and 19 items give pages of 8, 8 and 3 items, starting at 0, 8
        // and 16.
        int perPage = columns * rows;
        final List<AbsGridLayout> pages = new ArrayList<AbsGridLayout>();
        for (int start = 0; start < items.size(); start += perPage) {
            // The slice is copied into a list of its own, so the page does not follow later
            // changes to items.
            List page = new ArrayList(items.subList(start, Math.min(start + perPage, items.size())));
            AbsGridLayout grid;
            // Only the first item of each page is checked; any other type throws
            // IllegalArgumentException.
            if (page.get(0) instanceof YCategorySubItemEntity) {
                grid = new CategoryGridLayout(context);
            } else if (page.get(0) instanceof YHotEntity) {
                grid = new HotGridLayout(context);
            } else {
                throw new IllegalArgumentException("Unknown grid item: " + page.get(0));
            }
            grid.setColumnCount(columns);
            grid.setItems(page);
            pages.add(grid);
        }

        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so the key object and the view are
                // the same.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                View page = pages.get(position);
                parent.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                // The grid stays in pages and is added back when the pager needs it again.
                parent.removeView((View) object);
            }
        });
        int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.yp_grid_row_height);
        // The height is the row height times rows, for example 2 rows of 80 px give 160 px, even
        // when the last page has fewer items.
        container.addView(pager, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight * rows));
    }
}
