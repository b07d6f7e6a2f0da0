/*
 * Shows hot entries as grid cells. Each cell is inflated from a layout, tagged with its entity and
 * shows the entity's name and image. One click listener, built with this grid, serves every cell.
 * Cells are 1 pixel apart in both directions.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.diting.bootloader.ImageLoaderManager;
import com.baidu.diting.yellowpage.entity.YHotEntity;
import com.baidu.diting.yellowpage.commons.ImageLoaderOptions;
import com.daldato.dxbb.R;

public class HotGridLayout extends AbsGridLayout<YHotEntity> {

    /**
     * Built once per grid and shared by every cell this class inflates.
     */
    private OnClickListener itemClickListener = new HotItemClickListener(this);

    public HotGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HotGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotGridLayout(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int i) {
        YHotEntity entity = getItem(i);
        View item = View.inflate(getContext(), R.layout.diting_fragment_yellow_page_hot_item, null);
        // Every cell shares one listener, so the tag is what ties a cell to its entity.
        item.setTag(entity);
        item.setOnClickListener(itemClickListener);

        ((TextView) item.findViewById(R.id.tv_hot_title)).setText(entity.name);
        ImageView iv = ((ImageView) item.findViewById(R.id.iv_hot_image));
        // The entity's image address is handed to the shared image loader with the hot-item
        // display options to fill this ImageView.
        ImageLoaderManager.getInstance().getImageLoader().displayImage(entity.image, iv, ImageLoaderOptions.HOT_DISPLAY_OPTIONS);

        return item;
    }

    @Override
    public int getVerticalMargin() {
        return 1;
    }

    @Override
    public int getHorizontalMargin() {
        // With a 1-pixel gap and 4 columns on a 720 width, onLayout makes each cell (720 - 3) / 4
        // = 179 pixels wide.
        return 1;
    }

}
