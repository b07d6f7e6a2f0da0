/*
 * Drives the feedback chat through the app's own entry point and checks both ends. The settings
 * screen's feedback row is clicked, and the activity is built from the intent that click asked
 * for. The stub server's feedback service records what arrives and holds replies for the chat to
 * pull. The chat's content is read back through its list adapter as FeedbackMessageReplyInfo rows,
 * and the service's messages are read through getMessages. The two polling helpers run the main
 * looper between 50 ms sleeps, for up to 200 passes (about ten seconds), because sends and pulls
 * finish on other threads.
 */
package com.baidu.diting.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.diting.activity.SettingActivity;
import com.baidu.diting.stats.DTStatsCommon;
import com.baidu.diting.stats.DTStatsContants;
import com.daldato.dxbb.R;
import com.daldato.dxbb.StubServerRule;
import com.daldato.dxbb.stubserver.FeedbackService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback chat as the user reaches it from the settings screen's feedback row: a typed
 * message is sent to the feedback service, and a reply the service adds is pulled and shown when
 * the chat is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Each test gets a fresh stub server from the rule; later calls reach it through server.get(),
     * which the second test also uses to stop it.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** Taps the feedback row of the settings screen and starts the activity it asks for. */
    private static ActivityController<FeedbackActivity> openFromSettings() {
        // The settings screen is fully set up, and the looper is idled so its posted work is done
        // before the row is clicked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.advice_item).performClick();
        // Robolectric records the started intent but does not launch it, so the test builds the
        // activity itself from that intent, keeping any extras the settings screen put on it.
        Intent intent = Shadows.shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    /**
     * The contents of the chat's rows once a row is shown (with last as its last row, unless last
     * is null), or after the main looper has run for ten seconds.
     */
    private static List<String> rows(FeedbackActivity activity, String last)
            throws InterruptedException {
        // The adapter is fetched once and then polled, so this relies on the list keeping the same
        // adapter while the chat loads.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.feedback_chat_list)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            // The list is rebuilt from scratch on each pass, since rows can be added between
            // passes.
            rows.clear();
            for (int j = 0; j < adapter.getCount(); j++) {
                rows.add(((FeedbackMessageReplyInfo) adapter.getItem(j)).content);
            }
            // With a null last, the first non-empty pass ends the wait; otherwise the wait ends
            // only when the final row's content equals last.
            if (rows.size() > 0 && (last == null || last.equals(rows.get(rows.size() - 1)))) {
                break;
            }
            Thread.sleep(50);
        }
        // After the timeout, the last pass's rows are returned as they stand, so the caller's
        // assertions report what was actually shown.
        return rows;
    }

    @Test
    public void sentMessageReachesTheServiceAndItsReplyIsShown() throws Exception {
        ActivityController<FeedbackActivity> controller = openFromSettings();
        FeedbackActivity activity = controller.get();
        // the chat shows the welcome message first
        assertEquals(1, rows(activity, null).size());
        EditText input = (EditText) activity.findViewById(R.id.feedback_input);
        input.setText("The call log misses my last call");
        activity.findViewById(R.id.feedback_send).performClick();
        assertEquals("", input.getText().toString());

        // This is the id the service is expected to file the message under, and the same id is
        // used below to address the reply.
        String uuid = DTStatsCommon.getDeviceId2(RuntimeEnvironment.getApplication());
        List<FeedbackService.Message> messages = waitForMessages();
        assertEquals(1, messages.size());
        // This lets queued main-thread work run for about half a second before row 1's failed flag
        // is read, so a late result of the send would already be applied.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        FeedbackService.Message sent = messages.get(0);
        assertEquals("The call log misses my last call", sent.content);
        assertEquals(uuid, sent.uuid);
        assertEquals(FeedbackService.TYPE_USER, sent.type);
        assertEquals("setting", sent.request.getString("uiposition"));
        FeedbackMessageReplyInfo shown = (FeedbackMessageReplyInfo) ((ListView) activity
                .findViewById(R.id.feedback_chat_list)).getAdapter().getItem(1);
        assertEquals("The call log misses my last call", shown.content);
        assertFalse(shown.isFailed);

        // the support desk answers; the chat pulls the reply when it is opened again
        server.get().getFeedbackService().addReply(uuid, "Thanks, it is fixed in the next version");
        // The first chat is torn down before reopening, so the reply can only appear through the
        // new instance's load.
        controller.pause().stop().destroy();
        FeedbackActivity reopened = openFromSettings().get();
        // The wait ends once the reply is the last row; the reopened chat then holds exactly two
        // rows.
        List<String> rows = rows(reopened, "Thanks, it is fixed in the next version");
        assertEquals(2, rows.size());
        assertEquals("Thanks, it is fixed in the next version", rows.get(1));
    }

    /** Each of two messages sent while the service cannot be reached shows as failed, to resend. */
    @Test
    public void twoMessagesSentWhileTheServiceIsDownBothShowAsFailed() throws Exception {
        // The rows call waits for the welcome row, so the chat is loaded before the server goes
        // away.
        FeedbackActivity activity = openFromSettings().get();
        rows(activity, null);
        server.get().stop();
        EditText input = (EditText) activity.findViewById(R.id.feedback_input);
        input.setText("First message");
        activity.findViewById(R.id.feedback_send).performClick();
        input.setText("Second message");
        activity.findViewById(R.id.feedback_send).performClick();

        // The looper has not run since the clicks, so both rows are in the adapter as soon as
        // performClick returns, before any send result.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.feedback_chat_list)).getAdapter();
        FeedbackMessageReplyInfo first =
                (FeedbackMessageReplyInfo) adapter.getItem(adapter.getCount() - 2);
        FeedbackMessageReplyInfo second =
                (FeedbackMessageReplyInfo) adapter.getItem(adapter.getCount() - 1);
        assertEquals("First message", first.content);
        assertEquals("Second message", second.content);
        // The same two row objects are polled, so the failure is set on the rows already shown and
        // no new rows are added. The wait ends early once both are flagged, or after about ten
        // seconds.
        for (int i = 0; i < 200 && !(first.isFailed && second.isFailed); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(first.isFailed);
        assertTrue(second.isFailed);
    }

    /** On a phone without Bluetooth the message reaches the service, under the phone's id. */
    @Test
    public void messageFromAPhoneWithoutBluetoothReachesTheService() throws Exception {
        // Robolectric's Bluetooth shadow now reports no adapter, so the device id has to be
        // derived without it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // the id is kept for the life of the process; this test is a new one
        DTStatsCommon.cache.remove(DTStatsContants.KEY_DEVICEID);
        FeedbackActivity activity = openFromSettings().get();
        rows(activity, null);
        ((EditText) activity.findViewById(R.id.feedback_input)).setText("Hello from a tablet");
        activity.findViewById(R.id.feedback_send).performClick();

        List<FeedbackService.Message> messages = waitForMessages();
        assertEquals(1, messages.size());
        assertEquals("Hello from a tablet", messages.get(0).content);
        // The expected id is computed after the send under the same no-Bluetooth conditions, so it
        // is the id the app used.
        assertEquals(DTStatsCommon.getDeviceId2(RuntimeEnvironment.getApplication()),
                messages.get(0).uuid);
    }

    /** The messages the service has received, once there is one or ten seconds have passed. */
    private List<FeedbackService.Message> waitForMessages() throws InterruptedException {
        // This returns the service's list as it stands when at least one message has arrived, or
        // when the 200 passes run out.
        List<FeedbackService.Message> messages = null;
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            messages = server.get().getFeedbackService().getMessages();
            if (messages.size() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        return messages;
    }
}
