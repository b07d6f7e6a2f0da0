/*
 * A screen where the user picks several firewall log entries and deletes them together. It hosts a
 * FirewallMultiSelectListFragment with a confirm button and a cancel button, and fills the
 * fragment from the logs table through LoadDataTask. On confirm it deletes each selected row,
 * lowers the unread blocked-call counter and returns RESULT_OK so the caller reloads its list.
 * Cancel finishes without setting a result.
 */
package com.daldato.dxbb.firewall;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.baidu.android.task.AsyncTask;
import com.baidu.android.theme.ActionBarThemeActivity;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.model.FirewallLogsModel;

import java.util.ArrayList;
import java.util.List;

public class FirewallLogsMultiDeleteActivity extends ActionBarThemeActivity {

	FirewallMultiSelectListFragment multiSelectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar.setTitle(getResources().getString(R.string.setting_firewall_logs_multi_delete_title));

		multiSelectFragment = new FirewallMultiSelectListFragment.Builder()
				.setRightButton(R.string.setting_firewall_logs_multi_delete_ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<FirewallLogsModel> selectedList = multiSelectFragment.getSelectedItems();
						for (FirewallLogsModel item : selectedList) {
							FirewallProviderManager.deleteLog(getApplicationContext(), item.getRowId());
						}
						
						// The counter drops by the number of rows deleted and is clamped at zero:
						// with 2 unread and 5 selected, 2 - 5 = -3 becomes 0. Every selected row
						// is subtracted, whether or not it was counted as unread.
						int count = Preferences.getFirewallUnreadBlockedCallCount() - selectedList.size();
						if (count < 0) {
							count = 0;
						}
						Preferences.setFirewallUnreadBlockedCallCount(count);
						// FirewallLogsFragment.onActivityResult checks for RESULT_OK before it
						// reloads its list.
						setResult(RESULT_OK);
						finish();
					}
				}).setLeftButton(R.string.setting_firewall_logs_multi_delete_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).build();

		// The fragment replaces the activity's whole content view. Its data arrives later from
		// LoadDataTask.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, multiSelectFragment).commit();

		// Started right after the commit. onPostExecute then hands the rows to the fragment
		// through setData.
		new LoadDataTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onThemeChanged() {
		actionBar.setBackgroundDrawable(themeResources.getDrawable(R.drawable.theme_public_main_action_bar_background));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Each task fills its own list rather than a shared one. The cursor loop matches
		 * FirewallLogsFragment's, but here no catch surrounds the query.
		 */
		private List<FirewallLogsModel> logs = new ArrayList<FirewallLogsModel>();

		@Override
		protected Void doInBackground(Void... v) {
			Cursor cursor = getContentResolver().query(FirewallProvider.LogsTable.CONTENT_URI,
					FirewallLogsModel.FromCursorFactory.getProjection(), null, null, null);
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					cursor.close();
				} else {
					do {
						FirewallLogsModel logModel = FirewallLogsModel.fromCursor(cursor);
						logs.add(logModel);
					} while (cursor.moveToNext());
					cursor.close();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			multiSelectFragment.setData(logs);
		}
	}
}
