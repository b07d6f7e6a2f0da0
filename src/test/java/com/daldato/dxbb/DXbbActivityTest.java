/*
 * Starts DXbbActivity from a launcher intent through Robolectric's activity controller. It then
 * checks the application object, the tab bar, the first fragment and the services that the start
 * queued. startFromLauncher is public and static so other tests can reach the same started screen.
 */
package com.daldato.dxbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.diting.fragment.HomePageFragment;
import com.baidu.diting.services.DXWatchingService;
import com.baidu.diting.ui.widget.NavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

/**
 * The start: Android creates the application named in the manifest, the launcher intent starts
 * DXbbActivity, which shows the home tab with the tab bar and starts its background services.
 */
@RunWith(RobolectricTestRunner.class)
public class DXbbActivityTest {

    /** A returning user (the guide of this version was seen) taps the launcher icon. */
    public static DXbbActivity startFromLauncher() {
        // Both settings are written before buildActivity, so they are in place when the activity
        // is created. The stored version code is the running one.
        Preferences.setShowGuidePager(false);
        Preferences.setVersionCode(AppInfoManager.getInstance().getVersionCode());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, DXbbActivity.class));
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible; the idle then runs the work the start posted.
        DXbbActivity activity = Robolectric.buildActivity(DXbbActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherShowsHomeTabAndStartsServices() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DuphoneApplication);
        // The application the runner built from the manifest is the same object the app's own
        // getInstance returns.
        assertEquals(app, DuphoneApplication.getInstance());
        DXbbActivity activity = startFromLauncher();

        NavigationBar tabs = (NavigationBar) activity.findViewById(R.id.main_control_panel);
        assertNotNull(tabs);
        // The tab bar view holds exactly three children.
        assertEquals(3, tabs.getChildCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomePageFragment);

        ShadowApplication shadowApp = Shadows.shadowOf(app);
        Set<String> started = new HashSet<String>();
        Intent service;
        // A set is used because the same service may be queued more than once and only membership
        // is checked.
        while ((service = shadowApp.getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(DXbbService.class.getName()));
        assertTrue(started.contains(DXWatchingService.class.getName()));
    }
}
