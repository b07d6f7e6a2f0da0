/*
 * Hosts a single FNWebFragment over the whole content area and titles the action bar from the
 * launching intent's "bundle" extra. The back key is routed into that fragment. onCreate does all
 * setup through initActionBar. The SMS notify handler created there is registered in onResume and
 * unregistered in onStop. Any exception during setup prints its trace and finishes the activity; a
 * missing bundle extra is one such case, since reading the title from it then throws.
 */
package com.daldato.dxbb.findnumber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.baidu.android.debug.DebugLog;
import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.diting.yellowpage.FNWebFragment;
import com.baidu.diting.yellowpage.events.SMSNotifyEventHandler;
import com.daldato.dxbb.R;

public class FNDetailFragmentActivity extends ActionBarThemeActivity {


    private FNWebFragment fragment;
    private SMSNotifyEventHandler smsNotifyHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    private void initActionBar() {
        try{
            smsNotifyHandler = SMSNotifyEventHandler.create(getBaseContext());
            Bundle bundle = getIntent().getBundleExtra("bundle");
            String title = bundle.getString("INTENT_EXTRA_CATEGORY_TITLE");

            if (TextUtils.isEmpty(title)) {
                // An empty or missing title is replaced by a run of spaces, so the action bar
                // shows blank text.
                actionBar.setTitle("     ");
            }else{
                actionBar.setTitle(title);
            }

            fragment = new FNWebFragment();
            // The whole launch bundle becomes the fragment's arguments, so the fragment reads the
            // same extras as this activity.
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .commit();
        }catch(Exception e){
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug("onResume");
        smsNotifyHandler.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug("onStop");
        smsNotifyHandler.unregister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets false as its last argument, while FNFragmentActivity passes true. Its
        // return value is passed straight back, so the fragment decides whether the press is
        // consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && fragment != null) {
            return fragment.handleBackKey(keyCode, event, false);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onThemeChanged() {
        actionBar.setBackgroundDrawable(themeResources
                .getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
