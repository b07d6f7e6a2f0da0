/*
 * Shared string keys with no behaviour of their own. The lowercase values name fields of
 * statistics records, and the INTENT_ values name intent keys for a source and for a category's
 * type, title, URL and id.
 */
package com.daldato.dxbb.stats;

/*
 * stats constants
 */
public class Constant {
    /**
     * Each value is the literal key string, so changing one changes the key that gets written, and
     * anything reading by the old string stops finding it.
     */
    public static final String SOURCE = "source";
    public static final String SEARCH_ID = "searchid";
    public static final String SEARCH = "search";
    public static final String SUG = "sug";
    public static final String CATEGORY = "category";
    public static final String REPORT = "report";
    public static final String FAVORITE = "favorite";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String TALK_TIME = "talk_time";
    public static final String USER_NUMBER = "user_number";
    public static final String BUS_NUMBER = "bus_number";

    public static final String OS_VERSION = "osver";
    public static final String NET_TYPE = "nettype";
    public static final String CALL_TYPE = "call_type";
    public static final String CALL_CONTACT = "call_contact";

    /**
     * These keys equal their own constant names.
     */
    public static final String INTENT_ACTION_SOURCE = "INTENT_ACTION_SOURCE";
    public static final String ECOMDX = "ecomdx";
    public static final String INTENT_EXTRA_CATEGORY_TYPE = "INTENT_EXTRA_CATEGORY_TYPE";
    public static final String INTENT_EXTRA_CATEGORY_TITLE = "INTENT_EXTRA_CATEGORY_TITLE";
    public static final String INTENT_EXTRA_CATEGORY_URL = "INTENT_EXTRA_CATEGORY_URL";
    public static final String INTENT_EXTRA_CATEGORY_ID = "INTENT_EXTRA_CATEGORY_ID";
}
