/*
 * Wraps one search hit from one of three sources (a contacts cursor, a call-log cursor or a
 * public-number entry) so the hits can be ranked together and shown in a single list. One of the
 * three static factories fills the raw fields; parseName splits the display name into pinyin and
 * name parts for the name-match paths. setTag stores the match descriptor, which DigitHelper
 * decodes, and derives rank, which drives compareTo. convertToContactInfo then fills the inherited
 * BaseContactInfo display fields, with highlight spans read from the same tag, so setTag must run
 * before sorting or converting.
 */
package com.baidu.duphone.jni;

import android.database.Cursor;
import android.provider.CallLog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.baidu.android.common.utils.StringUtils;
import com.baidu.android.common.utils.Utils;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.R;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.ArrayList;

public class SearchResultModel extends BaseContactInfo implements Comparable<SearchResultModel> {

    /**
     * Read once when the class is initialised, so a theme change made later is not picked up by
     * these spans.
     */
    private static final int highLightColor = CurrentThemeHolder.getInstance(
            DuphoneApplication.getInstance()).getThemeResources().getColor(
            R.color.theme_public_search_high_light_color);

    /**
     * query source
     * 1: contact
     * 2: calllog
     * 3: public
     */
    int type;

    /**
     * Stays at the default 0 for call-log and public entries, so compareTo treats any two of those
     * as the same contact and orders them by recency.
     */
    int contactId;

    /**
     * The two cursor factories remove spaces and hyphens; fromPublic keeps the number as given.
     * Highlight offsets from the tag are applied to this stored form.
     */
    String phoneNumber;
    String displayName;
    /**
     * Filled by parseName with each part's first letter upper-cased, and left null when the
     * display name is empty.
     */
    String[] pinyin;
    /**
     * Runs of Latin characters form one part; every other character is a part of its own.
     */
    String[] namePart;

    long lastTimeContacted;
    long timesContacted;
    long callLogId;

    boolean stared;

    com.daldato.dxbb.model.CallLogModel.CallType callLogType;

    boolean isPublicNumber;
    boolean outGoing;

    int from;
    int pos;

    /**
     * Encoded match result; only DigitHelper reads its fields, in setTag and in the display
     * builders.
     */
    long tag;

    /**
     * Lower values sort first. The ranges used are 1 to 14 for contact and call-log hits and from
     * plus 15 to 19 for public hits.
     */
    private int rank;

    public static SearchResultModel fromContactCursor(Cursor cur) {
        SearchResultModel m = new SearchResultModel();
        m.contactId = cur.getInt(0);
        m.displayName = cur.getString(1);
        // Column 2 must hold a non-null string, because replace is called on it directly.
        m.phoneNumber = cur.getString(2).replace(" ", "").replace("-", "");
        m.stared = cur.getInt(3) != 0;
        m.parseName();
        m.type = 1;
        return m;
    }

    public static SearchResultModel fromCallLogCursor(Cursor cur) {
        SearchResultModel m = new SearchResultModel();

        m.displayName = "";
        m.phoneNumber = cur.getString(1).replace(" ", "").replace("-", "");
        m.lastTimeContacted = cur.getLong(2);
        m.callLogId = cur.getLong(0);
        // Each call-log row counts as one contact. convertToCallLog later passes this value to
        // CallLogModel as the duration.
        m.timesContacted = 1;

        // Call types other than incoming, outgoing and missed leave callLogType null.
        switch (cur.getInt(3)) {
        case CallLog.Calls.INCOMING_TYPE:
            m.callLogType = com.daldato.dxbb.model.CallLogModel.CallType.INCOMING;
            break;
        case CallLog.Calls.OUTGOING_TYPE:
            m.callLogType = com.daldato.dxbb.model.CallLogModel.CallType.OUTGOING;
            break;
        case CallLog.Calls.MISSED_TYPE:
            m.callLogType = com.daldato.dxbb.model.CallLogModel.CallType.MISSED;
            break;
        }

        m.type = 2;

        return m;
    }

    public static SearchResultModel fromPublic(String name, String number, String public_) {
        SearchResultModel m = new SearchResultModel();
        m.displayName = name;
        m.phoneNumber = number;

        // Integer.valueOf throws NumberFormatException when public_ is null or not a decimal
        // integer. The parsed value shifts every public-hit rank in setTag.
        m.from = Integer.valueOf(public_);

        m.parseName();

        m.type = 3;

        return m;
    }

