/*
 * Holds the shared keys, intervals and timeouts used by the data update code, all times in
 * milliseconds.
 */
package com.daldato.dxbb.update;

/**
 * 更新相关配置
 */
public class UpdateConfig {
    // 最后更新的URL+SP_KEY
    public static final String LAST_UPDATE_URL_PREFIX = "last_date_update_url_";
    public static final String TAG_PATCH = "tag_patch";

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    public static final long WEEK_INTERVAL = 7 * 24 * 60 * 60 * 1000L; // 一个星期

    private static final long ONE_HOUR = 60 * 60 * 1000L;
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    public static final int NETWORK_TIMEOUT = 10 * 60 * 1000; // 10 minutes
    public static final int RETRY_INTERVAL = 5 * 60 * 1000; // 5 minutes

    /**
     * Both operands are the same literal, so this is always true and the intervals below always
     * resolve to one day, 86,400,000 ms.
     */
    private static final boolean IS_PROD = "prod".equals("prod");

    /**
     * 间隔多久检查一次，如果不是prod，则间隔1小时
     */
    public static final long DATA_CHECK_INTERVAL = IS_PROD ? ONE_DAY : ONE_HOUR;
    public static final long DATA_DOWNLOAD_INTERVAL = IS_PROD ? ONE_DAY : ONE_HOUR;

    /**
     * 如果是prod，则检查间隔为1天，否则为1小时
     */
    public static final long DEBUG_INTERVAL = IS_PROD ? ONE_DAY : ONE_HOUR;
}
