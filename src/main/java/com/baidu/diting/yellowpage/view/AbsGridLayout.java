/*
 * Fills a grid with one cell per item and lays those cells out by hand. Subclasses supply the cell
 * view for each index and the vertical and horizontal pixel gaps. setItems stores the list, clears
 * old children and adds item cells, then blank placeholders, so the last row is always full.
 * onLayout lets GridLayout place children first, then moves every child into equal-width rows
 * using the subclass margins.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.widget.GridLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.baidu.android.debug.DebugLog;
import com.daldato.dxbb.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsGridLayout<T> extends GridLayout {
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<T> items = new ArrayList<T>();

    public AbsGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbsGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsGridLayout(Context context) {
        super(context);
    }

    /**
     * Called from setItems only for indexes below getItemCount, after the new list is stored, so
     * getItem(i) sees the new items.
     */
    public abstract View createItemView(int i);

    public abstract int getVerticalMargin();

    public abstract int getHorizontalMargin();

    // item count padded with empty cells up to a full last row
    private int getExtraItemCount() {
        int col = getColumnCount();
        // For 4 columns and 6 items: (4 - 6 % 4) % 4 + 6 = 2 + 6 = 8 cells. The outer % makes a
        // full row add no cells: with 8 items, (4 - 0) % 4 = 0.
        return (col - getItemCount() % col) % col + getItemCount();
    }

    public void setItems(List<T> items) {
        this.items = items;
        // The cells of an earlier list make way for the new ones.
        removeAllViews();

        // Falls back to 1 when the column count is not positive, for the row and column arithmetic
        // below.
        int col = getColumnCount() > 0 ? getColumnCount() : 1;
        DebugLog.info("itemWidth:" + getWidth() / col);

        for (int i = 0; i < this.getExtraItemCount(); i++) {
            View item;
            if (i < getItemCount()) {
                item = createItemView(i);
            } else {
                // A placeholder cell with an empty click handler and an empty-cell background, so
                // the padded row looks complete.
                item = new View(getContext());
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                item.setBackgroundResource(R.drawable.category_item_background_empty);
            }
            // Rows start at index 2. With 4 columns, cell 5 goes to row 5 / 4 + 2 = 3, column 5 %
            // 4 = 1.
            Spec rowSpec = GridLayout.spec(i / col + 2);
            Spec columnSpec = GridLayout.spec(i % col);
            GridLayout.LayoutParams gridLayoutParam = new GridLayout.LayoutParams(rowSpec,
                    columnSpec);
            gridLayoutParam.height = LayoutParams.WRAP_CONTENT;
            gridLayoutParam.width = LayoutParams.WRAP_CONTENT;
            gridLayoutParam.setGravity(Gravity.CENTER);
            gridLayoutParam.topMargin = this.getVerticalMargin();
            gridLayoutParam.setGravity(Gravity.FILL);
            this.addView(item, gridLayoutParam);
        }
    }

    /**
     * Indexes out of range throw, as List.get does.
     */
    public T getItem(int i) {
        return items.get(i);
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // GridLayout places the children first, then the loop below overwrites each child's
        // bounds.
        super.onLayout(changed, l, t, r, b);
        // With no children there is nothing to place, and getChildAt(0) below needs at least one.
        if (getChildCount() == 0) {
            return;
        }
        // Example: width 720, margin 1, 4 columns gives (720 - 3) / 4 = 179.
        int itemWidth = (getWidth() - (getColumnCount() - 1) * this.getHorizontalMargin())
                / getColumnCount();
        // Every row takes the first child's height, so cells of unequal height are forced to this
        // one.
        int itemHeight = getChildAt(0).getHeight();

        // Half of the pixels lost to the integer division above: 717 % 4 = 1, and 1 / 2 = 0.
        int marginLeft = 0 + (getWidth() - (getColumnCount() - 1) * this.getHorizontalMargin())
                % getColumnCount()
                / 2;
        DebugLog.debug("itemWidth:" + itemWidth);
        DebugLog.debug("marginLeft:" + marginLeft);
        int posLeft = 0, posTop = 0;
        int posRight, posBottom;
        for (int i = 0; i < this.getChildCount(); i++) {
            View v = this.getChildAt(i);
            // The horizontal margin goes before every cell except the first of a row.
            if (i % getColumnCount() != 0) {
                posLeft = posLeft + this.getHorizontalMargin();
            }
            // With 720, 179 and a margin of 1, cells 0 to 3 start at 0, 180, 360 and 540, and
            // posLeft ends at 719. Cell 4 adds no margin, and 719 + 179 > 720 sends it to the next
            // row at x 0.
            if (posLeft + itemWidth > getWidth()) {
                posTop = posTop + itemHeight + this.getVerticalMargin();
                posLeft = 0;
            }
            posBottom = posTop + itemHeight;
            // The last column of a row stretches to the full width and absorbs the rounding
            // remainder. Cell 0 always keeps itemWidth.
            if (i == 0 || (i + 1) % getColumnCount() != 0) {
                posRight = posLeft + itemWidth;
            } else {
                posRight = getWidth();
            }

            // When another row would not fit below this one, the cell's bottom extends to the
            // view's bottom edge.
            if (posBottom + itemHeight > getHeight()) {
                posBottom = getHeight();
            }
            v.layout(posLeft, posTop, posRight, posBottom);
            posLeft = posLeft + itemWidth;
        }
    }

}