    /**
     * Builds pinyin and namePart from displayName; both stay null when the name is empty, and the
     * name-part match paths index into them.
     */
    void parseName() {
        if (TextUtils.isEmpty(displayName)) {
            return;
        }

        ArrayList<String> pinyinList = PinyinTool.getPinyinParts(displayName);
        pinyin = new String[pinyinList.size()];
        for (int i = 0; i < pinyin.length; i++) {
            char[] pinyinChars = pinyinList.get(i).toCharArray();
            if (pinyinChars.length > 0) {
                // Upper-cases only the first letter, so the pinyin part "wang" becomes "Wang".
                pinyinChars[0] = Character.toUpperCase(pinyinChars[0]);
            }
            pinyin[i] = new String(pinyinChars);
        }

        ArrayList<String> namePartList = new ArrayList<String>();
        int len = displayName.length();

        StringBuilder current = new StringBuilder();
        char c;
        for (int i = 0; i < len; i++) {
            c = displayName.charAt(i);
            // For example, if isLatinChar accepts T, o and m but not 王, then "Tom王" yields the
            // parts "Tom" and "王".
            if (StringUtils.isLatinChar(c)) {
                current.append(c);
            } else {
                if (current.length() != 0) {
                    namePartList.add(current.toString());
                    current.delete(0, current.length());
                }
                namePartList.add(String.valueOf(c));
            }
        }

        // Flushes a Latin run that reaches the end of the name, since the loop only flushes when
        // it meets a non-Latin character.
        if (current.length() != 0) {
            namePartList.add(current.toString());
            current.delete(0, current.length());
        }

        namePart = new String[namePartList.size()];
        namePartList.toArray(namePart);
    }

    /**
     * Picks rank from three tests tried in order: a number match, then a continuous name match,
     * then any name part matching more than one character, falling back to the weakest case.
     * Inside each tier a starred contact ranks just ahead of an unstarred one, and an outgoing
     * call ahead of any other call.
     */
    void setTag(long tag) {
        this.tag = tag;

        if (DigitHelper.isNumberMatch(tag)) { // number match
            switch (type) {
            case 1:
                if (stared) {
                    rank = 13;
                } else {
                    rank = 14;
                }
                break;

            case 2:
                if (isPublicNumber) {
                    if (outGoing) {
                        rank = 9;
                    } else {
                        rank = 10;
                    }
                } else {
                    if (outGoing) {
                        rank = 11;
                    } else {
                        rank = 12;
                    }
                }
                break;

            case 3:
                // With from equal to 1, a public number match gets rank 20, so it sorts after
                // every contact and call-log hit.
                rank = from + 19;
                break;
            }

            return;
        }

        if (DigitHelper.isNameSubstringMatch(tag)) { // continuous name match
            switch (type) {
            case 1:
                if (stared) {
                    rank = 5;
                } else {
                    rank = 6;
                }
                break;

            case 2:
                if (outGoing) {
                    rank = 7;
                } else {
                    rank = 8;
                }
                break;

            case 3:
                rank = from + 17;
                break;
            }

            return;
        }

        // The part index i is passed as the match slot to DigitHelper.getMatchLength; any slot
        // longer than one character gives the same ranks as a continuous name match.
        for (int i = 0; i < namePart.length; i++) {
            if (DigitHelper.getMatchLength(tag, i) > 1) { // match more than one char
                switch (type) {
                case 1:
                    if (stared) {
                        rank = 5;
                    } else {
                        rank = 6;
                    }
                    break;

                case 2:
                    if (outGoing) {
                        rank = 7;
                    } else {
                        rank = 8;
                    }
                    break;

                case 3:
                    rank = from + 17;
                    break;
                }

                return;
            }
        }

        // every name part matched at most one char
        switch (type) {
        case 1:
            if (stared) {
                rank = 1;
            } else {
                rank = 2;
            }
            break;

        case 2:
            if (outGoing) {
                rank = 3;
            } else {
                rank = 4;
            }
            break;

        case 3:
            rank = from + 15;
            break;
        }

    }

    /**
     * Orders first by ascending rank; the subtraction cannot overflow because ranks are small.
     */
    @Override
    public int compareTo(SearchResultModel other) {
        if (rank != other.rank) {
            return rank - other.rank;
        }

        if (contactId == other.contactId) { // same contact
            // Within one contact, the newer lastTimeContacted sorts first. A long difference is
            // mapped to -1, 0 or 1 rather than cast to int, so large timestamp gaps cannot
            // overflow the result.
            long diff = other.lastTimeContacted - lastTimeContacted;
            return diff > 0 ? 1 : diff < 0 ? -1 : 0;
        } else {
            long now = System.currentTimeMillis();
            double r1 = timeRank(now, timesContacted, lastTimeContacted);
            double r2 = timeRank(now, other.timesContacted, other.lastTimeContacted);
            double result = r1 - r2;
            // A higher frequency score sorts first, which is why the sign is inverted.
            return result > 0 ? -1 : result < 0 ? 1 : 0;
        }
    }

