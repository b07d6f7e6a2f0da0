package com.baidu.duphone.jni;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import com.baidu.android.common.utils.StringUtils;
import com.daldato.dxbb.DuphoneApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands for the native T9 search of the duphone jni library, whose .so is absent. It keeps an
 * index of the phone's contact numbers (ContactsContract) and call log (CallLog.Calls) and
 * searches it on a worker thread. A query of keypad digits (or letters) matches a contact by the
 * pinyin or Latin spelling of its name, part by part (initials, full spellings or a mix, starting
 * at any part), by a run of the name's own letters, or by a run of its number; a call-log entry
 * matches by its number. The results are sorted, converted for display, and sent to the handler
 * as a Message whose obj is the List of SearchResultModel.
 */
public class SearchManager {

    private static final int MSG_BUILD = 1;
    private static final int MSG_SEARCH = 2;
    private static final int MSG_RESULT = 3;

    /** Digits from the end of a number that two numbers must share to be compared at all. */
    private static final int NUMBER_TAIL = 7;

    private static SearchManager instance;

    private Handler worker;
    private volatile Handler resultHandler;

    // Read and written only on the worker thread.
    private List<ContactEntry> contacts = new ArrayList<ContactEntry>();
    private List<SearchResultModel> callLogs = new ArrayList<SearchResultModel>();

    /** A contact number and the readings of each alphabetic part of its name. */
    private static class ContactEntry {
        SearchResultModel model;
        String[][] slots;
    }

