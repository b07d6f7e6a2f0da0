package com.baidu.diting.yellowpage.commons;

import com.daldato.dxbb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared option sets. Each passes one drawable to the loading, empty-uri and fail images, and the sets differ only in that
 * drawable. A new set can copy one and swap the drawable.
 */
public class ImageLoaderOptions {
    /**
     * DisplayImageOptions using the default hot icon
     */
    public static final DisplayImageOptions HOT_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_hot_default)
        .showImageForEmptyUri(R.drawable.icon_hot_default)
        .showImageOnFail(R.drawable.icon_hot_default)
        .cacheInMemory(true).build();

    /**
     * DisplayImageOptions using the life icon
     */
    public static final DisplayImageOptions LIFE_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_life)
        .showImageForEmptyUri(R.drawable.icon_life)
        .showImageOnFail(R.drawable.icon_life)
        .cacheInMemory(true).build();

    /**
     * DisplayImageOptions using the default app icon
     */
    public static final DisplayImageOptions APP_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_app_default)
        .showImageForEmptyUri(R.drawable.icon_app_default)
        .showImageOnFail(R.drawable.icon_app_default)
        .cacheInMemory(true).build();
}
