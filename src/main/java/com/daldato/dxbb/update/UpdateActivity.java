/*
 * Hosts a single fragment whose class name arrives in the intent extra EXTRA_FRAGMENT, and decides
 * where back and home navigation lead. The fragment is created by reflection and receives all the
 * intent extras as arguments. On leaving, DataDownloadManager is checked: with downloads running
 * the task is sent to the background, otherwise the main DXbbActivity may be started.
 */
package com.daldato.dxbb.update;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.theme.ActionBarThemeActivity;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.update.download.DataDownloadManager;

public class UpdateActivity extends ActionBarThemeActivity {
    private static final String TAG = "UpdateActivity";

    public static final String EXTRA_FRAGMENT = "fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();
    }

    private void initActionBar() {
        DXbbLog.logError(TAG, "showFragment");

        try {
            String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT);

            // Without a fragment name there is nothing to show, so the activity closes at once;
            // the failure notification's intent reaches this branch.
            if (TextUtils.isEmpty(fragmentName)) {
                finish();
            } else {
                actionBar.setTitle(getString(R.string.setting_data_update));

                // The class must have a public no-argument constructor and extend the support
                // Fragment; a bad name or type lands in the catch block and closes the activity.
                Fragment fragment = (Fragment) (Class.forName(fragmentName).newInstance());

                fragment.setArguments(getIntent().getExtras());
                // Allowing state loss keeps the commit from throwing if state was already saved,
                // at the cost of the transaction possibly being lost.
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Navigation is decided before the default back handling finishes the activity.
        returnToMain();

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DXbbLog.logError(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DXbbLog.logError(TAG, "onPause");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnToMain();
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnToMain() {
        int count = DataDownloadManager.getInstance().getRunningCount();
        DXbbLog.logError(TAG, "onBackPressed");

        if (count > 0) {
            // 如果downloadTask没结束，则回到桌面
            moveTaskToBack(true);
        } else if (Preferences.isDxbbActivityExit()) {
            // 如果DXbbActivity没运行，或者主动退出
            DXbbLog.logError(TAG, "start DXbbActivity");
            Intent dxbbIntent = new Intent(this, DXbbActivity.class);
            dxbbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dxbbIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onThemeChanged() {
        actionBar.setBackgroundDrawable(themeResources
                .getDrawable(R.drawable.theme_public_main_action_bar_background));
    }
}
