/*
 * Launches DXbbActivity as the launcher does, with a single incoming call written to a stub
 * call-log provider before each test. The home list is polled until a visible row carries that
 * call; its arrow opens the contact panel. The opening is observed both on the process-wide otto
 * bus, through a temporary PanelListener, and through the panel view's visibility. Back and the
 * panel's first grid action are then checked on the same panel view.
 */
package com.baidu.diting.fragment.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.diting.event.ContactPanelEvents;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.daldato.dxbb.AppInfoManager;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.StubServerRule;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * The contact panel of the home tab: a call in the phone's call log shows in the home list; the
 * row's arrow opens DXbbActivity's panel for that number, Back closes the panel before anything
 * else, and the panel's SMS action opens a message to the number.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactExpandControllerTest {

    /**
     * This is the caller's number, written into the log, shown spaced as the row's name and
     * expected in the panel and the SMS intent.
     */
    private static final String NUMBER = "13912345678";

    /**
     * Records every ShowPanelEvent posted on the bus while it is registered, so the test can count
     * the openings and read their number.
     */
    public static class PanelListener {
        final List<ContactPanelEvents.ShowPanelEvent> events =
                new ArrayList<ContactPanelEvents.ShowPanelEvent>();

        @Subscribe
        public void onShow(ContactPanelEvents.ShowPanelEvent event) {
            events.add(event);
        }
    }

    /** The number's cloud mark is looked up on the server. */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Before each test, the timeline loads are reset, the call-log provider is registered under
     * the call log's authority, and a 42-second incoming call from an hour ago is written.
     */
    @Before
    public void callInTheCallLog() throws Exception {
        PhoneFixture.resetTimelineLoads();
        Robolectric.setupContentProvider(PhoneFixture.CallLogProvider.class, CallLog.AUTHORITY);
        PhoneFixture.writeCall(RuntimeEnvironment.getApplication().getContentResolver(), NUMBER,
                CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 3600 * 1000L, 42);
    }

    /** The home list's row that shows a call (its arrow shown), once the list shows one. */
    private static View shownCallRow(DXbbActivity activity) throws InterruptedException {
        // Only attached children are checked; list positions are offset by the first visible
        // position to match the adapter's items. This gives up after 200 passes of about 50 ms.
        ListView list = (ListView) activity.findViewById(R.id.homepage_list);
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
            if (adapter.getCallLogCount() > 0) {
                for (int j = 0; j < list.getChildCount(); j++) {
                    int position = list.getFirstVisiblePosition() + j;
                    if (adapter.getContactInfo(position).getCallLog() != null) {
                        return list.getChildAt(j);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the home list shows no call");
    }

    @Test
    public void arrowOpensThePanelBackClosesItAndSmsWritesToTheNumber() throws Exception {
        Preferences.setShowGuidePager(false);
        Preferences.setVersionCode(AppInfoManager.getInstance().getVersionCode());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), DXbbActivity.class));
        DXbbActivity activity = Robolectric.buildActivity(DXbbActivity.class, launcher).setup().get();

        // the row of the unknown caller: its name line shows the number, spaced (NameLabel draws
        // the display name), with the call's time and its incoming icon
        View row = shownCallRow(activity);
        ListView list = (ListView) activity.findViewById(R.id.homepage_list);
        BaseContactInfo call = (BaseContactInfo) list.getItemAtPosition(list.getPositionForView(row));
        assertEquals(NUMBER, call.getCallLog().getNumber());
        assertEquals("139 1234 5678", call.getDisplayName().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.time_tv).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.contact_type_icon).getVisibility());
        View arrow = row.findViewById(R.id.contact_expand_arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());

        // The listener is unregistered in the finally block, so it does not stay on the
        // process-wide bus after the check.
        PanelListener listener = new PanelListener();
        EventBusFactory.globalBus.register(listener);
        try {
            arrow.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, listener.events.size());
            assertEquals(NUMBER, listener.events.get(0).getInfo().getNumber());
        } finally {
            EventBusFactory.globalBus.unregister(listener);
        }
        TextView number = (TextView) activity.findViewById(R.id.contact_number);
        assertEquals(NUMBER, number.getText().toString());
        // The panel is taken as the grandparent of the number view, which is what toggles between
        // VISIBLE and GONE.
        View panel = (View) number.getParent().getParent();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Back closes the panel, and the activity stays
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        // opened again, its SMS action writes to the number once the panel is gone
        arrow.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Grid item 0 is the SMS action; a fresh view is built for the click, as the grid may not
        // have laid out children.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        Intent sms = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + NUMBER, sms.getDataString());
    }
}
