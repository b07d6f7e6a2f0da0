/*
 * Robolectric tests that drive the settings screen end to end: each test builds SettingActivity,
 * idles the main looper so posted work finishes, then taps rows found by their titles. row and
 * find walk the view tree for the DefaultPreference with a given title. open and startNext turn
 * the intent a tapped row recorded into a real activity, so a test can chain screens, such as
 * settings to IP dialing to its prefix list. ResetListener collects timeline-bus events so the
 * merge test can count resets. The bus and Preferences are static, so their state carries from one
 * test to the next in the JVM.
 */
package com.baidu.diting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.diting.timeline.event.CallLogResetEvent;
import com.baidu.duphone.jni.SearchManager;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.findnumber.FNDetailFragmentActivity;
import com.daldato.dxbb.preference.CheckboxPreference;
import com.daldato.dxbb.preference.DefaultPreference;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen as the program opens it: SettingActivity hosting MoreFragment. Tapping the
 * "merge call log entries" row stores the new value, and leaving the screen tells the timeline to
 * rebuild. Its rows open the keypad, IP dialing, call blocking and data update screens; the IP
 * prefix set there is dialed before a number. The About dialog's link shows the user agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Subscriber for the timeline bus; it records each CallLogResetEvent it receives so a test can
     * count them afterwards.
     */
    public static class ResetListener {
        /**
         * Filled in delivery order, one entry for each event posted while the listener is
         * registered.
         */
        final List<CallLogResetEvent> events = new ArrayList<CallLogResetEvent>();

        @Subscribe
        public void onReset(CallLogResetEvent event) {
            events.add(event);
        }
    }

    @Test
    public void tappingTheMergeRowStoresItAndResetsTheTimeline() {
        ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        // Runs the tasks that setup posted to the main looper, so the fragment's rows exist before
        // the lookup.
        ShadowLooper.idleMainLooper();

        CheckboxPreference merge = (CheckboxPreference) activity.findViewById(R.id.call_log_merge);
        assertNotNull(merge);
        boolean before = Preferences.isCallLogDisplayEnabled();
        // The row's check state must mirror the stored preference before the tap, or the toggle
        // assertion after it proves nothing.
        assertEquals(before, merge.isChecked());

        ResetListener listener = new ResetListener();
        // Registered before the click, so a reset posted at any point between the tap and the stop
        // is caught.
        EventBusFactory.timelineBus.register(listener);
        try {
            merge.performClick();
            assertEquals(!before, Preferences.isCallLogDisplayEnabled());

            // The reset is expected on leaving the screen, not on the tap; pause and stop drive
            // that, and the idle delivers anything they posted. Exactly one event is required, so
            // a reset sent twice fails the test.
            controller.pause().stop();
            ShadowLooper.idleMainLooper();
            assertEquals(1, listener.events.size());
        } finally {
            // Unregistering in finally keeps this listener from collecting events in later tests,
            // since timelineBus is a static field shared across the JVM.
            EventBusFactory.timelineBus.unregister(listener);
        }
    }

    /** The row of the screen with this title. */
    public static DefaultPreference row(Activity activity, int titleRes) {
        // Searching from the decor view finds rows in any fragment or nested layout. The title is
        // resolved from the resource, so it matches the text the row displays.
        DefaultPreference row = find(activity.getWindow().getDecorView(), activity.getString(titleRes));
        assertNotNull(row);
        return row;
    }

    /**
     * Depth-first, pre-order search that returns the first match in layout order, or null when no
     * view under view has the title. String.valueOf turns a null title into the text "null"
     * instead of throwing.
     */
    private static DefaultPreference find(View view, String title) {
        if (view instanceof DefaultPreference
                && title.equals(String.valueOf(((DefaultPreference) view).getTitle()))) {
            return (DefaultPreference) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DefaultPreference row = find(((ViewGroup) view).getChildAt(i), title);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Taps the row and starts the screen it asks for, as Android would. */
    public static Activity open(Activity from, int titleRes) throws Exception {
        // The click only records the intent in the activity's shadow; nothing is started until
        // startNext builds the target.
        row(from, titleRes).performClick();
        return startNext(from);
    }

    /** Starts the screen that the activity asked for last, as Android would. */
    public static Activity startNext(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each click can be consumed
        // once; a second call for the same click gets null and fails the assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // The target class comes from the intent's component, so rows that open different screens
        // share this helper; the intent is passed in so the new screen sees its extras.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void keypadCallBlockingAndDataUpdatesOpenFromSettings() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Activity keypad = open(settings, R.string.setting_keyboard_title);
        // the size the keypad takes while none is chosen
        assertEquals("Large", row(keypad, R.string.setting_keyboard_size_title).getValue().toString());

        Activity firewall = open(settings, R.string.setting_firewall_title);
        ((TabHost) firewall.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        row(firewall, R.string.setting_firewall_condition_title);
        row(firewall, R.string.setting_firewall_time_interval_title);

        Activity dataUpdates = open(settings, R.string.setting_data_update_title);
        TextView location = (TextView) dataUpdates.findViewById(R.id.update_loaction_view)
                .findViewById(R.id.title);
        assertEquals(dataUpdates.getString(R.string.data_update_phone_location), location.getText().toString());
    }

    @Test
    public void ipPrefixChosenInSettingsIsDialedBeforeTheNumber() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Activity ipDialing = open(settings, R.string.setting_ip_dial_title);
        row(ipDialing, R.string.setting_ip_dial_enabled_title).performClick();
        assertTrue(Preferences.isIpDialEnabled());

        open(ipDialing, R.string.setting_ip_dial_prefix_title);
        // The prefix choices are read from the most recent dialog. Clicking position 0 picks the
        // first entry, which must store "17951".
        ListView prefixes = ((DialerAlertDialog) ShadowDialog.getLatestDialog()).getListView();
        prefixes.performItemClick(null, 0, 0);
        assertEquals("17951", Preferences.getIpDialPrefix());

        // a contact, found on the dial tab by its number and tapped
        PhoneFixture.installProviders();
        PhoneFixture.addContact(settings.getContentResolver(), 1, "Wang Wu", "13912345678");
        // The contact is written first and the search index rebuilt after, so typing "139123" on
        // the dial tab can match the contact.
        SearchManager.getInstance().rebuild();
        DXbbActivity dialer = Robolectric.buildActivity(DXbbActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:139123"))).setup().get();
        ListView results = (ListView) dialer.findViewById(R.id.dialer_list);
        // Results arrive asynchronously: polls at most 200 times, 10 ms apart (about 2 s), idling
        // the looper each round, then continues even if the list is still empty.
        for (int i = 0; i < 200 && results.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        results.getAdapter().getView(0, null, results).findViewById(R.id.contact_layout).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The prefix is joined to the number with no separator: "17951" + "13912345678" gives
        // "tel:1795113912345678".
        assertEquals("tel:1795113912345678", call.getDataString());
    }

    /** The user opens "delete all call logs", turns the phone, and can open the question again. */
    @Test
    public void deleteAllCallLogsRowStillAsksAfterTheScreenTurns() throws Exception {
        ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class).setup();
        ShadowLooper.idleMainLooper();
        row(controller.get(), R.string.setting_delete_all_calllogs_title).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // recreate destroys and rebuilds the activity as a configuration change does;
        // controller.get() then returns the new instance, so the row is looked up again on it.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        SettingActivity settings = controller.get();
        row(settings, R.string.setting_delete_all_calllogs_title).performClick();
        ShadowLooper.idleMainLooper();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Checks that the dialog shown after the turn is the delete question itself, not just some
        // dialog still showing.
        assertEquals(settings.getString(R.string.more_delete_all_calllogs_hint), message.getText().toString());
    }

    @Test
    public void aboutLinkShowsTheAgreement() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        row(settings, R.string.setting_about_title).performClick();
        TextView link = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.protocol_link);
        assertEquals("Read the user agreement", link.getText().toString());
        // The link's intent is recorded on the settings activity that hosts the dialog, which is
        // why the next started activity is read from settings.
        link.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(FNDetailFragmentActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/user_protocol.html", url);
        // The URL's last segment, "user_protocol.html", is opened from the app's assets to check
        // that the page it points to holds the agreement title.
        InputStream agreement = page.getAssets().open(url.substring(url.lastIndexOf('/') + 1));
        String text = new String(agreement.readAllBytes(), "UTF-8");
        agreement.close();
        assertTrue(text.contains(page.getString(R.string.about_user_protocol_title)));
    }
}
