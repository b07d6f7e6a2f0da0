package com.baidu.diting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.baidu.diting.timeline.event.CallLogResetEvent;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.CheckboxPreference;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen as the program opens it: SettingActivity hosting MoreFragment. Tapping the
 * "merge call log entries" row stores the new value, and leaving the screen tells the timeline to
 * rebuild.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    public static class ResetListener {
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
        ShadowLooper.idleMainLooper();

        CheckboxPreference merge = (CheckboxPreference) activity.findViewById(R.id.call_log_merge);
        assertNotNull(merge);
        boolean before = Preferences.isCallLogDisplayEnabled();
        assertEquals(before, merge.isChecked());

        ResetListener listener = new ResetListener();
        EventBusFactory.timelineBus.register(listener);
        try {
            merge.performClick();
            assertEquals(!before, Preferences.isCallLogDisplayEnabled());

            controller.pause().stop();
            ShadowLooper.idleMainLooper();
            assertEquals(1, listener.events.size());
        } finally {
            EventBusFactory.timelineBus.unregister(listener);
        }
    }
}
