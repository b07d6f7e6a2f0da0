/*
 * Drives the "Not interested" action on a recommended contact from start to finish. Two contacts
 * are put into fake providers, and the home list is polled until recommendations appear. The test
 * opens the disliked number's panel, taps the panel's last grid item, and then waits for both the
 * stub timeline server and TimeLineManager to reflect the change. A second launch must recommend
 * only the other number. A forced scheduled update, run a day later, must not bring the number
 * back.
 */
package com.baidu.diting.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.schedule.ScheduleManager;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.daldato.dxbb.AppInfoManager;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * "Not interested" in the contact panel of a recommended contact: the timeline's server sync
 * sends the number to the timeline server, and the number is no longer recommended at the next
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * This number is given to the first contact, and it is the one the test marks as not
     * interesting.
     */
    private static final String DISLIKED = "13800001111";

    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Builds an explicit launcher intent for DXbbActivity and runs setup, which takes the activity
     * through create, start and resume.
     */
    private static ActivityController<DXbbActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), DXbbActivity.class));
        return Robolectric.buildActivity(DXbbActivity.class, launcher).setup();
    }

    /** The home list's recommended numbers, once it shows some. */
    private static List<String> recommended(ListView list) throws InterruptedException {
        // Polls for up to 200 rounds of 50 ms (about ten seconds) and stops as soon as one
        // RECOMMEND row is seen; it returns an empty list if none appears in that time.
        List<String> numbers = new ArrayList<String>();
        for (int i = 0; i < 200 && numbers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                // Every adapter item is cast to BaseContactInfo, and rows of any other ContactType
                // are skipped.
                BaseContactInfo info = (BaseContactInfo) list.getItemAtPosition(j);
                if (info.getType() == BaseContactInfo.ContactType.RECOMMEND) {
                    numbers.add(info.getNumber());
                }
            }
            Thread.sleep(50);
        }
        return numbers;
    }

    @Before
    public void setUp() throws Exception {
        // Runs before the test so that timeline loading starts from a clean state.
        PhoneFixture.resetTimelineLoads();
    }

    @Test
    public void dislikedRecommendationReachesTheServerAndStaysGoneAfterANewStart() throws Exception {
        // The fixtures give the app two contacts, turn off the guide pager, and store the app's
        // own version code before the first launch.
        PhoneFixture.installProviders();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        PhoneFixture.addContact(resolver, 1, "Li Lei", DISLIKED);
        PhoneFixture.addContact(resolver, 2, "Han Meimei", "13900002222");
        Preferences.setShowGuidePager(false);
        Preferences.setVersionCode(AppInfoManager.getInstance().getVersionCode());

        ActivityController<DXbbActivity> first = launch();
        ListView list = (ListView) first.get().findViewById(R.id.homepage_list);
        List<String> numbers = recommended(list);
        assertTrue(numbers.contains(DISLIKED));
        // the row's arrow opens its panel; the panel's last item is "Not interested"
        for (int j = 0; j < list.getChildCount(); j++) {
            // Child views exist only for visible rows, so the adapter position is the first
            // visible position plus the child index j.
            BaseContactInfo info = (BaseContactInfo) list.getItemAtPosition(list.getFirstVisiblePosition() + j);
            if (DISLIKED.equals(info.getNumber())) {
                list.getChildAt(j).findViewById(R.id.contact_expand_arrow).performClick();
            }
        }
        // Running one second of the main looper lets the expanded panel's grid be laid out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GridView grid = (GridView) first.get().findViewById(R.id.gridview);
        // For example, a grid with 5 items gives last = 4.
        int last = grid.getAdapter().getCount() - 1;
        // The click passes the last item's view, using last as both its position and its id, which
        // triggers the grid's item-click listener.
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Waits at most 100 rounds of 50 ms (five seconds) for the server to record a number,
        // since the sync runs off the main thread.
        for (int i = 0; i < 100 && server.get().getTimelineService().getUnlikeNumbers().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The disliked number must be the first one the timeline server recorded.
        assertEquals(DISLIKED, server.get().getTimelineService().getUnlikeNumbers().get(0));
        // what the server took leaves the recommendations
        for (int i = 0; i < 100 && TimeLineManager.INSTANCE.getRecommdendsSync().size() > 1; i++) {
            Thread.sleep(50);
        }
        // Closes the first activity completely so the next launch starts afresh.
        first.pause().stop().destroy();

        ListView again = (ListView) launch().get().findViewById(R.id.homepage_list);
        List<String> left = recommended(again);
        // After the restart, only the second contact is still recommended.
        assertEquals(1, left.size());
        assertEquals("13900002222", left.get(0));

        // a day without a run: the scheduled update keeps them, as the last exchange succeeded
        DFPreferenceManager.putLong("com.baidu.diting.timeline.lastupdatetime",
                System.currentTimeMillis() - 25 * 3600 * 1000L);
        // Setting the last update time back 25 hours (90,000,000 ms) makes the update due, and the
        // "action" extra tells executeTask which registered task to run.
        ScheduleManager.INSTANCE.executeTask(new Intent().putExtra("action", TimeLineManager.UPDATE_ACTION));
        // Gives the update one second to finish before the count is read.
        Thread.sleep(1000);
        assertEquals(1, TimeLineManager.INSTANCE.getRecommdendsSync().size());
    }
}
