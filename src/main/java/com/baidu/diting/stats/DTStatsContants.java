/*
 * Holds the string constants of the statistics code. These are event tags, sent as the tag value
 * of a report, and parameter keys, used both as query-string names and as keys of the
 * DTStatsCommon cache. DTStatsService stores a tag under KEY_TAG together with KEY_TIME and
 * KEY_IE. DX_USER_START and DX_APP_INVOKED have their own DTStatsManager methods; other tags can
 * be passed to logEvent.
 */
package com.baidu.diting.stats;

/**
 * Has only static final fields, so it is used purely through its class name.
 */
public class DTStatsContants {
    // tab_call
    public final static String DX_LOG_RINGONCE = "dx_log_ringonce";

    // more dots
    public final static String DX_MORE_DOTS = "dx_more_dots";
    /**
     * Tag values are copied verbatim into the stored query text, so changing a value changes what
     * all later reports contain for that event.
     */
    public final static String DX_MORE_DOTS_CONTACTS = "dx_more_dots_contacts";

    // tab_call
    public final static String DX_LOG_LEFT = "dx_log_left";
    public final static String DX_LOG_RIGHT = "dx_log_right";
    public final static String DX_LOG_CONTACT = "dx_log_contact";
    public final static String DX_LOG_SEARCH = "dx_log_search";
    // 标记
    public final static String DX_LOG_REPORT = "dx_log_report";
    public final static String DX_LOG_SMS = "dx_log_sms";
    public final static String DX_LOG_ADD = "dx_log_add";
    public final static String DX_LOG_HISTORY = "dx_log_history";
    public final static String DX_LOG_CLEAR = "dx_log_clear";
    public final static String DX_LOG_COPY = "dx_log_copy";
    public final static String DX_LOG_CARD = "dx_log_card";

    // tab_more
    public final static String DX_TAB_MORE = "dx_tab_more";
    /**
     * Values need to stay distinct. A report holds only the tag string, so two constants with one
     * value could not be told apart in stored data.
     */
    public final static String DX_MORE_UPDATE = "dx_more_update";
    public final static String DX_UPDATE_WIFI = "dx_update_wifi";
    /**
     * A _STATUS or _COUNT tag is recorded the same way as any other tag. reportStat stores only
     * the tag, a time and the device id, with no separate value field.
     */
    public final static String DX_UPDATE_WIFI_STATUS = "dx_update_wifi_status";
    public final static String DX_UPDATE_LOC = "dx_update_loc";
    public final static String DX_UPDATE_NUM = "dx_update_num";
    public final static String DX_MORE_BADGE = "dx_more_badge";

    // 标记
    public final static String DX_SEARCH_REPORT = "dx_search_report";
    public final static String DX_HAS_REPORT = "dx_has_report";
    // 加入黑名单
    public final static String DX_ADD_TO_BLACK = "dx_add_to_black";
    public final static String DX_ADD_TO_BLACK_COUNT = "dx_add_to_black_count";
    // 取消标记
    public final static String DX_UNREPORT = "dx_unreport";

    /**
     * Query key under which DTStatsService stores the event tag of each report.
     */
    public final static String KEY_TAG = "tag";

    public final static String DX_SV_PV_STATUS = "dx_sv_pv_status";

    public final static String DX_MORE_SV_HV = "dx_more_sv_hv";
    public final static String DX_SV_HV_STATUS = "dx_sv_hv_status";

    public final static String DX_MORE_SV_PS = "dx_more_sv_ps";
    public final static String DX_SV_PS_STATUS = "dx_sv_ps_status";

    public final static String DX_MORE_SV_PREV = "dx_more_sv_prev";
    public final static String DX_SV_PREV_STATUS = "dx_sv_prev_status";

