package com.daldato.dxbb.stranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.daldato.dxbb.DXbbService;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.PhoneLabelDatabase;
import com.daldato.dxbb.badge.PhoneReportActivity;
import com.daldato.dxbb.model.StrangerCallModel;
import com.daldato.dxbb.preference.SingleFragmentActivity;
import com.daldato.dxbb.stranger.fragment.StrangeNumberDialogFragment;
import com.daldato.dxbb.stranger.model.MarkedLabelModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberModel;
import com.daldato.dxbb.utils.DbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Marking a stranger's number after a call, as the program joins it: DXbbService hands the ended
 * call to StrangeNumberManager; for a number that is no contact, longer than
 * StrangeNumberManager.MIN_NUMBER_LENGTH, with no known location and not yet marked by the user,
 * but labelled by the phone-label data, it opens StrangeNumberDialogFragment to mark it. The label
 * the user reports is stored in StrangerNumberProvider and MarkedStrangeNumberDataStore gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class StrangeNumberMarkTest {

    /** A local number: no area code, so no known location. */
    private static final String CALLER = "62345678";

    private ServiceController<DXbbService> service;

    @Before
    public void setUp() throws Exception {
        PhoneFixture.setUpCalls();
        // process-wide; let it take this test's application
        Field instance = StrangeNumberManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        PhoneFixture.tearDownCalls(service);
    }

    @Test
    public void answeredCallFromLabelledStrangerOffersMarkAndStoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        labelAsHarassment(app, CALLER);

        service = PhoneFixture.startService(app);

        Intent offer = answerCallAndWaitForOffer(app, CALLER);
        assertNotNull("no offer to mark the number", offer);
        assertEquals(StrangeNumberDialogFragment.class.getName(), offer.getStringExtra("fragment"));
        assertEquals(StrangeNumberDialogFragment.FLAG_MARKED_NUMBER_DIALOG,
                offer.getStringExtra(StrangeNumberDialogFragment.EXTRA_FLAG));
        assertEquals("Harassment", offer.getStringExtra(StrangeNumberDialogFragment.EXTRA_MARKED_LABEL));

        // the user picks "Fraud" and reports
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, offer)
                .setup().get();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView labels = (ListView) dialog.findViewById(R.id.list);
        assertEquals("Harassment", labels.getAdapter().getItem(0).toString());
        assertEquals("Fraud", labels.getAdapter().getItem(1).toString());
        labels.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Fraud", MarkedStrangeNumberDataStore.getLabelFor(CALLER));
        assertEquals(true, activity.isFinishing());
    }

    /**
     * The "Not reported" tab of PhoneReportActivity, opened as the dial tab opens it for a number
     * that rang once: it lists that number's ring-once call, ready to be marked.
     */
    @Test
    public void notReportedTabListsTheRingOnceCallOfTheNumber() {
        Application app = RuntimeEnvironment.getApplication();
        String number = "62340000";
        // as DXbbService keeps a ring-once call from a stranger
        DbUtils.addRingOnceRecord(app, number, 7);

        Intent report = new Intent(app, PhoneReportActivity.class)
                .setAction(PhoneReportActivity.ACTION_UNREPORT).putExtra("number", number)
                .putExtra("is_ringonce", true);
        PhoneReportActivity activity = Robolectric.buildActivity(PhoneReportActivity.class, report)
                .setup().get();
        ShadowLooper.idleMainLooper();

        ListView calls = (ListView) activity.findViewById(R.id.unmarked_list_view);
        assertEquals(1, calls.getAdapter().getCount());
        assertEquals(number, ((StrangerCallModel) calls.getAdapter().getItem(0)).getNumber());
    }

    /**
     * On a phone where an older version left the "stranger" database at version 3 and no "dxbb"
     * database, a labelled stranger calls: the user is offered to mark the number and the mark is kept.
     */
    @Test
    public void olderStrangerDatabaseWithoutLegacyFileStillStoresTheMark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String number = "62345679";
        createVersion3StrangerDatabase(app);
        assertFalse(app.getDatabasePath("dxbb").exists());
        labelAsHarassment(app, number);

        service = PhoneFixture.startService(app);
        Intent offer = answerCallAndWaitForOffer(app, number);
        assertNotNull("no offer to mark the number", offer);

        // the user keeps "Harassment" and reports
        Robolectric.buildActivity(SingleFragmentActivity.class, offer).setup();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.list)).performItemClick(null, 0, 0);
        dialog.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Harassment", MarkedStrangeNumberDataStore.getLabelFor(number));
    }

    /**
     * An older version left its "dxbb" database beside the version-3 one: no marked numbers, the
     * user's own label, and a mark queued while offline whose row before it lost its number. The
     * user's label is offered first, the queued mark waits for QueueMarkedNumberService, and the
     * old file is gone.
     */
    @Test
    public void legacyLabelAndQueuedMarkComeOverWithoutMarkedNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        createVersion3StrangerDatabase(app);
        SQLiteDatabase legacy = app.openOrCreateDatabase("dxbb", Context.MODE_PRIVATE, null);
        legacy.execSQL("CREATE TABLE stranger (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date LONG)");
        legacy.execSQL("CREATE TABLE label (_id INTEGER PRIMARY KEY, name TEXT)");
        legacy.execSQL("INSERT INTO label (name) VALUES ('Delivery')");
        legacy.execSQL("CREATE TABLE queue_stranger (_id INTEGER PRIMARY KEY, name TEXT, number TEXT,"
                + " date LONG, type INTEGER)");
        legacy.execSQL("INSERT INTO queue_stranger (name, number, date, type) VALUES ('Fraud', NULL, 1, 0)");
        legacy.execSQL("INSERT INTO queue_stranger (name, number, date, type) VALUES ('Fraud', '62345670', 2, 0)");
        legacy.close();

        // as the marking dialog and QueueMarkedNumberService read them
        List<MarkedLabelModel> labels = MarkStrangeNumberManager.getMarkedLabels(app,
                MarkStrangeNumberManager.buildLabelJson(app.getResources()));
        assertEquals("Delivery", labels.get(0).getName());
        List<MarkedStrangeNumberModel> queued = MarkStrangeNumberManager.getMarkQueue(app);
        assertEquals(1, queued.size());
        assertEquals("62345670", queued.get(0).getNumber());
        assertFalse(app.getDatabasePath("dxbb").exists());
    }

    /** The "stranger" database as version 3 made it: the call log and tips tables only. */
    private static void createVersion3StrangerDatabase(Application app) {
        SQLiteDatabase old = app.openOrCreateDatabase("stranger", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " call_id LONG UNIQUE NOT NULL, number TEXT NOT NULL, type INTEGER NOT NULL,"
                + " time LONG NOT NULL)");
        old.execSQL("CREATE TABLE tips (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL,"
                + " number TEXT NOT NULL)");
        old.setVersion(3);
        old.close();
    }

    /**
     * The phone-label data as its update stores it: the number, label key 1 (Harassment), 25
     * users; the number is not marked yet.
     */
    private static void labelAsHarassment(Application app, String number) {
        Preferences.setPhoneLabelDatabaseInit(true);
        Preferences.setDataUpdatePhoneLabelMapping("{\"1\":\"Harassment\"}");
        PhoneLabelDatabase.getInstance(app).insertLabels(Arrays.asList(number + "|1|25"));
        assertFalse(MarkedStrangeNumberDataStore.isMarked(number));
    }

    /**
     * A call from the number rings, is answered and hung up, and the phone writes it to its call
     * log; gives the activity the app starts after it, if any.
     */
    private static Intent answerCallAndWaitForOffer(Application app, String number) throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        long rang = System.currentTimeMillis();
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        PhoneFixture.writeCall(app.getContentResolver(), number, CallLog.Calls.INCOMING_TYPE, rang, 30);

        Intent offer = null;
        for (int i = 0; i < 200 && offer == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            offer = Shadows.shadowOf(app).getNextStartedActivity();
        }
        return offer;
    }
}
