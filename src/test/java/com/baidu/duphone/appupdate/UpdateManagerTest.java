/*
 * Drives the settings screen's update row against the stub update server. The test opens
 * SettingActivity, clicks the row, and follows the offer and install dialogs by polling for each
 * new dialog. It checks the installer intent and the downloaded zip. A second test seeds a stored
 * forced-update record for the current version and checks that the server is still asked. Before
 * each test, UpdateManager's updating state is cleared.
 */
package com.baidu.duphone.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.activity.SettingActivity;
import com.daldato.dxbb.R;
import com.daldato.dxbb.StubServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * The "update" row of the settings screen: the app asks the update server, which offers
 * versionCode 2 (stubs/serverdata/update/release.txt) to this versionCode 1, tells the user of the
 * new version in a dialog, downloads the package on "Download", checks it and offers to install
 * it; "Install" opens the package installer on the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * The rule supplies the stub server that the update check and the download use.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void forgetAnEarlierCheck() throws Exception {
        // an earlier test's start may have left its silent check running in this process
        UpdateManager.getInstance().clearUpdating();
    }

    /** Runs the main looper (task results) until a dialog other than previous is shown. */
    private static AlertDialog nextDialog(AlertDialog previous) throws InterruptedException {
        // Polls for up to 200 rounds of 50 ms; the dialog must be showing and must not be
        // previous, so a dialog still open from the last step is never returned again.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog was shown");
    }

    private static String message(AlertDialog dialog) {
        // The message comes from the dialog's shadow, which stores the text the dialog was given.
        return Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void updateRowOffersTheNewVersionAndInstallsItsDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs work posted during setup before the row is clicked.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.image_preference_update).performClick();
        // Passing null accepts any dialog that is showing.
        AlertDialog offer = nextDialog(null);
        // Exactly one server check must come from the click.
        assertEquals(1, server.get().getAppUpdateService().getChecks());
        assertEquals("New version of " + app.getString(R.string.app_name),
                Shadows.shadowOf(offer).getTitle().toString());
        assertEquals("Faster contact search; more accurate number marks; yellow page offline pages.",
                message(offer));
        // The static update state now holds the server's offer, with version name 1.1.
        assertTrue(UpdateManager.hasNewVersion());
        assertEquals("1.1", UpdateManager.getUpdateVersion());

        // The positive button is "Download"; the next dialog only shows after the download and its
        // check have finished.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog install = nextDialog(offer);
        assertEquals("A new version of " + app.getString(R.string.app_name)
                + " has been downloaded. Install it now?", message(install));

        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The installer is started from the application, so the application's shadow records it.
        Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file path comes from the intent's data URI.
        File apk = new File(installer.getData().getPath());
        // The file name is the offered version name with .apk added.
        assertEquals("1.1.apk", apk.getName());
        // the server's package: the release files, zipped
        ZipFile zip = new ZipFile(apk);
        // The zip is closed in finally so that the file handle is released even when the assertion
        // fails.
        try {
            assertNotNull(zip.getEntry("release-notes.txt"));
        } finally {
            zip.close();
        }
    }

    /**
     * A forced update the user has installed (this versionCode 1, still stored from the check that
     * offered it) hides no newer release: the update row asks the server and offers versionCode 2.
     */
    @Test
    public void installedForcedUpdateLeavesTheNextCheckToTheServer() throws Exception {
        // The stored record describes a forced update to versionCode 1, which is the installed
        // version.
        DFPreferenceManager.putString("update_info", new JSONObject().put("hasUpdate", true)
                .put("updateVersionInfo", new JSONObject().put("versionCode", 1)
                        .put("versionName", "1.0").put("description", "First release.")
                        .put("force", true))
                .put("updateAppInfo", new JSONObject().put("url", "http://tls.update.example/1.0.apk")
                        .put("checksum", "").put("size", 1)).toString());
        // The screen opens with that record already stored.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.image_preference_update).performClick();
        AlertDialog offer = nextDialog(null);
        // The stored record must not replace the check: the server is still asked once, and the
        // offer shows versionCode 2's description.
        assertEquals(1, server.get().getAppUpdateService().getChecks());
        assertEquals("Faster contact search; more accurate number marks; yellow page offline pages.",
                message(offer));
    }
}
