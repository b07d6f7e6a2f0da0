/*
 * Shows the status-bar notifications for data updates: success, a pending location update, pending
 * updates of several types, and failure. Each method builds ticker and body text from string
 * resources and an intent to UpdateActivity. It then passes them to NotificationUtils with an id
 * allocated under the same tag. One instance is shared process-wide and holds the application
 * context.
 */
package com.daldato.dxbb.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.notification.NotificationUtils;
import com.daldato.dxbb.fragment.setting.DataUpdateSettingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification.
 */
public class UpdateNotification {
	private static final String TAG = "UpdateNotification";

	private static UpdateNotification instance;
	private Context context;

	private UpdateNotification(Context context) {
		this.context = context;
	}

	public static synchronized UpdateNotification getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the singleton never holds an activity
			// alive.
			instance = new UpdateNotification(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 联网更新电话归属地信息成功
	 */
	public void notifyUpdateSuccess() {
		DXbbLog.logError(TAG, "notifyLocationUpdateSuccess");
		String ticker = context.getString(R.string.data_update_notify_phone_location_finish);
		String main = context.getString(R.string.data_update_notify_detail);

		Intent intent = new Intent(context, UpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// UpdateActivity reads this extra to show the data update settings fragment.
		intent.putExtra(UpdateActivity.EXTRA_FRAGMENT, DataUpdateSettingFragment.class.getName());
		NotificationUtils.showNotificationWithStat(context, true, getNotificationId("data_updated_id"),
				intent, ticker, main, R.drawable.ic_launcher);
	}

	/**
	 * 自动更新有新的位置更新，提示用户
	 */
	public void notifyLocationUpdate() {
		DXbbLog.logError(TAG, "notifyLocationUpdate");
		String ticker = context.getString(R.string.data_update_notify_has_new_update,
				context.getString(R.string.data_update_phone_location));
		String main = context.getString(R.string.data_update_notify_click_to_update);

		Intent intent = new Intent(context, UpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(UpdateActivity.EXTRA_FRAGMENT, DataUpdateSettingFragment.class.getName());
		// Reaches the fragment as an argument, since UpdateActivity passes all intent extras on.
		intent.putExtra("enter_from_notification", true);
		NotificationUtils.showNotificationWithStat(context, true, getNotificationId("data_updated_id"),
				intent, ticker, main, R.drawable.ic_launcher);
	}

	/**
	 * 自动检查有多个更新类型，提示用户更新
	 */
	public void notifyAllUpdate() {
		DXbbLog.logError(TAG, "notifyAllUpdate");
		// An item is listed for each update type whose stored address is non-empty, stranger
		// numbers first, then phone location.
		List<String> updateItems = new ArrayList<String>();
		int updateCount = 0;
		if (!TextUtils.isEmpty(Preferences.getDataUpdatePhoneLabelAddress())) {
			updateItems.add(context.getString(R.string.data_update_stranger_number));
			updateCount++;
		}
		if (!TextUtils.isEmpty(Preferences.getDataUpdatePhoneLocationAddress())) {
			updateCount++;
			updateItems.add(context.getString(R.string.data_update_phone_location));
		}

		StringBuilder sb = new StringBuilder();
		String str = TextUtils.join(context.getString(R.string.comma), updateItems);
		sb.append(context.getString(R.string.data_update_notify_has_new_update, str));
		// Example: with both addresses set, the ticker names both items joined by the comma
		// resource, then a full-width comma and the click-to-update text; with one set it names
		// only that item; with none the list is empty.
		if (updateCount > 1) {
			sb.append("，");
			sb.append(context.getString(R.string.data_update_notify_click_to_update));
		}
		String ticker = sb.toString();
		String main = context.getString(R.string.data_update_notify_click_to_update);

		Intent intent = new Intent(context, UpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(UpdateActivity.EXTRA_FRAGMENT, DataUpdateSettingFragment.class.getName());
		intent.putExtra("enter_from_notification", true);
		NotificationUtils.showNotificationWithStat(context, true, getNotificationId("data_updated_id"),
				intent, ticker, main, R.drawable.ic_launcher);
	}

	public void notifyUpdateFailed() {
		String ticker = context.getString(R.string.data_update_data_update_fail);
		String main = context.getString(R.string.data_update_data_update_fail_msg);

		// This intent carries no EXTRA_FRAGMENT, so UpdateActivity finds an empty name and
		// finishes straight away when opened.
		Intent intent = new Intent(context, UpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationUtils.showNotificationWithStat(context, true, getNotificationId("data_updated_id"),
				intent, ticker, main, R.drawable.ic_launcher);
	}

	/**
	 * Ids come from the notification preference store keyed by tag; every method here uses the tag
	 * "data_updated_id".
	 */
	private int getNotificationId(String tag) {
		return com.daldato.dxbb.common.notification.Preferences.allocateNotificationId(tag);
	}
}
