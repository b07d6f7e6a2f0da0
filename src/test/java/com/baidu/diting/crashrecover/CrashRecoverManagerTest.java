/*
 * Checks crash recovery end to end. The default handler is set in @BeforeClass so it is already in
 * place when the test's application installs its manager, and the first assertion requires the
 * manager to have replaced it. crash() raises real uncaught exceptions on separate threads, and
 * joining each thread keeps the crashes in order and records each one before the next starts. The
 * server rule answers update checks and the download. After the crashes the test counts checks,
 * polls the notification manager for the install notification, starts the activity from its
 * intent, and opens the package it offers as a zip.
 */
package com.baidu.diting.crashrecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daldato.dxbb.StubServerRule;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Crash recovery as DuphoneApplication installs it: three crashes in a row, each within a minute
 * of the one before, pass through the manager (which hands each on to the handler that was there
 * before the application started); at the manager's next start it fetches the recovery version
 * from the update server, downloads it and shows the "install" notification, which opens
 * CrashRecoverActivity to install the package.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRecoverManagerTest {

    /** The handler that was the default before the application started: it only records. */
    static final List<Throwable> passedOn = Collections.synchronizedList(new ArrayList<Throwable>());

    /**
     * A fresh stub server for each test; its update service counts the checks the app makes.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @BeforeClass
    public static void setHandlerBeforeTheApplicationStarts() {
        // The recorder keeps each exception instead of ending the process, so the test survives
        // three crashes. passedOn is synchronized because the crash threads add to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                passedOn.add(ex);
            }
        });
    }

    /** A crash as the VM delivers it: an exception nothing catches, on a thread of its own. */
    private static void crash(final RuntimeException ex) throws InterruptedException {
        Thread thread = new Thread("crashing") {
            @Override
            public void run() {
                throw ex;
            }
        };
        thread.start();
        // The join waits for the thread to die, so when crash returns the exception has been
        // handled and passed on.
        thread.join();
    }

    @Test
    public void threeQuickCrashesFetchTheRecoveryVersionAndOfferToInstallIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // If the manager were not the default, the crashes would go straight to the recorder and
        // not count toward recovery.
        assertSame(CrashRecoverManager.INSTANCE, Thread.getDefaultUncaughtExceptionHandler());
        passedOn.clear();
        for (int i = 0; i < 3; i++) {
            crash(new IllegalStateException("crash " + i));
        }
        // All three crashes must reach the earlier handler, and no update check may be made while
        // crashing; the fetch waits for the next start.
        assertEquals(3, passedOn.size());
        assertEquals(0, server.get().getAppUpdateService().getChecks());

        // the next start
        CrashRecoverManager.INSTANCE.init(app);
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Intent opened = null;
        // Polls up to 200 rounds of 50 ms. A notification with this id only counts once its
        // content intent carries install set to true, so an earlier notification under the same id
        // is skipped.
        for (int i = 0; i < 200 && opened == null; i++) {
            ShadowLooper.idleMainLooper();
            Notification shown = notifications.getNotification(CrashRecoverConstants.NOTIFICATION_ID);
            if (shown != null) {
                Intent intent = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
                if (intent.getBooleanExtra("install", false)) {
                    opened = intent;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("no install notification", opened);
        // The fetch must check the server exactly once.
        assertEquals(1, server.get().getAppUpdateService().getChecks());
        assertEquals(CrashRecoverActivity.class.getName(), opened.getComponent().getClassName());

        // tapping it installs the downloaded package: the server's release files, zipped
        Robolectric.buildActivity(CrashRecoverActivity.class, opened).setup();
        // Starting CrashRecoverActivity must launch the package installer for the downloaded file,
        // recorded on the application.
        Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The package path comes from the installer's data uri. The file must be a valid zip
        // holding release-notes.txt, which the test names as one of the server's release files.
        ZipFile apk = new ZipFile(new File(installer.getData().getPath()));
        try {
            assertTrue(apk.getEntry("release-notes.txt") != null);
        } finally {
            apk.close();
        }
    }
}
