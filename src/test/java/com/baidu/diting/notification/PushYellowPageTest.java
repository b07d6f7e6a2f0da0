package com.baidu.diting.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.android.push.PushMessage;
import com.baidu.android.push.PushServiceManager;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.R;
import com.daldato.dxbb.StubServerRule;
import com.daldato.dxbb.findnumber.FNFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A yellow-page push as the push service delivers it: 10 s after the start the application
 * registers its push listeners; a push of type 7000 carries the URL of its message, which the app
 * pulls from the server (stubs/serverdata/push/messages.txt) once the phone's location is sought,
 * and shows as a notification that opens the message's page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushYellowPageTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void yellowPagePushShowsTheServersMessage() throws Exception {
        List<Notification> shown = deliverPush("http://push.example/pushmsg?id=1");
        assertEquals(1, shown.size());
        assertEquals("Find a restaurant in the yellow page", shown.get(0).tickerText.toString());
        Intent open = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(FNFragmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://search.example/searchv3/poi?q=Food",
                open.getBundleExtra("bundle").getString("INTENT_EXTRA_CATEGORY_URL"));
    }

    /** A user with a starred contact gets a call push: its notification shows that contact. */
    @Test
    public void callPushShowsTheStarredContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneFixture.installProviders();
        PhoneFixture.addContact(app.getContentResolver(), 1, "Zhang San", "13800138000", true);

        List<Notification> shown = deliverPush("http://push.example/pushmsg?id=2");
        assertEquals(1, shown.size());
        View content = shown.get(0).contentView.apply(app, new FrameLayout(app));
        TextView name = content.findViewById(R.id.contact_name);
        assertNotNull(name);
        assertEquals("Zhang San", name.getText().toString());
    }

    /**
     * Lets the app register its push listeners, delivers a 7000 push, waits for what it shows. The
     * push service is process-wide: in one JVM it still holds the listeners that earlier tests'
     * applications registered, so they are forgotten first, as a new process would.
     */
    private static List<Notification> deliverPush(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String registered : new String[] {"filters", "listeners"}) {
            Field list = PushServiceManager.class.getDeclaredField(registered);
            list.setAccessible(true);
            ((List<?>) list.get(PushServiceManager.getInstance())).clear();
        }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        PushServiceManager.getInstance().deliver(new PushMessage(7000, url, null));

        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // the location search gives up after 30 s without a fix; the pull goes ahead
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        List<Notification> shown = notifications.getAllNotifications();
        for (int i = 0; i < 200 && shown.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            shown = notifications.getAllNotifications();
        }
        return shown;
    }
}
