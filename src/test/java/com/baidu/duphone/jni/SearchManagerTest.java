/*
 * Checks the dialer's T9 search end to end on a Robolectric phone. fillPhone installs in-memory
 * contacts and call log providers, then writes three contacts and two calls. The test rebuilds the
 * search index, sets a handler and starts the manager. Each query then goes through search, which
 * waits until the handler has stored the result list. highlighted reads back which characters a
 * result marks, so each check covers both what matched and the part that matched.
 */
package com.baidu.duphone.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.PhoneFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The dialer's T9 search as the app drives it: the application starts it, the phone's contacts
 * and call log change (DXbbService then calls rebuild), and the dial pad sets its handler, starts
 * it and searches for what was typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DuphoneApplication.class)
public class SearchManagerTest {

    /**
     * Set only by the handler, on the main looper. search nulls it before each query, so a list
     * left from the previous query is never taken for the new one's.
     */
    private List<BaseContactInfo> results;

    @Before
    public void fillPhone() {
        PhoneFixture.installProviders();
        ContentResolver resolver = DuphoneApplication.getInstance().getContentResolver();
        // Numbers are stored with the spaces and dashes as typed. The assertions below expect them
        // back as plain digits, so "138 0013 8000" comes back as "13800138000".
        PhoneFixture.addContact(resolver, 1, "张三", "138 0013 8000", false);
        PhoneFixture.addContact(resolver, 2, "Tom Lee", "139-1234-5678", true);
        PhoneFixture.addContact(resolver, 3, "李四", "15011112222", false);
        // The outgoing call's number belongs to no contact, so it can only come back as a call-log
        // entry. The incoming call is from Zhang San's number.
        PhoneFixture.writeCall(resolver, "02188886666", CallLog.Calls.OUTGOING_TYPE, 1000, 30);
        PhoneFixture.writeCall(resolver, "13800138000", CallLog.Calls.INCOMING_TYPE, 2000, 30);
    }

    @Test
    public void findsContactsByDigitsAndInitials() {
        SearchManager manager = SearchManager.getInstance();
        manager.rebuild();
        manager.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // Runs only when search idles the main looper; the message's obj is the list of
                // matches for the last query.
                results = (List<BaseContactInfo>) msg.obj;
            }
        });
        manager.start();

        // Initials: z (9) s (7) of Zhang San.
        search(manager, "97");
        assertEquals(1, results.size());
        BaseContactInfo zhang = results.get(0);
        assertEquals(BaseContactInfo.ContactType.RECOMMEND, zhang.getType());
        assertEquals("13800138000", zhang.getNumber());
        // highlighted keeps only span-marked characters, so this checks that both characters of
        // the name are marked, not just a part of it.
        assertEquals("张三", highlighted(zhang.getDisplayName()));

        // Full spelling zhangsan.
        search(manager, "94264726");
        assertEquals(1, results.size());
        assertEquals("张三", highlighted(results.get(0).getDisplayName()));

        // Digits of the number: the contact once; its own call is not listed again.
        search(manager, "0013");
        assertEquals(1, results.size());
        assertEquals("13800138000", results.get(0).getNumber());
        // Only the matched run of the number is marked: in 13800138000 the digits 0013 after 138
        // give "0013".
        assertEquals("0013", highlighted(results.get(0).getDisplayNumber()));

        // t-o-m spells Tom; the stranger's number holds 866 too and ranks after the name.
        search(manager, "866");
        // 866 is t-o-m in the name Tom Lee, and also the run 8,6,6 inside 02188886666
        // (021888|866|66); the name hit is listed first.
        assertEquals(2, results.size());
        assertEquals("13912345678", results.get(0).getNumber());
        // Only "Tom" is marked, not "Lee", because only the first word's letters were typed.
        assertEquals("Tom", highlighted(results.get(0).getDisplayName()));
        BaseContactInfo call = results.get(1);
        assertEquals(BaseContactInfo.ContactType.CALLLOG, call.getType());
        assertEquals("02188886666", call.getCallLog().getNumber());
        assertEquals("866", highlighted(call.getDisplayNumber()));

        // l (5) s (7) is Li Si's initials, and no other name or number.
        search(manager, "57");
        // This also shows that Tom Lee's initials (t l = 85) and none of the four numbers match
        // 57.
        assertEquals(1, results.size());
        assertEquals("15011112222", results.get(0).getNumber());
    }

    private void search(SearchManager manager, String query) {
        results = null;
        manager.search(query);
        // Polls for up to 10 s. Idling the paused main looper delivers the handler's message, and
        // the short sleep lets work off the main thread move on between passes.
        long end = System.currentTimeMillis() + 10000;
        while (results == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of leaving the loop early with no
                // result.
                throw new AssertionError(e);
            }
        }
        // A null after the deadline means no message came; the failure names the query.
        assertNotNull("no result for " + query, results);
    }

    /** The characters under highlight spans, in order. */
    private static String highlighted(CharSequence text) {
        assertTrue(text instanceof Spanned);
        Spanned spanned = (Spanned) text;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spanned.length(); i++) {
            // Each character is checked on its own, so separate spans join in reading order, and a
            // span of any colour counts.
            if (spanned.getSpans(i, i + 1, ForegroundColorSpan.class).length > 0) {
                sb.append(spanned.charAt(i));
            }
        }
        return sb.toString();
    }
}
