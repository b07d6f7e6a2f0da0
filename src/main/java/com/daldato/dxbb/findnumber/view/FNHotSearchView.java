/*
 * Vertical panel that lays out hot-search keywords as rows of chip buttons under a fixed title,
 * packing two or three chips per row by measured width. setHotSearches clears the panel, re-adds
 * the title, asks splitRows for the grouping and builds one horizontal row per group. splitRows
 * sizes each item with a single hidden measuring button created in onFinishInflate. Chip taps go
 * to the listener from setOnItemClickListener if it was set before the chips were built; otherwise
 * onClick posts a SearchResultEvents for the keyword.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.diting.event.Events;
import com.daldato.dxbb.findnumber.ColorRes;
import com.daldato.dxbb.findnumber.DimenRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.event.SearchResultEvents;
import com.daldato.dxbb.findnumber.model.HotSearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 热词提示view
 */
public class FNHotSearchView extends LinearLayout implements View.OnClickListener{
    private TextView title;
    /**
     * Off-screen button reused by measureWidth; it is never added to the layout.
     */
    private FNHotSearchButton measureButton;

    private int margin;

    public FNHotSearchView(Context context) {
        super(context);
    }

    public FNHotSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOrientation(LinearLayout.VERTICAL);
        setOnClickListener(this);

        setBackgroundColor(getResources().getColor(ColorRes.hot_search_background));

        margin = getResources().getDimensionPixelOffset(
                DimenRes.hot_word_item_left_margin);

        // measureButton must exist before setHotSearches runs, since splitRows measures through
        // it.
        measureButton = createButton(margin, null);

        title = new TextView(getContext());
        title.setText(StringResources.hot_search_view_title);
        title.setTextColor(getResources().getColor(android.R.color.black));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(DimenRes.hot_search_button_text_size));
        title.setSingleLine();

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, 0, 0);
        title.setLayoutParams(lp);

        // The title is created once here and re-added by every setHotSearches call after
        // removeAllViews.
        addView(title);
    }

    private int measureWidth(HotSearchItem hotSearch) {
        measureButton.setHotSearch(hotSearch);

        // A MeasureSpec of 0 is UNSPECIFIED, so the result is the chip's natural single-line width
        // including its padding.
        measureButton.measure(0, 0);
        return measureButton.getMeasuredWidth();
    }

    private List<HotSearchItem> toList(HotSearchItem... items) {
        List<HotSearchItem> list = new ArrayList<HotSearchItem>();
        for (HotSearchItem i : items) {
            list.add(i);
        }
        return list;
    }

    /**
     * Greedy row split: the first item gets its own row when it is wider than two thirds of the
     * screen. Otherwise a second item always joins it, even if the pair exceeds that limit. A
     * third item joins only if all three fit the full screen width.
     */
    private List<List<HotSearchItem>> splitRows(List<HotSearchItem> rawItems) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Division happens before multiplying: for a 1080 px screen, 1080 / 3 * 2 = 720.
        int maxWidth = screenWidth / 3 * 2;
        List<List<HotSearchItem>> result = new ArrayList<List<HotSearchItem>>();

        int i = 0;
        int size = rawItems.size();

        while (i < size) {
            HotSearchItem item1 = rawItems.get(i);
            int width1 = measureWidth(item1);
            if (width1 > maxWidth) {
                result.add(toList(item1));
                ++i;
                continue;
            }
            int next1 = i + 1;
            if (next1 >= size) {
                result.add(toList(item1));
                break;
            }
            HotSearchItem item2 = rawItems.get(next1);
            int width2 = measureWidth(item2) + width1;
            // Example with maxWidth 720: widths 300 and 500 sum to 800, so the row holds just
            // these two and the scan moves on by two.
            if (width2 > maxWidth) {
                // item1, item2 is over-sized
                result.add(toList(item1, item2));
                // step 2
                i += 2;
                continue;
            }

            int next2 = i + 2;
            if (next2 >= size) {
                result.add(toList(item1, item2));
                break;
            }

            HotSearchItem item3 = rawItems.get(next2);
            int width3 = measureWidth(item3) + width2;
            // The third item is checked against the full screen width, not maxWidth: on a 1080 px
            // screen, widths 300, 300 and 400 sum to 1000 and share one row.
            if (width3 > screenWidth) {
                // item1, item2 is ok, item3 is over-sized
                result.add(toList(item1, item2));
                // step 2
                i += 2;
            } else {
                // all these 3 item is ok.
                result.add(toList(item1, item2, item3));
                i += 3;
            }
        }

        return result;
    }

    public void setHotSearches(List<HotSearchItem> hotSearches) {
        removeAllViews();
        addView(title);

        int margin = getResources().getDimensionPixelOffset(
                DimenRes.hot_word_item_left_margin);

        List<List<HotSearchItem>> items = splitRows(hotSearches);
        for (List<HotSearchItem> itemRows : items) {
            LinearLayout itemRow = getHotSearchItemView();
            for (HotSearchItem item : itemRows) {
                FNHotSearchButton button = createButton(margin, item);
                itemRow.addView(button);
            }
            addView(itemRow);
        }
    }

    private LinearLayout getHotSearchItemView() {
        Context context = getContext();
        int margin = getResources().getDimensionPixelOffset(
                DimenRes.hot_word_item_left_margin);

        LinearLayout layout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Rows get a top and right margin, and each chip adds its own left margin, so all spacing
        // uses the same dimension.
        params.setMargins(0, margin, margin, 0);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        return layout;
    }

    private FNHotSearchButton createButton(int margin, HotSearchItem hotWord) {
        Resources res = getResources();
        int leftPadding = res.getDimensionPixelOffset(
                DimenRes.hot_word_item_left_padding);
        int topPadding = res.getDimensionPixelOffset(
                DimenRes.hot_word_item_top_padding);
        int rightPadding = res.getDimensionPixelOffset(
                DimenRes.hot_word_item_right_padding);
        int bottomPadding = res.getDimensionPixelOffset(
                DimenRes.hot_word_item_bottom_padding);


        FNHotSearchButton hotWordButton = new FNHotSearchButton(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        hotWordButton.setLayoutParams(params);
        hotWordButton.setPadding(leftPadding, topPadding, rightPadding,
                bottomPadding);
        hotWordButton.setHotSearch(hotWord);
        // The item listener is read when the chip is created, so setOnItemClickListener affects
        // only chips built by later setHotSearches calls.
        if (itemClickListener != null) {
            hotWordButton.setOnClickListener(itemClickListener);
        } else {
            hotWordButton.setOnClickListener(this);
        }
        return hotWordButton;
    }

    private OnClickListener itemClickListener;
    public void setOnItemClickListener(OnClickListener oil) {
        this.itemClickListener = oil;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the panel itself also arrive here and are ignored.
        if (!(v instanceof FNHotSearchButton))
            return;
        FNHotSearchButton button = (FNHotSearchButton) v;
        // The tapped chip's keyword becomes the search query, tagged with source "sug".
        Events.bus.post(SearchResultEvents.create(button.getHotSearch()
                .getKeyword()).setSource("sug"));
    }
}