    // tab_block
    public final static String DX_TAB_BLOCK = "dx_tab_block";
    public final static String DX_FW_SWITCHER = "dx_fw_switcher";
    public final static String DX_FW_SWITCHER_STATUS = "dx_fw_switcher_status";
    public final static String DX_FW_COUNT = "dx_fw_count";
    public final static String DX_FW_LOG = "dx_fw_log";
    public final static String DX_FW_BW = "dx_fw_bw";
    // 加入白名单
    public final static String DX_FW_ADD_WHITE = "dx_fw_add_white";
    public final static String DX_FW_ADD_WHITE_COUNT = "dx_fw_add_white_count";
    public final static String DX_FW_ADD_WHITE_LOG = "dx_fw_add_white_log";
    public final static String DX_FW_ADD_WHITE_CONTACT = "dx_fw_add_white_contact";
    public final static String DX_FW_ADD_WHITE_LOC = "dx_fw_add_white_loc";
    public final static String DX_FW_ADD_WHITE_MANU = "dx_fw_add_white_manu";
    // 加入黑名单
    public final static String DX_FW_ADD_BLACK = "dx_fw_add_black";
    public final static String DX_FW_ADD_BLACK_COUNT = "dx_fw_add_black_count";
    public final static String DX_FW_ADD_BLACK_LOG = "dx_fw_add_black_log";
    public final static String DX_FW_ADD_BLACK_CONTACT = "dx_fw_add_black_contact";
    public final static String DX_FW_ADD_BLACK_LOC = "dx_fw_add_black_loc";
    public final static String DX_FW_ADD_BLACK_MANU = "dx_fw_add_black_manu";
    public final static String DX_FW_RULES = "dx_fw_rules";
    public final static String DX_REPORT_LABEL = "dx_report_label";

    // more_theme
    public final static String DX_MORE_THEME = "dx_more_theme";
    public final static String DX_MORE_THEME_CHANGED = "dx_more_theme_changed";
    public final static String DX_GREEN_SKIN = "dx_green_skin";
    public final static String DX_BLUE_SKIN = "dx_blue_skin";
    public final static String DX_BLACK_SKIN = "dx_black_skin";

    // more_floatview
    public final static String DX_MORE_FLOATVIEW = "dx_more_floatview";
    public final static String DX_MORE_FLOATVIEW_STATUS = "dx_more_floatview_status";

    // more_merge_number
    public final static String DX_MORE_MERGE = "dx_more_merge";
    public final static String DX_MORE_MERGE_STATUS = "dx_more_merge_status";

    // ip_dial
    public final static String DX_MORE_IPDIAL = "dx_more_ipdial";
    public final static String DX_IP_SWITCHER = "dx_ip_switcher";
    public final static String DX_IP_SWITCHER_STATUS = "dx_ip_switcher_status";
    public final static String DX_IP_DIAL = "dx_ip_dial";

    public final static String DX_MORE_RAPID = "dx_more_rapid";
    public final static String DX_RAPID_SETTED = "dx_rapid_setted";
    public final static String DX_RAPID_DIAL = "dx_rapid_dial";

    public final static String DX_MORE_DEFAULT_DIALER = "dx_more_default_dialer";
    public final static String DX_DEFAULT_DIALER_SWITCHER = "dx_default_dialer_switcher";
    public final static String DX_DEFAULT_DIALER_VIEW = "dx_default_dialer_view";
    public final static String DX_DEFAULT_DIALER_JUMP = "dx_default_dialer_jump";

    public final static String DX_MORE_PLUGIN = "dx_more_plugin";

    // more_tongji
    public final static String DX_MORE_TONGJI = "dx_more_tongji";
    public final static String DX_TONGJI_PHOTO = "dx_tongji_photo";

