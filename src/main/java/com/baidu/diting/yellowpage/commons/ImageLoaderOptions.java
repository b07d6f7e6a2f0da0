package com.baidu.diting.yellowpage.commons;

import com.daldato.dxbb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared option sets. Each passes one drawable to b, c and d, and the sets differ only in that
 * drawable. A new set can copy one and swap the drawable.
 */
public class ImageLoaderOptions {
    /**
     * DisplayImageOptions using the default hot icon
     */
    public static final DisplayImageOptions HOT_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
        .b(R.drawable.icon_hot_default)
        .c(R.drawable.icon_hot_default)
        .d(R.drawable.icon_hot_default)
        .d(true).d();

    /**
     * DisplayImageOptions using the life icon
     */
    public static final DisplayImageOptions LIFE_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
        .b(R.drawable.icon_life)
        .c(R.drawable.icon_life)
        .d(R.drawable.icon_life)
        .d(true).d();

    /**
     * DisplayImageOptions using the default app icon
     */
    public static final DisplayImageOptions APP_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
        .b(R.drawable.icon_app_default)
        .c(R.drawable.icon_app_default)
        .d(R.drawable.icon_app_default)
        .d(true).d();
}
