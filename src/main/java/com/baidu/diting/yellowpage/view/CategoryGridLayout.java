/*
 * Shows category sub-items as grid cells. Each cell is inflated from a layout, tagged with its
 * entity and shows the entity's name. One click listener, built with this grid, serves every cell.
 * Cells are 1 pixel apart vertically and touch horizontally.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.diting.yellowpage.entity.YCategorySubItemEntity;
import com.daldato.dxbb.R;

public class CategoryGridLayout extends AbsGridLayout<YCategorySubItemEntity> {

    /**
     * Built once per grid and shared by every cell createItemView makes.
     */
    private OnClickListener itemClickListener = new CategoryItemClickListener(this);

    public CategoryGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CategoryGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryGridLayout(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int i) {
        YCategorySubItemEntity entity = getItem(i);
        View item = View.inflate(getContext(), R.layout.diting_fragment_yellow_page_category_item, null);
        // Every cell shares one listener, so the tag is what ties a cell to its entity.
        item.setTag(entity);
        item.setOnClickListener(itemClickListener);

        ((TextView) item.findViewById(R.id.tv_title)).setText(entity.name);

        return item;
    }

    @Override
    public int getVerticalMargin() {
        return 1;
    }

    @Override
    public int getHorizontalMargin() {
        // Zero, so onLayout divides the full width evenly with no gaps between columns.
        return 0;
    }

}