    /*
     * frequency score: contact count relative to the time since the last contact
     */
    private double timeRank(double now, double t, double last) {
        // With t = 2 and a last contact 86,400,000 ms ago, the score is 172,800 / 86,400,000 =
        // 0.002. If now equals last, the double division yields infinity and throws no exception.
        return 24 * 60 * 60 * t / (now - last);
    }

    /**
     * Type 2 and type 3 get their own builders; type 1 and any other value go through
     * convertToContact.
     */
    public void convertToContactInfo() {
        switch (type) {
        case 2:
            convertToCallLog();
            break;
        case 3:
            convertToPublic();
            break;          
        default:
            convertToContact();
        }
    }

    /**
     * Builds a ContactModel whose name or number carries highlight spans, choosing the same tag
     * branch order that setTag uses.
     */
    private ContactModel toContact() {
        ContactModel m = new ContactModel();

        m.setName((CharSequence) displayName);

        SpannableStringBuilder number;
        if (DigitHelper.isNumberMatch(tag)) {
            int start = DigitHelper.getMatchStart(tag);
            int end = DigitHelper.getMatchEnd(tag);

            number = new SpannableStringBuilder(phoneNumber);
            int len = phoneNumber.length();
            // Only applies the span when start and end lie inside the stored number and form a
            // non-empty range; otherwise the number is shown unhighlighted.
            if (end <= len && start < len && start < end) {
                number.setSpan(new ForegroundColorSpan(highLightColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Passes the spanned raw number and the formatted number to Utils.highlightMatches
                // and keeps its result as the number to show.
                number = Utils.highlightMatches(number, Utils.formatPhoneNumber(phoneNumber));
            }

            m.setNumber(number);
        } else if (DigitHelper.isNameSubstringMatch(tag)) {
            int start = DigitHelper.getMatchStart(tag);
            int end = DigitHelper.getMatchEnd(tag);

            SpannableStringBuilder name = new SpannableStringBuilder(displayName);
            int len = displayName.length();
            if (end <= len && start < len && start < end) {
                name.setSpan(new ForegroundColorSpan(highLightColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            m.setName(name);
            m.setNumber(Utils.formatPhoneNumber(phoneNumber));
        } else {
            // Rebuilds the name part by part while cur tracks the offset in the builder where the
            // current part begins, so each span lines up with the appended text.
            SpannableStringBuilder name = new SpannableStringBuilder();

            int p = 0;
            int n = 0;
            int matchIndex = 0;
            int cur = name.length();
            for (; p < pinyin.length && n < namePart.length; p++, n++) {
                String pinyinPart = pinyin[p];
                String namePartStr = namePart[n];

                name.append(namePartStr);

                // blank parts are copied without highlighting
                while (TextUtils.isEmpty(namePartStr.trim())) {
                    cur += namePartStr.length();
                    n++;
                    if (n < namePart.length) {
                        namePartStr = namePart[n];
                        name.append(namePartStr);
                    } else {
                        break;
                    }
                }

                // matchIndex advances only for alphabetic pinyin parts, so it counts match slots
                // separately from both part indices.
                if (StringUtils.isAlphabetic(pinyinPart)) {
                    byte matchLen = DigitHelper.getMatchLength(tag, matchIndex);
                    matchIndex++;
                    if (matchLen == 0) {
                        cur += namePartStr.length();
                        continue;
                    } else if (namePartStr.length() == 1) {
                        name.setSpan(new ForegroundColorSpan(highLightColor), cur, cur + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        name.setSpan(new ForegroundColorSpan(highLightColor), cur, cur + matchLen,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                cur += namePartStr.length();
            }

            m.setName(name);
            m.setNumber(Utils.formatPhoneNumber(phoneNumber));
        }

        return m;
    }

    private void convertToPublic() {
        ContactModel m = toContact();

        // The location is looked up from the formatted number text that toContact produced, not
        // from the raw number.
        CharSequence location = PhoneNumberUtils.getLocation(m.getNumber()
                .toString());
        CharSequence label = m.getLabel();
        CharSequence name = m.getName();

        SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        if (label != null) {
            // A non-null label follows the name after four spaces, inside the same spanned text,
            // so the name highlights are kept.
            ssb.append("    ").append(label);
        }
        name = ssb;

        setDisplayName(name);
        setDisplayNumber(m.getNumber());
        setLocation(location.toString());
        setType(BaseContactInfo.ContactType.RECOMMEND);
        setNumber(phoneNumber);
    }

    /**
     * Wraps the hit in a CallLogModel for the inherited call-log slot, then builds the highlighted
     * name and number in the same way toContact does.
     */
    private void convertToCallLog() {
        com.daldato.dxbb.model.CallLogModel m = new com.daldato.dxbb.model.CallLogModel();
        m.setmId(callLogId);
        m.setName(displayName);
        m.setmType(callLogType);
        // lastTimeContacted holds the call date read from cursor column 2.
        m.setmDate(lastTimeContacted);    //date
        m.setmDuration(timesContacted);
        m.setmNumber(phoneNumber);

        setCallLog(m);

        CharSequence location = PhoneNumberUtils.getLocation(phoneNumber);
        CharSequence number;
        CharSequence name;
        if (DigitHelper.isNumberMatch(tag)) {
            int start = DigitHelper.getMatchStart(tag);
            int end = DigitHelper.getMatchEnd(tag);

            SpannableStringBuilder n1 = new SpannableStringBuilder(phoneNumber);
            int len = phoneNumber.length();
            if (end <= len && start < len && start < end) {
                n1.setSpan(new ForegroundColorSpan(highLightColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                n1 = Utils.highlightMatches(n1, Utils.formatPhoneNumber(phoneNumber));
            }
            number = n1;
            // In the number-match case the name is shown as stored, without spans.
            name = displayName;
        } else if (DigitHelper.isNameSubstringMatch(tag)) {
            int start = DigitHelper.getMatchStart(tag);
            int end = DigitHelper.getMatchEnd(tag);

            SpannableStringBuilder n = new SpannableStringBuilder(displayName);
            int len = displayName.length();
            if (end <= len && start < len && start < end) {
                n.setSpan(new ForegroundColorSpan(highLightColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            number = Utils.formatPhoneNumber(phoneNumber);
            name = n;
        } else {
            SpannableStringBuilder n = new SpannableStringBuilder();
            number = Utils.formatPhoneNumber(phoneNumber);

            int p = 0;
            int i = 0;
            int matchIndex = 0;
            int cur = n.length();
            for (; p < pinyin.length && i < namePart.length; p++, i++) {
                String pinyinPart = pinyin[p];
                String namePartStr = namePart[i];

                n.append(namePartStr);

                // blank parts are copied without highlighting
                while (TextUtils.isEmpty(namePartStr.trim())) {
                    cur += namePartStr.length();
                    i++;
                    if (i < namePart.length) {
                        namePartStr = namePart[i];
                        n.append(namePartStr);
                    } else {
                        break;
                    }
                }

                if (StringUtils.isAlphabetic(pinyinPart)) {
                    byte matchLen = DigitHelper.getMatchLength(tag, matchIndex);
                    matchIndex++;
                    if (matchLen == 0) {
                        cur += namePartStr.length();
                        continue;
                    } else if (namePartStr.length() == 1) {
                        n.setSpan(new ForegroundColorSpan(highLightColor), cur, cur + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        n.setSpan(new ForegroundColorSpan(highLightColor), cur, cur + matchLen,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                cur += namePartStr.length();
            }

            name = n;
        }

        setDisplayName(name);
        setDisplayNumber(number);
        setLocation(location.toString());
        setType(BaseContactInfo.ContactType.CALLLOG);
        // coloured as the home list colours a call-log row (BaseDataManager.bindDisplay)
        setNameColor(callLogType == com.daldato.dxbb.model.CallLogModel.CallType.MISSED
                ? R.color.c4 : R.color.setting_titlebar_text);
        // convertTime2Str reads the CallLogModel built above, so that model must have its date set
        // first.
        setDate(convertTime2Str(m));
        setNumber(phoneNumber);
    }

    private void convertToContact() {
        ContactModel m = toContact();

        CharSequence label = m.getLabel();
        CharSequence name = m.getName();

        SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        if (label != null) {
            ssb.append("    ").append(label);
        }
        name = ssb;

        setDisplayName(name);
        setDisplayNumber(m.getNumber());
        setType(BaseContactInfo.ContactType.RECOMMEND);
        // Unlike the public path, this one also stores the plain name in addition to the spanned
        // display name.
        setName(displayName);
        setNumber(phoneNumber);
    }

    public Model converToModel() {
        return null;
    }

}
