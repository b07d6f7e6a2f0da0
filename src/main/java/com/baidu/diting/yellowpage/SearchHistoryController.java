/*
 * Shows a list of search keywords in a panel that is inflated into a parent view the caller
 * supplies, and keeps the panel hidden until a row is added. setHistory compares the new list with
 * the last one by keyword and order, and rebuilds the rows only when they differ. Tapping a row
 * records the search through DaoHelper, logs a stat and passes the keyword to an optional
 * listener. The clear button deletes the stored history and removes the rows. The constructor runs
 * initView first, because every other method uses the views it binds.
 */
package com.baidu.diting.yellowpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.dao.DaoHelper;
import com.baidu.diting.dao.NumberSearchHistoryEntity;
import com.daldato.dxbb.R;

import java.util.List;

/**
 * 搜索历史UI控制类
 * 
 */
public class SearchHistoryController {
    @InjectView(R.id.container)
    ViewGroup mContainer;
    
    @InjectView(R.id.title)
    TextView mTitleView;
    
    @InjectView(R.id.clear_btn)
    TextView mClearBtn;

    private ViewGroup parentView;
    
    private Context context;
    
    private LinearLayout rootView;
    
    /**
     * Holds the last list given to setHistory and is used only by isSameHistory; it is null after
     * clearHistory.
     */
    private List<NumberSearchHistoryEntity> historyEntities;

    // 添加历史Item时，默认是可见的
    private boolean visibleOnAdd = true;
    
    private OnItemClickedListener itemClickedListener;

    public interface OnItemClickedListener {
        void onItemClick(String keyWord);
    }

    public SearchHistoryController(Context context, ViewGroup container) {
        this.context = context;
        this.parentView = container;

        initView();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        itemClickedListener = listener;
    }
    
    private void initView() {
        // With a non-null root, View.inflate attaches the layout and returns that root, so
        // rootView is parentView itself and must be a LinearLayout; hiding it hides the whole
        // parent.
        rootView = (LinearLayout) View
                .inflate(context, R.layout.search_history_widget_layout,
                        parentView);
        rootView.setVisibility(View.GONE);

        ButterKnife.inject(this, rootView);
    }
    
    /**
     * 在列表容器中添加搜索记录，默认visible
     */
    private void addHistoryItem(final String keyWord) {
        // The new row is attached as the last child of mContainer, so the next lines fetch it by
        // index instead of using the return value.
        View
                .inflate(context, R.layout.search_history_item,
                        mContainer);
        // childCount is read as each row is added, so it is that row's 1-based position (the third
        // keyword added gives 3), and the click stat reports it.
        final int childCount = mContainer.getChildCount(); //  获得其子视图的数目。
        if (childCount < 1) {
            return;
        }
        View latestItemView = mContainer.getChildAt(childCount - 1);

        latestItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // A failure to record is printed and skipped, so the stat and the listener
                    // still run.
                    DaoHelper.getInstance().recordSearch(keyWord);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 统计搜索项的位置索引
                StatWrapper.event(context, "id_click_history", childCount + "", 1);
                if (itemClickedListener != null) {
                    itemClickedListener.onItemClick(keyWord);
                }
            }

        });

        TextView idtv = ButterKnife.findById(latestItemView,
                R.id.search_key);

        idtv.setText(keyWord);
        
        // When visibleOnAdd is false the rows are still added, but the panel keeps whatever
        // visibility it had.
        if (visibleOnAdd) {
            rootView.setVisibility(View.VISIBLE);
        }
    }
    
    public void setVisibleOnAdd(boolean visibleOnAdd) {
        this.visibleOnAdd = visibleOnAdd;
    }
    
    private void addHistoryEntity(NumberSearchHistoryEntity history) {
        addHistoryItem(history.getKeyWord());
    }
    
    /**
     * Example: if the stored list is [a,b], a new list [a,b] returns early with no redraw, while
     * [a,c] clears the panel and adds both rows again; a null list clears the panel and stores
     * null.
     */
    public void setHistory(List<NumberSearchHistoryEntity> historyList) {
        if (isSameHistory(historyList)) {
            return;
        }
        clearHistory();
        addHistoryEntities(historyList);
        historyEntities = historyList;
    }
    
    private void addHistoryEntities(List<NumberSearchHistoryEntity> historyList) {
        if (historyList == null) {
            return;
        }
        
        for (NumberSearchHistoryEntity entity : historyList) {
            addHistoryEntity(entity);
        }
    }
    
    /**
     * Only the views and the cached list are reset, and the stored search records are untouched;
     * because the cache becomes null, the next setHistory with a non-null list always rebuilds.
     */
    public void clearHistory() {
        mContainer.removeAllViews();
        rootView.setVisibility(View.GONE);
        historyEntities = null;
    }
    
    /**
     * The lists match when both are null, or when they have the same size and equal keywords at
     * every index; if only one is null they do not match.
     */
    private boolean isSameHistory(List<NumberSearchHistoryEntity> historyList) {
        if (historyList == null && historyEntities == null)
            return true;
        else if (historyEntities != null && historyList != null) {
            int count = historyEntities.size();

            if (count != historyList.size())
                return false;

            for (int i = 0; i < count; i++) {
                if (!(historyEntities.get(i).getKeyWord())
                        .equals(historyList.get(i).getKeyWord()))
                    return false;
            }

            return true;
        }

        return false;
    }
    
    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    /**
     * Stored history is deleted before the rows are cleared, and a DAO failure is printed while
     * the rows are still cleared.
     */
    @OnClick(R.id.clear_btn)
    void onClearClicked(View view) {
        if (mContainer != null) {
            try {
                DaoHelper.getInstance().clearSearchHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            clearHistory();
        }
    }
}
