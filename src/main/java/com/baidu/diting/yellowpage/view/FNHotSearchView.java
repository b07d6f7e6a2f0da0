/*
 * Builds a vertical block of hot-search keyword buttons under a title. setHotWords turns up to
 * maxWord HotWord entries into HotSearchModel items and passes them to layoutRows. layoutRows
 * rebuilds the children: the title first, then one horizontal row per group from splitIntoRows,
 * each holding equally weighted FNHotSearchButton views. A button click goes to the external
 * listener if one was set before the buttons were made; otherwise onClick logs a stat event and
 * posts a ShowSearchViewEvent for the keyword. onFinishInflate must run before layoutRows, because
 * it creates the title view.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.yellowpage.entity.HotSearchModel;
import com.baidu.diting.yellowpage.entity.v2.HotWord;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.event.ShowSearchViewEvent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FNHotSearchView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    /**
     * Optional override for button clicks; it only affects buttons created after it is set.
     */
    private OnClickListener itemClickListener;
    /**
     * Cap on how many words setHotWords takes; unbounded until setMaxWord is called.
     */
    private int maxWord;
    private int margin;

    public FNHotSearchView(Context context) {
        super(context);
        maxWord = Integer.MAX_VALUE;
    }

    public FNHotSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxWord = Integer.MAX_VALUE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(LinearLayout.VERTICAL);
        setOnClickListener(this);
        // Same margin is used for the title's left and top edges.
        margin = getResources().getDimensionPixelOffset((R.dimen.hot_word_item_left_margin));

        titleView = new TextView(getContext());
        titleView.setText(R.string.hot_search_view_title);
        titleView.setTextColor(getResources().getColor(R.color.c3));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.t3));
        titleView.setSingleLine();
        LinearLayout.LayoutParams lp = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, 0, 0);
        titleView.setLayoutParams(lp);
        // Title is kept in a field so layoutRows can add it back after clearing all children.
        addView(titleView);
    }

    private int getWordWidth(HotSearchModel word) {
        return 0;
    }

    private List<HotSearchModel> toList(HotSearchModel... words) {
        List<HotSearchModel> res = new ArrayList<HotSearchModel>();
        for (HotSearchModel w : words) {
            res.add(w);
        }
        return res;
    }

    // Groups words into rows of one to three items depending on their widths
    private List<List<HotSearchModel>> splitIntoRows(List<HotSearchModel> words) {
        int maxRowWidth = getResources().getDisplayMetrics().widthPixels;
        // Division happens before multiplication. For a 1080 px wide screen, 1080 / 3 = 360 and
        // 360 * 2 = 720. For a 1000 px screen, 1000 / 3 = 333 and the limit is 666.
        int maxItemWidth = maxRowWidth / 3 * 2;

        List<List<HotSearchModel>> rows = new ArrayList<List<HotSearchModel>>();
        int size = words.size();
        int i = 0;
        while (i < size) {
            HotSearchModel firstWord = words.get(i);
            int wordWidth = getWordWidth(firstWord);
            // A word wider than two thirds of the screen gets a row of its own.
            if (wordWidth > maxItemWidth) {
                rows.add(toList(firstWord));
                ++i;
                continue;
            }

            int nextIndex = i + 1;
            // When only one word is left, it forms the last row by itself.
            if (nextIndex >= size) {
                rows.add(toList(firstWord));
                break;
            }

            HotSearchModel secondWord = words.get(nextIndex);
            int twoWordWidth = wordWidth + getWordWidth(secondWord);
            // Two words that together exceed two thirds of the screen stay as a pair, and no third
            // word is tried.
            if (twoWordWidth > maxItemWidth) {
                rows.add(toList(firstWord, secondWord));
                i += 2;
                continue;
            }

            int nextNextIndex = i + 2;
            // When exactly two words are left, they form the last row.
            if (nextNextIndex >= size) {
                rows.add(toList(firstWord, secondWord));
                break;
            }

            HotSearchModel thirdWord = words.get(nextNextIndex);
            int threeWordWidth = twoWordWidth + getWordWidth(thirdWord);
            // The three-word check uses the full row width, not the two-thirds limit. With a 720
            // px limit and a 1080 px row, widths 300, 300 and 400 pass the pair check at 600 and
            // total 1000, which fits, so all three share a row.
            if (threeWordWidth > maxRowWidth) {
                rows.add(toList(firstWord, secondWord));
                i += 2;
                continue;
            }

            rows.add(toList(firstWord, secondWord, thirdWord));
            i += 3;
        }
        return rows;
    }

    public void setMaxWord(int maxWord) {
        this.maxWord = maxWord;
    }

    public void setHotWords(List<HotWord> hotWords) {
        List<HotSearchModel> list = new ArrayList<HotSearchModel>();
        if (hotWords != null) {
            int i = 0;
            for (HotWord entity : hotWords) {
                list.add(HotSearchModel.create(entity.q, entity.url));
                ++i;
                // The count is checked after each add, so maxWord 6 with 10 entries keeps the
                // first 6 in their original order.
                if (i >= maxWord) {
                    break;
                }
            }
        }
        layoutRows(list);
    }

    public void layoutRows(List<HotSearchModel> allWords) {
        // Each call starts from scratch, so repeated calls replace the rows instead of appending
        // to them.
        removeAllViews();
        addView(titleView);

        List<List<HotSearchModel>> rows = splitIntoRows(allWords);
        for (List<HotSearchModel> row : rows) {
            LinearLayout lineLayout = getHotSearchItemView();
            for (HotSearchModel word : row) {
                lineLayout.addView(createButton(word));
            }
            addView(lineLayout);
        }
    }

    private LinearLayout getHotSearchItemView() {
        Context context = getContext();
        int itemMargin = SystemUtils.dipToPx(getContext(), 11);

        LinearLayout layout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(itemMargin, 0, itemMargin, 0);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    private FNHotSearchButton createButton(HotSearchModel item) {
        int hotSearchButtonMargin = SystemUtils.dipToPx(getContext(), 8 + 2);
        FNHotSearchButton button = new FNHotSearchButton(getContext());
        // MATCH_PARENT width with weight 1 in a horizontal row gives the buttons equal shares of
        // the row: half each for two, a third each for three, before margins.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                SystemUtils.dipToPx(getContext(), 40),
                1);
        lp.leftMargin = hotSearchButtonMargin;
        lp.rightMargin = hotSearchButtonMargin;
        lp.topMargin = hotSearchButtonMargin;
        lp.bottomMargin = hotSearchButtonMargin;
        button.setLayoutParams(lp);
        button.setHotSearch(item);
        button.setGravity(Gravity.CENTER);
        // The listener is fixed when the button is created, so calling setOnItemClickListener
        // after layout does not change existing buttons.
        if (itemClickListener != null) {
            button.setOnClickListener(itemClickListener);
        } else {
            button.setOnClickListener(this);
        }
        return button;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the container itself also arrive here, since onFinishInflate registered it,
        // and this check ignores them.
        if (v instanceof  FNHotSearchButton) {
            String keyword = ((FNHotSearchButton) v).getHotSearch().getKeyword();
            // The keyword is URL-encoded only for the stat label; the posted event carries the raw
            // keyword with the title sug.
            StatWrapper.event(getContext(), "id_click_hot_word", URLEncoder.encode(keyword), 1);
            EventBusFactory.yellowPageBus.post(ShowSearchViewEvent.fromNumber(keyword).setTitle("sug"));
        }
    }
}
