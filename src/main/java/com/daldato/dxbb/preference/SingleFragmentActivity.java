/*
 * Hosts one fragment chosen at runtime by class name from the launching intent. onCreate reads the
 * extras, sets up the action bar, creates the fragment by reflection and places it in the content
 * view; any exception on that path ends the activity. Back presses go to the fragment first when
 * it is a MissedCallFragment.
 */
package com.daldato.dxbb.preference;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.diting.timeline.ui.MissedCallFragment;
import com.daldato.dxbb.R;

public class SingleFragmentActivity extends ActionBarThemeActivity {

    /**
     * Kept after creation so onBackPressed can inspect it; it stays null if setup fails.
     */
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    private void initActionBar() {
        try {

            String fragmentString = getIntent().getStringExtra("fragment");
            // Without a class name there is nothing to show, so the activity finishes at once.
            if (TextUtils.isEmpty(fragmentString)) {
                finish();
                return;
            }

            Bundle bundle = getIntent().getBundleExtra("bundle");

            // The action bar is shown unless the intent sets enable_actionbar to false. A bundle
            // without actionbarTitle gets a title of blank spaces, and with no bundle at all the
            // title is left as it was.
            if (getIntent().getBooleanExtra("enable_actionbar", true)) {
                actionBar.show();
                if (null != bundle) {
                    String str = bundle.getString("actionbarTitle");
                    if (null != str) {
                        actionBar.setTitle(str);
                    } else {
                        actionBar.setTitle("     ");
                    }
                }
            } else {
                actionBar.hide();
            }
            // Class.forName plus newInstance needs a support Fragment class with a public
            // no-argument constructor; otherwise the exception is caught below and the activity
            // finishes. The same bundle becomes the fragment's arguments.
            fragment = (Fragment)Class.forName(fragmentString).newInstance();
            fragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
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

    @Override
    public void onBackPressed() {

        // Default back handling runs unless the fragment is a MissedCallFragment whose
        // consumeBackPress returns true.
        if (!(fragment instanceof MissedCallFragment)
                || !((MissedCallFragment)fragment).consumeBackPress()) {

            super.onBackPressed();
        }
    }
}
