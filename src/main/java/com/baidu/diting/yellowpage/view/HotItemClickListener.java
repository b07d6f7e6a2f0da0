/*
 * Turns a tapped cell into a FNFragmentActivity launch. onClick reads the cell's entity, and
 * openCategory, which category cells also use, works out the page URL from the type. It then packs
 * the title, type and URL into a nested bundle.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.diting.yellowpage.entity.YEntityConstants;
import com.baidu.diting.yellowpage.entity.YHotEntity;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.PTCFrontRestService;
import com.daldato.dxbb.stats.Constant;

/**
 * Opens the page of a tapped hot cell; the cell's tag holds its YHotEntity.
 */
public class HotItemClickListener implements View.OnClickListener {

    private final HotGridLayout grid;

    public HotItemClickListener(HotGridLayout grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(View v) {
        YHotEntity entity = (YHotEntity) v.getTag();
        openCategory(grid.getContext(), entity.name, entity.type, entity.url);
    }

    /**
     * Shows a category page in FNFragmentActivity. A "v" url names a page inside the downloaded
     * page bundle; any other url is a page of the search server.
     */
    static void openCategory(Context context, String title, String type, String url) {
        String pageUrl;
        // The constant comes first, so a null type falls through to the server branch.
        if (YEntityConstants.ENTITY_TYPE_V.equals(type)) {
            try {
                pageUrl = "file://" + YellowPageManagerV2.getInstance().getStorage()
                        .getFile(YellowPageManagerV2.DIR_V + url, false).getAbsolutePath();
            } catch (java.io.IOException e) {
                // If the bundle file cannot be got, no page opens and the tap does nothing.
                e.printStackTrace();
                return;
            }
        } else {
            // No query is passed, so the URL gets only from=category and the common parameters.
            pageUrl = PTCFrontRestService.getInstance(context).buildSuggestUrl(url, null, "category");
        }
        Intent intent = new Intent(context, FNFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.INTENT_EXTRA_CATEGORY_TITLE, title);
        bundle.putString(Constant.INTENT_EXTRA_CATEGORY_TYPE, type);
        bundle.putString(Constant.INTENT_EXTRA_CATEGORY_URL, pageUrl);
        bundle.putString(Constant.INTENT_ACTION_SOURCE, "category");
        // The extras sit inside a Bundle under the key "bundle", so the activity must read them
        // from there.
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }
}
