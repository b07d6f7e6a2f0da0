/*
 * Lets the user pick numbers from recent incoming calls and adds each picked number to the
 * firewall blacklist or whitelist, using its marked label as the name. A flag read from the
 * launching intent chooses the target list. The same flag filters the numbers on offer, so numbers
 * already in the opposite list are left out. The multi-select list fragment is built with confirm
 * and cancel buttons and is shown at once. A background task then loads the call log and hands the
 * filtered entries to that fragment.
 */
package com.daldato.dxbb.firewall;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.baidu.android.task.AsyncTask;
import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.diting.calllog.CallLogManager;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.model.FirewallLogsModel;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;

import java.util.ArrayList;
import java.util.List;

public class FirewallSelectFromContactsActivity extends ActionBarThemeActivity {

    /**
     * This is the intent extra key. When the caller omits it, the activity works on the blacklist,
     * because the default in onCreate is true.
     */
    public static final String EXTRA_IS_BLACK = "is_black";

    FirewallMultiSelectListFragment listFragment;

    /**
     * When true, confirmed numbers go to the blacklist and whitelisted numbers are hidden. When
     * false, they go to the whitelist and blacklisted numbers are hidden.
     */
    boolean isBlack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init action bar
        actionBar.setTitle(getResources().getString(
                R.string.setting_firewall_bw_list_select_from_contacts_title));

        Intent intent = getIntent();
        isBlack = intent.getBooleanExtra(EXTRA_IS_BLACK, true);

        // init list fragment
        listFragment = new FirewallMultiSelectListFragment.Builder()
                .setLeftButton(R.string.setting_firewall_bw_list_select_from_contacts_ok,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each selected number's label comes from the marked-stranger
                                // store and is stored as the entry's name. The two branches differ
                                // only in which list the number is added to.
                                List<FirewallLogsModel> items = listFragment.getSelectedItems();
                                if (isBlack) {
                                    for (FirewallLogsModel item : items) {
                                        String number = item.getNumber();
                                        String name = MarkedStrangeNumberDataStore
                                                .getLabelFor(number);
                                        FirewallProviderManager.addBlack(getApplicationContext(),
                                                number, name);
                                    }
                                } else {
                                    for (FirewallLogsModel item : items) {
                                        String number = item.getNumber();
                                        String name = MarkedStrangeNumberDataStore
                                                .getLabelFor(number);
                                        FirewallProviderManager.addWhite(getApplicationContext(),
                                                number, name);
                                    }
                                }
                                // Confirming returns RESULT_OK to the caller. Cancelling only
                                // calls finish, so the caller gets Android's default
                                // RESULT_CANCELED.
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                .setRightButton(R.string.setting_firewall_bw_list_select_from_contacts_cancel,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).build();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // No content view is set, so the fragment fills the activity's content area.
        transaction.replace(android.R.id.content, listFragment);
        transaction.commit();

        // The list stays empty until the background load finishes and onPostExecute hands it the
        // data.
        new LoadDataTask().execute();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads and filters the call log off the main thread. The logs list is filled only in
     * doInBackground and is passed to the fragment on the main thread afterwards.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        private List<FirewallLogsModel> logs = new ArrayList<FirewallLogsModel>();

        @Override
        protected Void doInBackground(Void... params) {
            loadCallLogs(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showLoadedLogs(result);
        }

        protected Void loadCallLogs(Void... params) {
            // This asks the call log manager for incoming calls only. The true argument is passed
            // through as is.
            List<CallLogModel> callLogs = CallLogManager.INSTANCE.getCallLogs(
                    CallLog.Calls.INCOMING_TYPE, true);

            if (callLogs != null) {
                for (CallLogModel model : callLogs) {
                    // This cast requires every entry returned here to be a MergedCallLogModel. Any
                    // other type would throw ClassCastException.
                    MergedCallLogModel cm = (MergedCallLogModel) model;
                    // For example, with isBlack true, a number already in the white store is
                    // skipped. That way it is not offered for blacklisting. The else branch does
                    // the reverse for the whitelist.
                    if (isBlack) {
                        if (!FirewallManager.isInWhiteStore(cm.getNumber())) {
                            FirewallLogsModel log = new FirewallLogsModel(cm.getId(),
                                    cm.getNumber(), cm.getDate());
                            logs.add(log);
                        }
                    } else {
                        if (!FirewallManager.isInBlackStore(cm.getNumber())) {
                            FirewallLogsModel log = new FirewallLogsModel(cm.getId(),
                                    cm.getNumber(), cm.getDate());
                            logs.add(log);
                        }
                    }
                }
            }

            return null;
        }

        protected void showLoadedLogs(Void result) {
            // This runs on the main thread, so the fragment receives the whole filtered list in
            // one call.
            listFragment.setData(logs);
        }
    }

}
