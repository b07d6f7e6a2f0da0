/*
 * Turns taps on contact list rows into StatWrapper events. It picks the event name from the source
 * screen and the entry's kind, and a position label from where the entry sits. The adapter-based
 * entry points work out that position from a ContactListAdapter; the ByPosition variants take it
 * directly. Search events get a suffix for the current keyboard type.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;

import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.db.bean.BaseContactInfo.ContactType;
import com.baidu.diting.timeline.db.bean.ContactInfo;
import com.baidu.duphone.jni.SearchResultModel;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.enums.KeyboardType;

public final class ContactReportHelper {
    /**
     * Source codes passed in by callers to choose which family of event names is used.
     */
    public static final int SOURCE_HOMEPAGE = 0;
    public static final int SOURCE_DIAL_LOG = 1;
    public static final int SOURCE_HOMEPAGE_MISSED = 2;
    public static final int SOURCE_SEARCH = 3;
    public static final int SOURCE_DX_MISSED = 4;

    /**
     * Positions up to 10 become "num" plus the number and larger ones become "other". Example: 3
     * gives "num3", and 12 gives "other".
     */
    private static void reportStatByNum(Context context, int number, String name) {
        String position = "other";
        if (number <= 10) {
            position = "num" + number;
        }
        StatWrapper.event(context, name, position, 1);
    }

    /**
     * nameKeys holds three names in fixed order: recommendations with data type 1, recommendations
     * with data type 0, then call logs. Only call-log positions above 10 fold into "other";
     * recommendation positions stay exact. Any other entry type sends an empty name.
     */
    private static void reportStatByKeys(Context context, ContactInfo content, int number, String... nameKeys) {
        String name = "";
        String position = "num" + number;
        if (content.getType() == ContactType.RECOMMEND && content.getDataType() == 1) {
            name = nameKeys[0];
        } else if (content.getType() == ContactType.RECOMMEND && content.getDataType() == 0) {
            name = nameKeys[1];
        } else if (content.getType() == ContactType.CALLLOG) {
            if (number > 10) {
                position = "other";
            }
            name = nameKeys[2];
        }
        StatWrapper.event(context, name, position, 1);
    }

    /**
     * Recommendations use their absolute list index. Other entries count from the call-log header;
     * for example, a call log at index 5 under a header at index 4 gets 1.
     */
    private static int getAdapterPosition(ContactListAdapter adapter, BaseContactInfo content) {
        if (content.getType() == ContactType.RECOMMEND) {
            return adapter.getPosition(content);
        } else {
            int count = adapter.getPosition(content)
                    - adapter.getCallLogHeaderPosition();
            return count;
        }
    }

    /**
     * content must not be null: getAdapterPosition reads its type before reportStatByPosition gets
     * to check it.
     */
    public static void reportStat(Context context, int source, String param,
            BaseContactInfo content, ContactListAdapter adapter) {
        if (adapter != null) {
            int number = getAdapterPosition(adapter, content);
            reportStatByPosition(context, source, param, content, number);
        }
    }

    /**
     * param is appended to every event name. The casts mean every source except search expects
     * ContactInfo entries.
     */
    private static void reportStatByPosition(Context context, int source, String param,
            BaseContactInfo content, int number) {
        if (context == null | content == null)
            return;
        if (source == SOURCE_HOMEPAGE) {
            reportStatByKeys(context, (ContactInfo) content, number, "hp_rec_server" + param,
                    "hp_rec_local" + param, "hp_calllog" + param);
        } else if (source == SOURCE_DIAL_LOG) {
            reportStatByKeys(context, (ContactInfo) content, number, "diallog" + param, "diallog"
                    + param, "diallog" + param);
        } else if (source == SOURCE_HOMEPAGE_MISSED) {
            reportStatByKeys(context, (ContactInfo) content, number, "hp_missed_call" + param,
                    "hp_missed_call" + param, "hp_missed_call" + param);
        } else if (source == SOURCE_DX_MISSED) {
            reportStatByKeys(context, (ContactInfo) content, number, "dx_missed_call" + param,
                    "dx_missed_call" + param, "dx_missed_call" + param);
        } else if (source == SOURCE_SEARCH) {
            // Search ignores the entry kind and uses only the position label.
            reportStatByNum(context, number, "search" + param + getInputModeSuffix());
        }
    }

    public static void reportArrowClick(Context context, int source, BaseContactInfo content,
            ContactListAdapter adapter) {
        if (adapter != null) {
            int number = getAdapterPosition(adapter, content);
            reportArrowClickByPosition(context, source, content, number);
        }
    }

    public static void reportArrowClickByPosition(Context context, int source,
            BaseContactInfo content, int number) {
        if (context == null | content == null)
            return;
        if (source == SOURCE_HOMEPAGE) {
            reportStatByKeys(context, (ContactInfo) content, number,
                    "hp_rec_server_arrow_click", "hp_rec_local_arrow_click",
                    "hp_calllog_arrow_click");
        } else if (source == SOURCE_DIAL_LOG) {
            reportStatByKeys(context, (ContactInfo) content, number, "diallog_arrow_click",
                    "diallog_arrow_click", "diallog_arrow_click");
        } else if (source == SOURCE_HOMEPAGE_MISSED) {
            reportStatByKeys(context, (ContactInfo) content, number, "hp_missed_call_arrow_click",
                    "hp_missed_call_arrow_click", "hp_missed_call_arrow_click");
        } else if (source == SOURCE_DX_MISSED) {
            reportStatByKeys(context, (ContactInfo) content, number, "dx_missed_call_arrow_click",
                    "dx_missed_call_arrow_click", "dx_missed_call_arrow_click");
        } else if (source == SOURCE_SEARCH) {
            // Search arrow taps are counted only for search results.
            if (content instanceof SearchResultModel) {
                reportStatByNum(context, number, "search_arrow_click" + getInputModeSuffix());
            }
        }
    }

    /**
     * Unlike reportStat and reportArrowClick, this method checks content before it computes the
     * position.
     */
    public static void reportClick(Context context, int source, BaseContactInfo content,
            ContactListAdapter adapter) {
        if (adapter != null) {
            if (content != null) {
                int number = getAdapterPosition(adapter, content);
                reportClickByPosition(context, source, content, number);
            }
        }
    }

    public static void reportClickByPosition(Context context, int source, BaseContactInfo content,
            int number) {
        if (context == null | content == null)
            return;
        if (source == SOURCE_HOMEPAGE) {
            reportStatByKeys(context, (ContactInfo) content, number, "hp_rec_server_click",
                    "hp_rec_local_click", "hp_calllog_click");
        } else if (source == SOURCE_DIAL_LOG) {
            reportStatByKeys(context, (ContactInfo) content, number, "diallog_click",
                    "diallog_click", "diallog_click");
        } else if (source == SOURCE_HOMEPAGE_MISSED) {
            reportStatByKeys(context, (ContactInfo) content, number, "hp_missed_call_click",
                    "hp_missed_call_click", "hp_missed_call_click");
        } else if (source == SOURCE_DX_MISSED) {
            reportStatByKeys(context, (ContactInfo) content, number, "dx_missed_call_click",
                    "dx_missed_call_click", "dx_missed_call_click");
        } else if (source == SOURCE_SEARCH) {
            reportStatByNum(context, number, "search_click" + getInputModeSuffix());
        }
    }

    /**
     * Any keyboard type other than T9 gets the "_abc" suffix.
     */
    private static String getInputModeSuffix() {
        return Preferences.getKeyboardType() == KeyboardType.T9 ? "_t9" : "_abc";
    }
}
