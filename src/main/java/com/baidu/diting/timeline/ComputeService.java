/*
 * Builds a short list of recommended contacts and saves it through the timeline database manager.
 * initRecommends clears the stored recommends and reads the device contacts through TimeLineUtils.
 * It passes them to insertRecommends, which sorts them and keeps up to three distinct contacts.
 * When a contact has several numbers, getPhoneNumbers lists them and NumberComparator ranks them
 * by matching call-log rows, so the most-called number is stored. A private preference flag
 * records that this first build has finished.
 */
package com.baidu.diting.timeline;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.baidu.diting.timeline.db.bean.ContactModel;
import com.baidu.diting.timeline.db.bean.RecommendInfo;
import com.baidu.diting.timeline.interfaces.ITimeLineDBManager;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComputeService {
    private Context context;
    private ITimeLineDBManager dbManager;
    /**
     * Upper bound on how many distinct contacts insertRecommends writes per run.
     */
    private static final int MAX_RECOMMEND_COUNT = 3;
    private static final String PREF_NAME = "timeline";
    private static final String RECOMMEND_KEY = "recommend";
    /**
     * One shared comparator instance; every comparison it makes queries the call log twice.
     */
    private NumberComparator comparator = new NumberComparator();

    public ComputeService(Context context, Bus bus, ITimeLineDBManager dbManager) {
        // Only the application context is kept, so the service does not hold on to a shorter-lived
        // context passed in by the caller.
        this.context = context.getApplicationContext();
        this.dbManager = dbManager;
    }

    /**
     * Steps run in order: clear, rebuild from contacts, then set the flag with a synchronous
     * commit. If loading throws, the flag stays false and the next isRecommendInited check asks
     * for a rebuild.
     */
    public void initRecommends() {
        dbManager.clearAll();
        loadContactRecommends(true);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(RECOMMEND_KEY, true)
                .commit();
    }

    /**
     * Reads false until initRecommends has reached its commit at least once.
     */
    public Boolean isRecommendInited() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(
                RECOMMEND_KEY, false);
    }

    private int loadContactRecommends(boolean isMulti) {
        List<ContactModel> list = TimeLineUtils.getContacts(context);
        return insertRecommends(list, isMulti);
    }

    private int loadCallRecommends(boolean isMulti) {
        List<ContactModel> list = TimeLineUtils.getCallContacts(context);
        return insertRecommends(list, isMulti);
    }

    private int loadRecentRecommends(boolean isMulti) {
        List<ContactModel> list = TimeLineUtils.getRecentContacts(context);
        return insertRecommends(list, isMulti);
    }

    /**
     * Clears the store, sorts the list in place, and walks it, skipping contact ids already seen.
     * It returns how many recommends were added. Example: ids [1, 1, 2, 3, 4] insert 1, 2 and 3,
     * then stop with count 3. An empty list leaves the store empty and returns 0.
     */
    private int insertRecommends(List<ContactModel> list, boolean isMulti) {
        dbManager.clearAll();
        Collections.sort(list, new TimeLineUtils.ContactComparator());
        Map<Long, Boolean> map = new HashMap<Long, Boolean>();
        int count = 0;
        for (ContactModel contact : list) {
            // The map works as a set of contact ids, so only the first entry per contact in sorted
            // order is used.
            if (!map.containsKey(contact.contactId)) {
                map.put(contact.contactId, true);
                RecommendInfo recommend = RecommendInfo.fromContact(contact);
                if (isMulti) {
                    // pick the number of this contact that was called most often
                    List<String> numbers = getPhoneNumbers(contact.contactId);
                    // Sorts from most to fewest matching call-log rows; Collections.sort is
                    // stable, so numbers with equal counts keep their query order.
                    Collections.sort(numbers, comparator);
                    // A contact with no phone rows keeps whatever number RecommendInfo.fromContact
                    // set.
                    if (!numbers.isEmpty()) {
                        recommend.setNumber(numbers.get(0));
                    }
                }
                dbManager.addRecommend(recommend);
                ++count;
            }
            // Checked after every element, including skipped duplicates, so the loop ends as soon
            // as the third distinct contact is stored.
            if (count >= MAX_RECOMMEND_COUNT) {
                break;
            }
        }
        return count;
    }

    /**
     * Returns every phone number stored under the given contact id, in the order the provider
     * returns them.
     */
    private List<String> getPhoneNumbers(long id) {
        Cursor cursor = null;
        List<String> numberList = new ArrayList<String>();
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    "contact_id=?", new String[]{String.valueOf(id)}, null);
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String number = cursor.getString(cursor
                        .getColumnIndex("data1"));
                numberList.add(number);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Any exception, including a null cursor from the provider, ends the read and returns
            // the numbers collected so far; the finally block still closes the cursor.
            return numberList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numberList;
    }

    /**
     * Counts call-log rows whose number matches under SQLite's PHONE_NUMBERS_EQUAL, so differently
     * formatted copies of one number are counted together. Any failure yields 0.
     */
    private int getCallCount(String number) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER},
                    "PHONE_NUMBERS_EQUAL(number, ?)",
                    new String[]{number}, null);
            count = cursor.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    private class NumberComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCallCount((String) lhs, (String) rhs);
        }

        /**
         * Orders numbers by descending call count: for counts 5 and 2 it returns -1, so the first
         * number sorts ahead; equal counts return 0.
         */
        public int compareCallCount(String number1, String number2) {
            int count1 = getCallCount(number1);
            int count2 = getCallCount(number2);
            if (count1 > count2) {
                return -1;
            } else if (count1 == count2) {
                return 0;
            }
            return 1;
        }
    }
}
