/*
 * Shows the stored firewall block logs in an expandable list and lets the user delete them one at
 * a time, several at a time or all at once. LoadListTask reads FirewallProvider's logs table into
 * the shared logs field and hands that list to the adapter. reloadLogs runs again whenever the
 * content observer sees the table change, and when the multi-delete screen returns RESULT_OK. Row
 * actions arrive as events on the firewall bus, and EventHandler is subscribed to that bus only
 * between onResume and onPause. onActivityCreated creates the adapter, list and observer that
 * every later step uses.
 */
package com.daldato.dxbb.firewall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.task.AsyncTask;
import com.baidu.diting.commons.BaseFragment;
import com.daldato.common.widget.DXExpandableListView;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.firewall.event.AddContactEvent;
import com.daldato.dxbb.firewall.event.CallNumberEvent;
import com.daldato.dxbb.firewall.event.DeleteLogEvent;
import com.daldato.dxbb.firewall.event.SendMessageEvent;
import com.daldato.dxbb.firewall.model.FirewallLogsModel;
import com.daldato.dxbb.utils.ContactUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FirewallLogsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Every reload reuses this one instance. LoadListTask clears and refills it and then passes it
	 * to the adapter, so the adapter and the task share the same list.
	 */
	private List<FirewallLogsModel> logs = new ArrayList<FirewallLogsModel>();

	private FirewallLogsAdapter adapter;

	private DXExpandableListView listView;

	/**
	 * Created and registered in onActivityCreated and unregistered in onDestroy. It watches the
	 * logs table URI and its descendants, because notifyForDescendants is true.
	 */
	private FirewallLogsObserver logsObserver;

	private EventHandler eventHandler = new EventHandler();

	/**
	 * onActivityResult matches this request code to recognise the return from
	 * FirewallLogsMultiDeleteActivity.
	 */
	private static final int multiDeleteRequestCode = 1;

	@Override
	public void onResume() {
		super.onResume();
		// The handler is registered only while the fragment is resumed, so row events posted while
		// it is paused are not handled here.
		EventBusFactory.firewallBus.register(eventHandler);
	}

	@Override
	public void onPause() {
		EventBusFactory.firewallBus.unregister(eventHandler);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onActivityCreated. Without it, the ContentResolver
		// would keep the observer registered after the fragment is destroyed.
		getActivity().getContentResolver().unregisterContentObserver(logsObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.firewall_logs, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bindHeaderButtons();

		listView = (DXExpandableListView) getActivity().findViewById(R.id.logs_list);
		adapter = new FirewallLogsAdapter();
		listView.setAdapter(adapter);

		View emptyView = getActivity().findViewById(R.id.empty_view);
		// When the adapter has no rows, the list shows empty_view instead.
		listView.setEmptyView(emptyView);

		// The observer's handler is bound to the main looper, so onChange is delivered on the UI
		// thread.
		logsObserver = new FirewallLogsObserver(new Handler(getActivity()
				.getMainLooper()));
		getActivity().getContentResolver().registerContentObserver(FirewallProvider.LogsTable.CONTENT_URI, true,
				logsObserver);

		// This is the initial load. Later loads come from the observer when the table changes and
		// from onActivityResult.
		reloadLogs();
	}

	private void bindHeaderButtons() {
		TextView textView = (TextView) getActivity().findViewById(R.id.left_button_text);
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.black_white_list_icon_batch_delete_selector, 0, 0,
				0);
		textView.setText(R.string.setting_firewall_logs_multi_delete);
		getActivity().findViewById(R.id.left_button).setOnClickListener(this);

		textView = (TextView) getActivity().findViewById(R.id.right_button_text);
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.black_white_list_icon_delete_all_selector, 0, 0, 0);
		textView.setText(R.string.setting_firewall_logs_delete_all);
		getActivity().findViewById(R.id.right_button).setOnClickListener(this);

		getActivity().findViewById(R.id.add_black_list).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_button:
			startActivityForResult(new Intent(getActivity(), FirewallLogsMultiDeleteActivity.class),
					multiDeleteRequestCode);
			break;
		case R.id.right_button:
			showDeleteAllDialog();
			break;
		// The host activity must be a FirewallSettingActivity; any other host makes this cast
		// throw ClassCastException.
		case R.id.add_black_list:
			((FirewallSettingActivity) getActivity()).initActionBar();
			break;
		}
	}

	private void showDeleteAllDialog() {
		new DialerAlertDialog.Builder(getActivity()).setTitle(R.string.setting_firewall_logs_delete_all_title)
				.setMessage(R.string.setting_firewall_logs_delete_all_message).setPositiveButton(
				R.string.setting_firewall_logs_delete_all_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The unread blocked-call counter is reset to zero together with the wipe.
						// A delete with a null selection removes every row, and the observer then
						// reloads the now empty list.
						Preferences.setFirewallUnreadBlockedCallCount(0);
						getActivity().getContentResolver()
								.delete(FirewallProvider.LogsTable.CONTENT_URI, null, null);
					}
				}).setNegativeButton(R.string.setting_firewall_logs_delete_all_cancel, null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed multi-delete reloads here. Cancel finishes that activity without
		// calling setResult, so the result code is not RESULT_OK.
		if (requestCode == multiDeleteRequestCode && resultCode == Activity.RESULT_OK) {
			reloadLogs();
		}
	}

	private void reloadLogs() {
		new LoadListTask().execute();
	}

	class FirewallLogsObserver extends ContentObserver {
		public FirewallLogsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// The reload is posted through runOnUiThread, so the task is always started from the
			// UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadLogs();
				}
			});
		}
	}

	private class LoadListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... contacts) {
			try {
				Cursor cursor = getActivity().getContentResolver()
						.query(FirewallProvider.LogsTable.CONTENT_URI,
								FirewallLogsModel.FromCursorFactory.getProjection(), null, null, null);

				// The shared list is emptied before the cursor is read, so rows from an earlier
				// load never mix with new ones. A null or empty cursor leaves the list empty.
				logs.clear();
				if (cursor != null) {
					// If moveToFirst returns false there are no rows. The cursor is closed on both
					// branches.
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
			} catch (Exception e) {
				// Any failure, including getActivity() returning null after the fragment detaches,
				// is only printed. In that case logs keeps whatever rows were read before the
				// failure.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may have been detached while the query ran. Without an activity, the
			// adapter update and the button lookup are both skipped.
			if (FirewallLogsFragment.this.getActivity() != null) {
				adapter.setLogs(logs);

				if (FirewallLogsFragment.this.getActivity() != null) {
					// The bottom delete buttons are made INVISIBLE, which keeps their space, when
					// there are no logs. Multi-delete and delete-all are therefore offered only
					// while rows exist.
					FirewallLogsFragment.this.getActivity().findViewById(R.id.setting_bottom_buttons)
							.setVisibility(logs.isEmpty() ? View.INVISIBLE : View.VISIBLE);
				}
			}
		}
	}

	public class EventHandler {
		@Subscribe
		public void delete(DeleteLogEvent event) {
			// Any expanded row is collapsed first. The delete then changes the logs table, which
			// fires the observer and reloads the list.
			listView.collapse();
			FirewallProviderManager.deleteLog(getActivity(), event.getRowId());
		}

		@Subscribe
		public void call(CallNumberEvent event) {
			ContactUtils.call(getActivity(), event.getNumber());
		}

		@Subscribe
		public void sendMessage(SendMessageEvent event) {
			ContactUtils.sendSms(getActivity(), event.getMessage());
		}

		@Subscribe
		public void addContact(AddContactEvent event) {
			ContactUtils.showNumberInfo(getActivity(), event.getNumber());
		}
	}
}
