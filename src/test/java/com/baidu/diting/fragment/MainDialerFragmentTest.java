/*
 * Runs the launcher activity, opened by a DIAL intent with an empty tel: number, and drives its
 * dial tab the way a user would. Digits are entered by real touch events at key centres computed
 * by tap, because the pad takes touches as a whole rather than through child views. Started
 * intents are read back from the activity's shadow. Tests that need a call log use PhoneFixture to
 * install providers, start DXbbService and write calls, and they always tear down in a finally
 * block. Because the call log and search index are filled off the main thread, the tests poll with
 * looper idles and short sleeps.
 */
package com.baidu.diting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.fragment.ui.contact.ContactListAdapter;
import com.baidu.duphone.jni.SearchManager;
import com.daldato.common.widget.AutoFitText;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.DXbbService;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.event.ClearCallLogByFiltersEvent;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.view.keyboard.T9MiddlePhonePad;
import com.daldato.dxbb.view.keyboard.T9PhonePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The dial job as the launcher activity hosts it: keys typed on the T9 pad reach the number box
 * through the keyboard bus, and the call button dials the typed number; letters typed on the
 * QWERTY keyboard search the contacts by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainDialerFragmentTest {

    /** Labels of the pad's keys in row-major order, for the 3x4 and the 4x3 pad. */
    private static final String MIDDLE_KEYS = "123456789*0#";
    private static final String SMALL_KEYS = "*1230456#789";

    /**
     * Sends one tap to the centre of the key labelled label. The label must be one of the pad's
     * labels; otherwise indexOf gives -1 and the point falls outside the pad.
     */
    private void tap(T9PhonePad pad, char label) {
        boolean middle = pad instanceof T9MiddlePhonePad;
        String keys = middle ? MIDDLE_KEYS : SMALL_KEYS;
        int columns = middle ? 3 : 4;
        int rows = middle ? 4 : 3;
        int index = keys.indexOf(label);
        // For example, '8' on the 3x4 pad is at index 7, so column 1 and row 2, giving x = w/2 and
        // y = 2.5h/4. On the 4x3 pad it is at index 10, so column 2 and row 2, giving x = 2.5w/4
        // and y = 2.5h/3.
        float x = (index % columns + 0.5f) * pad.getMeasuredWidth() / columns;
        float y = (index / columns + 0.5f) * pad.getMeasuredHeight() / rows;
        // Down and up go to the same point, with the up 50 ms later, so the pad sees a single
        // short press.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The looper is idled so the key's event on the keyboard bus reaches the number box before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedDigitsGoToTheBoxAndTheCallButtonDialsThem() {
        // A DIAL intent with an empty tel: number opens the dial tab with an empty box.
        ActivityController<DXbbActivity> controller = Robolectric.buildActivity(DXbbActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))).setup();
        // The looper is idled after setup so the dial tab's posted initialisation runs before the
        // pad is measured and touched.
        DXbbActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        View pad = activity.findViewById(R.id.phonePad);
        assertTrue(pad instanceof T9PhonePad);
        AutoFitText box = (AutoFitText) activity.findViewById(R.id.autofit_text);
        assertNotNull(box);

        tap((T9PhonePad) pad, '1');
        tap((T9PhonePad) pad, '3');
        tap((T9PhonePad) pad, '8');
        assertEquals("138", box.getRawText().toString());

        // The call is checked through the started activity intent: an ACTION_CALL to exactly the
        // typed digits.
        activity.findViewById(R.id.call_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:138", call.getDataString());
        // the keypad is cleared before the call starts
        assertEquals("", box.getRawText().toString());
    }

    /** The call button on an empty box brings back the last number dialled, and only that. */
    @Test
    public void theCallButtonOnAnEmptyBoxRecallsNoNumberWhenNoneWasDialled() throws Exception {
        // The call-log providers are set up and DXbbService is started; the finally block stops
        // the service and undoes the setup even when an assertion fails.
        PhoneFixture.setUpCalls();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DXbbService> service = PhoneFixture.startService(app);
        try {
            // the log holds one answered call and no dialled one
            PhoneFixture.writeCall(app.getContentResolver(), "15012345678",
                    CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 30);
            // The service loads the log off the main thread, so this waits up to 200 passes, each
            // advancing the clock by 100 ms and sleeping 20 ms, until CallLogManager counts the
            // call.
            for (int i = 0; i < 200 && CallLogManager.INSTANCE.getCallCount() == 0; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            // This confirms the answered call is loaded, so an empty box below shows it was not
            // recalled rather than not yet known.
            assertEquals(1, CallLogManager.INSTANCE.getCallCount());
            DXbbActivity activity = Robolectric.buildActivity(DXbbActivity.class,
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // dial pads of earlier starts still listen on the process-wide buses; a long press on
            // delete empties their boxes as well as this one
            activity.findViewById(R.id.del_btn).performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.call_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // the answered number is neither put in the box nor dialled from another pad's box
            AutoFitText box = (AutoFitText) activity.findViewById(R.id.autofit_text);
            assertEquals("", box.getRawText().toString());
            // Every intent the activity started is drained, and none may carry the answered
            // number.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                assertFalse("tel:15012345678".equals(started.getDataString()));
            }
        } finally {
            PhoneFixture.tearDownCalls(service);
        }
    }

    @Test
    public void lettersTypedOnTheQwertyKeyboardFindTheContact() throws Exception {
        // Only the contact providers are needed here; the service is not started, so the index is
        // rebuilt directly below.
        PhoneFixture.installProviders();
        PhoneFixture.addContact(RuntimeEnvironment.getApplication().getContentResolver(), 1,
                "Li Si", "13800001111");
        // as DXbbService has the search read the phone's contacts again when they change
        SearchManager.getInstance().rebuild();
        DXbbActivity activity = Robolectric.buildActivity(DXbbActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the ABC button of the keypad's bar switches to the QWERTY keyboard
        activity.findViewById(R.id.mode_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each QWERTY key is a plain clickable view, unlike the T9 pad, so performClick is enough.
        activity.findViewById(R.id.key_l).performClick();
        activity.findViewById(R.id.key_i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AutoFitText box = (AutoFitText) activity.findViewById(R.id.autofit_text);
        assertEquals("li", box.getRawText().toString());

        // The search result arrives later, so the adapter is polled for up to 200 passes of 10 ms
        // sleep and an idle.
        ContactListAdapter results =
                (ContactListAdapter) ((ListView) activity.findViewById(R.id.dialer_list)).getAdapter();
        for (int i = 0; i < 200 && results.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.getCount());
        assertEquals("Li Si", results.getContactInfo(0).getDisplayName().toString());
    }

    /**
     * T9 search of the call log: the digits of a number that only the call log holds list its
     * call, and a tap on that row dials the number.
     */
    @Test
    public void digitsOfACallLogOnlyNumberListItsCallAndATapDialsIt() throws Exception {
        PhoneFixture.setUpCalls();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DXbbService> service = PhoneFixture.startService(app);
        try {
            // a call to a number that is no contact; DXbbService has the search index rebuilt
            PhoneFixture.writeCall(app.getContentResolver(), "15012345678",
                    CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 30);
            DXbbActivity activity = searchFromDialTab("150123");
            ListView results = (ListView) activity.findViewById(R.id.dialer_list);
            assertEquals(1, results.getAdapter().getCount());
            // A fresh row is built from the adapter rather than taken from the list, and its
            // contact_layout receives the click that dials.
            View row = results.getAdapter().getView(0, null, results);
            row.findViewById(R.id.contact_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent call = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:15012345678", call.getDataString());
        } finally {
            PhoneFixture.tearDownCalls(service);
        }
    }

    /**
     * Clearing the call log under the ring-once filter deletes the missed calls that rang once and
     * keeps the other missed calls.
     */
    @Test
    public void clearingTheRingOnceCallsKeepsTheOtherMissedCalls() throws Exception {
        PhoneFixture.installProviders();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        long now = System.currentTimeMillis();
        // Both calls are missed with zero duration, a minute apart, so only the ring-once record
        // set below tells them apart.
        PhoneFixture.writeCall(resolver, "15012345678", CallLog.Calls.MISSED_TYPE, now - 60000, 0);
        PhoneFixture.writeCall(resolver, "62340000", CallLog.Calls.MISSED_TYPE, now, 0);
        // as DXbbService keeps the second call as one that rang once
        Cursor ringOnce = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID },
                CallLog.Calls.NUMBER + " = ?", new String[] { "62340000" }, null);
        ringOnce.moveToFirst();
        DbUtils.addRingOnceRecord(app, "62340000", ringOnce.getLong(0));
        ringOnce.close();
        // The stored filter makes the clear act on ring-once calls only.
        Preferences.setCallLogFilter(CallLogFilter.RINGONCE);
        // The activity is only needed as the bus subscriber and dialog host, so it is not kept.
        Robolectric.buildActivity(DXbbActivity.class, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")))
                .setup();
        shadowOf(Looper.getMainLooper()).idle();

        // the clear request the dial tab takes from the bus, which the user confirms
        EventBusFactory.globalBus.post(ClearCallLogByFiltersEvent.create());
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog is the most recent one Robolectric saw, and its ok button starts
        // the deletion.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        Cursor left = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
                null, null, null);
        // A cursor holds the rows of its query, so each pass closes it and queries again until the
        // count drops from two or 200 passes run out.
        for (int i = 0; i < 200 && left.getCount() == 2; i++) {
            left.close();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            left = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
                    null, null, null);
        }

        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("15012345678", left.getString(0));
        left.close();
    }

    /**
     * The time of a found call follows the zone's offset at that moment: in summer time a call at
     * half past midnight is today's, not yesterday's.
     */
    @Test
    public void aCallJustAfterMidnightInSummerTimeIsShownAsToday() throws Exception {
        // The default zone is process-wide, so it is saved here and restored in the finally block.
        TimeZone before = TimeZone.getDefault();
        // a zone in summer time now: New York from March to November, Sydney from October to April
        TimeZone summer = TimeZone.getTimeZone("America/New_York");
        // Whichever zone is chosen is in daylight time now, so today's 00:30 falls where a fixed
        // standard offset would put it on the previous day.
        if (!summer.inDaylightTime(new Date())) {
            summer = TimeZone.getTimeZone("Australia/Sydney");
        }
        TimeZone.setDefault(summer);
        PhoneFixture.setUpCalls();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DXbbService> service = PhoneFixture.startService(app);
        try {
            // Only hour and minute are set; seconds and milliseconds keep the current time's
            // values, which does not change the displayed 00:30.
            Calendar today = Calendar.getInstance(summer);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 30);
            PhoneFixture.writeCall(app.getContentResolver(), "15087654321",
                    CallLog.Calls.OUTGOING_TYPE, today.getTimeInMillis(), 0);
            DXbbActivity activity = searchFromDialTab("150876");
            ListView results = (ListView) activity.findViewById(R.id.dialer_list);
            View row = results.getAdapter().getView(0, null, results);
            // today's calls show the time alone
            assertEquals(" 00:30", ((TextView) row.findViewById(R.id.time_tv)).getText().toString());
        } finally {
            PhoneFixture.tearDownCalls(service);
            TimeZone.setDefault(before);
        }
    }

    /**
     * Once the search index has caught up, opens the dial tab as a tel: dial intent does, types
     * the digits and waits for the results list to fill.
     */
    private DXbbActivity searchFromDialTab(String digits) throws InterruptedException {
        // The clock is advanced one second and the thread sleeps 200 ms, so the index rebuild the
        // service started for the written call can finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(200);
        DXbbActivity activity = Robolectric.buildActivity(DXbbActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        T9PhonePad pad = (T9PhonePad) activity.findViewById(R.id.phonePad);
        for (char digit : digits.toCharArray()) {
            tap(pad, digit);
        }
        ListView results = (ListView) activity.findViewById(R.id.dialer_list);
        // This waits up to 200 passes of an idle and 20 ms sleep for the first result, and returns
        // either way; callers assert the count.
        for (int i = 0; i < 200 && results.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }
}