    public static synchronized SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    /** Starts the worker thread and builds the index on it. */
    public synchronized void init() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("T9Search", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            worker = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_BUILD:
                        build();
                        break;
                    case MSG_SEARCH:
                        runSearch((String) msg.obj, this);
                        break;
                    }
                }
            };
        }
        rebuild();
    }

    /**
     * Makes the search ready for the dial pad: after release it starts the worker and builds the
     * index again; while running it does nothing.
     */
    public synchronized void start() {
        if (worker == null) {
            init();
        }
    }

    /** Reads contacts and call log again, for example after either has changed. */
    public synchronized void rebuild() {
        if (worker != null) {
            worker.removeMessages(MSG_BUILD);
            worker.sendEmptyMessage(MSG_BUILD);
        }
    }

    /** Stops the worker thread and drops the index. */
    public synchronized void release() {
        if (worker != null) {
            worker.removeCallbacksAndMessages(null);
            worker.post(new Runnable() {
                @Override
                public void run() {
                    contacts = new ArrayList<ContactEntry>();
                    callLogs = new ArrayList<SearchResultModel>();
                    Looper.myLooper().quit();
                }
            });
            worker = null;
        }
    }

    /** The handler that receives each search's results. */
    public void setHandler(Handler handler) {
        resultHandler = handler;
    }

    /** Searches for query; a search still waiting for the worker is dropped. */
    public synchronized void search(String query) {
        if (worker != null) {
            worker.removeMessages(MSG_SEARCH);
            worker.obtainMessage(MSG_SEARCH, query).sendToTarget();
        }
    }

    private void build() {
        ContentResolver resolver = DuphoneApplication.getInstance().getContentResolver();

        List<ContactEntry> newContacts = new ArrayList<ContactEntry>();
        Map<String, List<String>> contactNumbers = new HashMap<String, List<String>>();
        Cursor cur = resolver.query(Phone.CONTENT_URI,
                new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.STARRED },
                Phone.NUMBER + " IS NOT NULL AND " + Phone.DISPLAY_NAME + " IS NOT NULL", null, null);
        if (cur != null) {
            try {
                Set<String> seen = new HashSet<String>();
                while (cur.moveToNext()) {
                    SearchResultModel model = SearchResultModel.fromContactCursor(cur);
                    // A contact that holds one number twice (for example from two accounts) is
                    // listed once.
                    if (model.phoneNumber.length() == 0
                            || !seen.add(model.contactId + "/" + model.phoneNumber)) {
                        continue;
                    }
                    ContactEntry entry = new ContactEntry();
                    entry.model = model;
                    entry.slots = slotsOf(model);
                    newContacts.add(entry);

                    String tail = tail(model.phoneNumber);
                    List<String> numbers = contactNumbers.get(tail);
                    if (numbers == null) {
                        numbers = new ArrayList<String>();
                        contactNumbers.put(tail, numbers);
                    }
                    numbers.add(model.phoneNumber);
                }
            } finally {
                cur.close();
            }
        }

        List<SearchResultModel> newCallLogs = new ArrayList<SearchResultModel>();
        cur = resolver.query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                        CallLog.Calls.TYPE },
                CallLog.Calls.NUMBER + " IS NOT NULL AND " + CallLog.Calls.NUMBER + " != ?",
                new String[] { "" }, CallLog.Calls.DATE + " DESC");
        if (cur != null) {
            try {
                Set<String> seen = new HashSet<String>();
                while (cur.moveToNext()) {
                    SearchResultModel model = SearchResultModel.fromCallLogCursor(cur);
                    // Rows come newest first: each number is listed once, with its latest call,
                    // and a contact's number is listed as the contact.
                    if (model.phoneNumber.length() == 0 || !seen.add(model.phoneNumber)
                            || isContactNumber(contactNumbers, model.phoneNumber)) {
                        continue;
                    }
                    model.outGoing = model.callLogType
                            == com.daldato.dxbb.model.CallLogModel.CallType.OUTGOING;
                    newCallLogs.add(model);
                }
            } finally {
                cur.close();
            }
        }

        contacts = newContacts;
        callLogs = newCallLogs;
    }

    private static String tail(String number) {
        StringBuilder digits = new StringBuilder();
        for (int i = number.length() - 1; i >= 0 && digits.length() < NUMBER_TAIL; i--) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    private static boolean isContactNumber(Map<String, List<String>> contactNumbers, String number) {
        List<String> numbers = contactNumbers.get(tail(number));
        if (numbers != null) {
            for (String n : numbers) {
                if (PhoneNumberUtils.compare(n, number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The lowercase readings of each alphabetic name part, in the order of the tag's match slots:
     * SearchResultModel counts a slot for each pinyin entry that is alphabetic.
     */
    private static String[][] slotsOf(SearchResultModel model) {
        if (model.pinyin == null) {
            return new String[0][];
        }
        List<String> units = PinyinTool.getUnits(model.displayName);
        List<String[]> slots = new ArrayList<String[]>();
        for (int i = 0; i < model.pinyin.length; i++) {
            if (StringUtils.isAlphabetic(model.pinyin[i])) {
                String[] readings = PinyinTool.getReadings(units.get(i));
                String[] lower = new String[readings.length];
                for (int r = 0; r < readings.length; r++) {
                    lower[r] = lowerCase(readings[r]);
                }
                slots.add(lower);
            }
        }
        return slots.toArray(new String[slots.size()][]);
    }

    private static String lowerCase(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private void runSearch(String query, Handler worker) {
        String q = query == null ? "" : query.replace(" ", "").replace("-", "");
        List<SearchResultModel> results = new ArrayList<SearchResultModel>();

        if (q.length() > 0) {
            for (ContactEntry entry : contacts) {
                Long tag = matchContact(entry, q);
                if (tag != null) {
                    SearchResultModel result = copyOf(entry.model);
                    result.setTag(tag);
                    results.add(result);
                }
            }
            for (SearchResultModel model : callLogs) {
                int start = model.phoneNumber.indexOf(q);
                if (start >= 0) {
                    SearchResultModel result = copyOf(model);
                    result.setTag(DigitHelper.numberMatch(start, start + q.length()));
                    results.add(result);
                }
            }
            Collections.sort(results);
            for (SearchResultModel result : results) {
                result.convertToContactInfo();
            }
        }

        // A newer query already waiting makes this result stale.
        Handler handler = resultHandler;
        if (handler != null && !worker.hasMessages(MSG_SEARCH)) {
            handler.obtainMessage(MSG_RESULT, results).sendToTarget();
        }
    }

    /**
     * The best match of the contact, or null: by name parts first, then by a run of the name's
     * letters, then by a run of the number.
     */
    private static Long matchContact(ContactEntry entry, String q) {
        byte[] lengths = matchParts(entry.slots, q);
        if (lengths != null) {
            return DigitHelper.partsMatch(lengths);
        }

        String name = entry.model.displayName;
        if (name != null) {
            int start = indexOfName(name, q);
            if (start >= 0) {
                return DigitHelper.nameSubstringMatch(start, start + q.length());
            }
        }

        int start = entry.model.phoneNumber.indexOf(q);
        if (start >= 0) {
            return DigitHelper.numberMatch(start, start + q.length());
        }
        return null;
    }

    /**
     * Matches the whole query against consecutive name parts, each part giving a prefix of one of
     * its readings, at least one letter. Returns the letters taken from each part, or null if none.
     * A match of initials only is preferred; otherwise each part takes as many letters as it can,
     * so that "zhangs" or "ann" take whole spellings. The earliest starting part wins.
     */
    private static byte[] matchParts(String[][] slots, String q) {
        int n = Math.min(slots.length, DigitHelper.MAX_PARTS);
        for (int pass = 0; pass < 2; pass++) {
            boolean initials = pass == 0;
            // failed[slot][pos]: the query from pos cannot be matched from part slot on.
            boolean[][] failed = new boolean[n + 1][q.length() + 1];
            for (int start = 0; start < n; start++) {
                byte[] lengths = new byte[n];
                if (matchFrom(slots, n, start, q, 0, lengths, failed, initials)) {
                    return lengths;
                }
            }
        }
        return null;
    }

    private static boolean matchFrom(String[][] slots, int n, int slot, String q, int pos,
            byte[] lengths, boolean[][] failed, boolean initials) {
        if (pos == q.length()) {
            return true;
        }
        if (slot >= n || failed[slot][pos]) {
            return false;
        }
        int longest = 0;
        for (String reading : slots[slot]) {
            longest = Math.max(longest, commonPrefix(reading, q, pos));
        }
        longest = Math.min(longest, initials ? 1 : DigitHelper.MAX_PART_LENGTH);
        for (int len = longest; len >= 1; len--) {
            lengths[slot] = (byte) len;
            if (matchFrom(slots, n, slot + 1, q, pos + len, lengths, failed, initials)) {
                return true;
            }
        }
        lengths[slot] = 0;
        failed[slot][pos] = true;
        return false;
    }

    /** How many letters of reading, from its start, the query matches from pos on. */
    private static int commonPrefix(String reading, String q, int pos) {
        int k = 0;
        while (k < reading.length() && pos + k < q.length()
                && keyMatches(q.charAt(pos + k), reading.charAt(k))) {
            k++;
        }
        return k;
    }

    /** A keypad digit matches its letters; any other character matches itself, in any case. */
    private static boolean keyMatches(char key, char c) {
        if (key >= '2' && key <= '9' && DigitHelper.toDigit(c) == key) {
            return true;
        }
        return Character.toLowerCase(key) == Character.toLowerCase(c);
    }

    /** Where the query first matches a run of the name's characters, or -1. */
    private static int indexOfName(String name, String q) {
        int last = name.length() - q.length();
        for (int i = 0; i <= last; i++) {
            int j = 0;
            while (j < q.length() && keyMatches(q.charAt(j), name.charAt(i + j))) {
                j++;
            }
            if (j == q.length()) {
                return i;
            }
        }
        return -1;
    }

    /** A fresh result for one search, so that rows already shown are never changed. */
    private static SearchResultModel copyOf(SearchResultModel m) {
        SearchResultModel c = new SearchResultModel();
        c.type = m.type;
        c.contactId = m.contactId;
        c.phoneNumber = m.phoneNumber;
        c.displayName = m.displayName;
        c.pinyin = m.pinyin;
        c.namePart = m.namePart;
        c.lastTimeContacted = m.lastTimeContacted;
        c.timesContacted = m.timesContacted;
        c.callLogId = m.callLogId;
        c.stared = m.stared;
        c.callLogType = m.callLogType;
        c.isPublicNumber = m.isPublicNumber;
        c.outGoing = m.outGoing;
        c.from = m.from;
        c.pos = m.pos;
        return c;
    }
}