    public final static String DX_MORE_SV = "dx_more_sv";
    public final static String DX_MORE_SV_PV = "dx_more_sv_pv";
    /**
     * Query key for the time passed to reportStat, written as a decimal long.
     */
    public final static String KEY_TIME = "time";
    // user info
    public final static String KEY_NAME = "name";
    public final static String KEY_TEL = "tel";
    // common para
    public final static String KEY_IE = "ie";
    /**
     * From here through KEY_NETTYPE the keys name the pairs of buildCommonParams, and all but
     * KEY_NETTYPE are also cache keys of their getters.
     */
    public final static String KEY_LC = "lc";
    public final static String KEY_VER = "ver";
    public final static String KEY_BRAND = "brand";
    public final static String KEY_MODEL = "model";
    public final static String KEY_OSVER = "osver";
    public final static String KEY_RS = "rs";
    public final static String KEY_MF = "mf";
    public final static String KEY_NETTYPE = "nettype";
    /**
     * KEY_WIDTH through KEY_DEVICEID serve as cache keys for their DTStatsCommon getters and are
     * not part of buildCommonParams.
     */
    public final static String KEY_WIDTH = "width";
    public final static String KEY_HEIGHT = "height";
    public final static String KEY_DENSITY = "density";
    public final static String KEY_OWN_NUMBER = "own_number";
    public final static String KEY_DEVICEID = "deviceid";
    public final static String KEY_REQID = "reqid";
    public final static String KEY_SIGN = "sign";

    /**
     * DTStatsManager reports these two tags with its flag set to true, through onUserStart and
     * onAppInvoked.
     */
    public final static String DX_USER_START = "dx_user_start";
    public final static String DX_APP_INVOKED = "dx_app_invoked";
    public final static String DX_TAB_DIAL = "dx_tab_dial";
    public final static String DX_LOG_FILTER = "dx_log_filter";


    public final static String DX_LOG_MISSED = "dx_log_missed";
    public final static String DX_LOG_STRANGER = "dx_log_stranger";

    public final static String DX_KEYBOARD_SKIN_DEFAULT = "dx_keyboard_skin_default";
    public final static String DX_KEYBOARD_SKIN_CUSTOM = "dx_keyboard_skin_custom";
    public final static String DX_CLICK_KEYBOARD_SKIN_CUSTOM = "dx_click_keyboard_skin_custom";
    public final static String DX_CLICK_KEYBOARD_SKIN_DEFAULT = "dx_click_keyboard_skin_default";
    public final static String DX_CLICK_THEME_TAB = "dx_click_theme_tab";
    public final static String DX_CLICK_KEYBOARD_SKIN_TAB = "dx_click_keyboard_skin_tab";


    public final static String DX_FW_MODE = "dx_fw_mode";
    public final static String DX_FW_MODE_SMART = "dx_fw_mode_smart";
    public final static String DX_FW_MODE_BS = "dx_fw_mode_bs";
    public final static String DX_FW_MODE_CONTACTS = "dx_fw_mode_contacts";
    public final static String DX_FW_MODE_WHITE = "dx_fw_mode_white";
    public final static String DX_FW_MODE_ALL = "dx_fw_mode_all";
    public final static String DX_FW_MODE_NONAME = "dx_fw_mode_noname";
    public final static String DX_FW_MODE_RINGONCE = "dx_fw_mode_ringonce";
    public final static String DX_FW_MODE_STATUS = "dw_fw_mode_status";
    public final static String DX_FW_RINGTONE = "dx_fw_ringtone";
    public final static String DX_FW_RINGTONE_STATUS = "dx_fw_ringtone_status";
    public final static String DX_FW_RINGTONE_BUSY = "dx_fw_ringtone_busy";
    public final static String DX_FW_RINGTONE_OFF = "dx_fw_ringtone_off";
    public final static String DX_FW_RINGTONE_UNSERVED = "dx_fw_ringtone_unserved";
    public final static String DX_FW_RINGTONE_NONE = "dx_fw_ringtone_none";
    public final static String DX_FW_BLOCKNOTIFY = "dx_fw_blocknotify";
    public final static String DX_FW_BLOCKNOTIFY_S = "dx_fw_blocknotify_s";
    public final static String DX_FW_ALARM = "dx_fw_alarm";
    public final static String DX_FW_ALARM_STATUS = "dx_fw_alarm_status";

    public final static String DX_T9_SEARCH="dx_t9_search";
    public final static String DX_ABC_SEARCH="dx_abc_search";

    public final static String DX_CLICK_FIRST="dx_click_first";
    public final static String DX_CLICK_SECOND="dx_click_second";
    public final static String DX_CLICK_THIRD="dx_click_third";
    public final static String DX_CLICK_OTHER="dx_click_other";

    public final static String DX_ALIVE = "dx_alive";
}
