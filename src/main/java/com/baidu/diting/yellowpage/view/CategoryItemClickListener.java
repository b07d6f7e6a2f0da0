/*
 * Turns a tap on a category cell into the same page opening that hot cells use, through
 * HotItemClickListener.openCategory.
 */
package com.baidu.diting.yellowpage.view;

import android.view.View;

import com.baidu.diting.yellowpage.entity.YCategorySubItemEntity;

/**
 * Opens the page of a tapped category cell; the cell's tag holds its YCategorySubItemEntity.
 */
public class CategoryItemClickListener implements View.OnClickListener {

    private final CategoryGridLayout grid;

    public CategoryItemClickListener(CategoryGridLayout grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(View v) {
        // A cell without a tag gives null here and fails on entity.name, so each cell is tagged
        // before this listener is attached.
        YCategorySubItemEntity entity = (YCategorySubItemEntity) v.getTag();
        HotItemClickListener.openCategory(grid.getContext(), entity.name, entity.type, entity.url);
    }
}
