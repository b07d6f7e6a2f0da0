/*
 * Chooses one target from the launching intent, starts it in a new task and finishes straight
 * away, so nothing of this screen stays shown. When the extra is set but the package file can't be
 * obtained, it opens the app, as in the plain case.
 */
package com.baidu.diting.crashrecover;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.daldato.dxbb.DXbbActivity;

import java.io.IOException;

/**
 * Opened from the crash-recovery notification: with the extra "install", installs the package
 * that the recovery downloaded; otherwise opens the app.
 */
public class CrashRecoverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getIntent().getBooleanExtra("install", false)) {
            try {
                intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                        Uri.fromFile(CrashRecoverManager.INSTANCE.getApkFile()),
                        "application/vnd.android.package-archive");
            } catch (IOException e) {
                // Reached when getApkFile throws, so a tap on the notification still opens the
                // app.
                intent = new Intent(this, DXbbActivity.class);
            }
        } else {
            intent = new Intent(this, DXbbActivity.class);
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
