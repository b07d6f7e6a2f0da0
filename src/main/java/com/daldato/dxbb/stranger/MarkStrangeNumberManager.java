/*
 * Reads and writes the tables behind StrangerNumberProvider: reported numbers, reported labels,
 * the pending queue and the ring-once marked reports. Marking records each number locally at once
 * and updates its firewall remark if it is already in a firewall list. It then hands the list to
 * AsyncMarkedNumberManager, whose service adds queue rows tagged TYPE_MARK, TYPE_BLOCK or
 * TYPE_REPORT. QueueMarkedNumberService later drains those rows through the get...Queue methods,
 * each of which deletes what it has read. Label lists combine labels stored in the label table
 * with the fixed or cached set built as JSON.
 */
package com.daldato.dxbb.stranger;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.NetUtils;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.FirewallManager;
import com.daldato.dxbb.firewall.FirewallProviderManager;
import com.daldato.dxbb.stranger.model.MarkedLabelModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberModel;
import com.daldato.dxbb.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkStrangeNumberManager {

	/**
	 * These codes are stored in the queue table's type column and matched as strings in
	 * queryQueue. QueueMarkedNumberService repeats the same values 0, 1 and 2, so the two sets
	 * must stay equal.
	 */
	public static final int TYPE_MARK = 0;

	public static final int TYPE_BLOCK = 1;

	public static final int TYPE_REPORT = 2;

	public static void markNumbers(Context context, ArrayList<String> numbers,
			String label, boolean isBlackNumber) {

		// Each number gets its own report row and firewall-remark check before anything is queued.
		for (int i = 0; i < numbers.size(); i++) {
			String num = numbers.get(i);

			insertReportNumber(context, num, label);
			syncFirewall(context, num, label);
		}

		// The counters are fed only for non-blocking marks; with three numbers, both calls receive
		// 3.
		if (!isBlackNumber) {
			int size = numbers.size();

			Preferences.addReportNumberCount(size);
			Preferences.setOnceReportNumberCount(size);
		}

		// The same list then goes to the background service, which adds the queue rows.
		AsyncMarkedNumberManager.markNumbers(context, label, numbers,
				isBlackNumber);
	}

	public static void markNumber(Context context, String number, String label) {
		ArrayList<String> numbers = new ArrayList<String>();
		numbers.add(number);

		markNumbers(context, numbers, label, false);
	}

	/**
	 * Unlike markNumber, this removes the report row and inserts the block queue row directly on
	 * this thread, and it passes null instead of the label to syncFirewall.
	 */
	public static void blockNumber(Context context, String number, String label) {
		deleteReportNumber(context, number);
		queueBlockNumber(context, number, label);
		syncFirewall(context, number, null);
	}

	private static void syncFirewall(Context context, String number,
			String label) {
		// Only numbers already in the black or white store get their remark changed.
		if (FirewallManager.isInBlackStore(number)
				|| FirewallManager.isInWhiteStore(number)) {
			FirewallProviderManager.updateRemark(context, number, label);
		}
	}

	public static void syncFirewallRules(Context context,
			List<MarkedStrangeNumberModel> numbers) {
		for (MarkedStrangeNumberModel model : numbers) {
			FirewallProviderManager.addBlack(context, model.getNumber(),
					model.getName());
		}
	}

	/**
	 * Uses the cached JSON array from Preferences when it is non-empty. Otherwise it builds one
	 * from the resource array, with each entry's id equal to its index, so the third label becomes
	 * {"id":2,"name":...}.
	 */
	public static JSONArray buildLabelJson(Resources resources) {
		JSONArray json = new JSONArray();

		try {
			String cachedJson = Preferences.getMarkedLabelCachedJsonArray();

			if (!TextUtils.isEmpty(cachedJson)) {
				json = new JSONArray(cachedJson);
			} else {
				String[] labels = resources
						.getStringArray(R.array.fixed_marked_label_array);

				for (int i = 0; i < labels.length; i++) {
					JSONObject jo = new JSONObject();

					jo.put("id", i);
					jo.put("name", labels[i]);

					json.put(jo);
				}
			}
		} catch (JSONException e) {
			// If the cached text is not valid JSON, the parse throws before json is reassigned, so
			// the empty array is returned.
			DXbbLog.logException(e);
		}

		return json;
	}

	public static List<MarkedLabelModel> getMarkedLabels(Context context,
			JSONArray json) {
		// Labels from the label table come first, newest id first, and the JSON entries are
		// appended after them.
		List<MarkedLabelModel> labels = getReportLabels(context);

		try {
			for (int i = 0; i < json.length(); i++) {

				JSONObject jo = json.getJSONObject(i);

				// The id given is the array index, not the entry's "id" value. With two stored
				// labels and a three-entry array, the result has five labels, the last three with
				// ids 0, 1 and 2.
				MarkedLabelModel label = MarkedLabelModel.create(i,
						jo.getString("name"));

				labels.add(label);
			}
		} catch (JSONException e) {
			// A bad entry stops the loop, but labels added before it are still returned.
			e.printStackTrace();
		}

		return labels;
	}

	public static void startQueueService(Context context) {
		// Without a network nothing is started, and queued rows stay in the table until a later
		// call.
		if (!NetUtils.isNetworkAvailable(context)) {
			return;
		}

		Intent service = new Intent(context, QueueMarkedNumberService.class);
		context.startService(service);
	}

	/**
	 * Stores name as the label, the number, and the current time in milliseconds as date.
	 */
	public static void insertReportNumber(Context context, String number,
			String label) {
		ContentValues values = new ContentValues();

		values.put("name", label);
		values.put("number", number);
		values.put("date", System.currentTimeMillis());

		context.getContentResolver().insert(
				StrangerNumberProvider.ReportNumberTable.CONTENT_URI, values);
	}

	public static void queueMarkNumber(Context context, String number,
			String label) {
		insertQueueNumber(context, number, label, TYPE_MARK);
	}

	public static void queueBlockNumber(Context context, String number,
			String label) {
		insertQueueNumber(context, number, label, TYPE_BLOCK);
	}

	public static void queueReportNumber(Context context, String number,
			String label) {
		insertQueueNumber(context, number, label, TYPE_REPORT);
	}

	/**
	 * Same columns as a report row plus type, which queryQueue later selects on.
	 */
	private static void insertQueueNumber(Context context, String number,
			String label, int type) {
		ContentValues values = new ContentValues();

		values.put("name", label);
		values.put("number", number);
		values.put("date", System.currentTimeMillis());
		values.put("type", type);

		context.getContentResolver().insert(
				StrangerNumberProvider.QueueReportNumberTable.CONTENT_URI,
				values);
	}

	public static void updateReportName(Context context, String number,
			String name) {
		ContentValues values = new ContentValues();

		values.put("name", name);

		// Every report row with this exact number is renamed, not just one.
		String condition = "number = ?";
		String[] args = { number };
		context.getContentResolver().update(
				StrangerNumberProvider.ReportNumberTable.CONTENT_URI, values,
				condition, args);
	}

	public static void insertReportLabel(Context context, String labelName) {
		ContentValues values = new ContentValues();

		values.put("name", labelName);

		context.getContentResolver().insert(
				StrangerNumberProvider.ReportLabelTable.CONTENT_URI, values);
	}

	/**
	 * Removes every report row whose number matches exactly.
	 */
	public static void deleteReportNumber(Context context, String number) {
		String condition = "number = ?";
		String[] selectionArgs = { number };

		context.getContentResolver().delete(
				StrangerNumberProvider.ReportNumberTable.CONTENT_URI,
				condition, selectionArgs);
	}

	public static List<MarkedLabelModel> getReportLabels(final Context context) {
		DbUtils.CursorProvider provider = new DbUtils.CursorProvider() {
			@Override
			public Cursor getCursor() throws SQLException {
				// Columns are read by index below, so _id must stay first and name second.
				String[] projection = new String[] { "_id", "name" };
				String order = "_id desc";

				return context.getContentResolver().query(
						StrangerNumberProvider.ReportLabelTable.CONTENT_URI,
						projection, null, null, order);
			}
		};

		List<MarkedLabelModel> labels = DbUtils
				.query(new DbUtils.DbCallable<List<MarkedLabelModel>>() {
					@Override
					public List<MarkedLabelModel> call(Cursor cursor)
							throws SQLException {
						return readLabels(cursor);
					}

					public List<MarkedLabelModel> readLabels(Cursor cursor)
							throws SQLException {
						// Always a list here, empty when the cursor is null or has no rows.
						List<MarkedLabelModel> labels = new ArrayList<MarkedLabelModel>();

						if (cursor != null) {
							if (cursor.moveToFirst()) {
								do {
									long id = cursor.getLong(0);
									String label = cursor.getString(1);
									DXbbLog.logInfo("dx", "marked label id = "
											+ id + " ,label = " + label);
									MarkedLabelModel model = MarkedLabelModel
											.create(id, label);
									labels.add(model);
								} while (cursor.moveToNext());

								cursor.close();
							} else {
								cursor.close();
							}
						}

						return labels;
					}
				}, provider);

		return labels;
	}

	public static List<MarkedStrangeNumberModel> getMarkQueue(Context context) {
		String[] args = { String.valueOf(TYPE_MARK) };

		return queryQueue(context, args);
	}

	public static List<MarkedStrangeNumberModel> getBlockQueue(Context context) {
		String[] args = { String.valueOf(TYPE_BLOCK) };

		return queryQueue(context, args);
	}

	public static List<MarkedStrangeNumberModel> getReportQueue(Context context) {
		String[] args = { String.valueOf(TYPE_REPORT) };

		return queryQueue(context, args);
	}

	/**
	 * Reads every queue row of the given type, then deletes all rows of that type with the same
	 * selection. Each call therefore consumes those rows, and a second call returns nothing until
	 * new rows are queued.
	 */
	private static List<MarkedStrangeNumberModel> queryQueue(
			final Context context, final String[] selectionArgs) {
		DbUtils.CursorProvider provider = new DbUtils.CursorProvider() {
			@Override
			public Cursor getCursor() throws SQLException {
				String selection = "type = ? ";

				return context.getContentResolver().query(
						StrangerNumberProvider.QueueReportNumberTable.CONTENT_URI,
						MarkedStrangeNumberModel.FromCursorFactory
								.getProjection(), selection, selectionArgs,
						null);
			}
		};

		List<MarkedStrangeNumberModel> numbers = DbUtils
				.query(new DbUtils.DbCallable<List<MarkedStrangeNumberModel>>() {
					@Override
					public List<MarkedStrangeNumberModel> call(Cursor cursor)
							throws SQLException {
						return readNumbers(cursor);
					}

					public List<MarkedStrangeNumberModel> readNumbers(
							Cursor cursor) throws SQLException {
						List<MarkedStrangeNumberModel> numbers = new ArrayList<MarkedStrangeNumberModel>();

						if (cursor != null) {
							if (cursor.moveToFirst()) {
								do {
									MarkedStrangeNumberModel model = MarkedStrangeNumberModel
											.fromCursor(cursor);
									numbers.add(model);
								} while (cursor.moveToNext());

								cursor.close();
							} else {
								cursor.close();
							}
						}

						return numbers;
					}
				}, provider);

		deleteQueue(context, "type = ? ", selectionArgs);

		return numbers;
	}

	private static void deleteQueue(Context context, String selection,
			String[] selectionArgs) {
		context.getContentResolver().delete(
				StrangerNumberProvider.QueueReportNumberTable.CONTENT_URI,
				selection, selectionArgs);
	}

	public static int getReportCount(final Context context) {
		DbUtils.CursorProvider provider = new DbUtils.CursorProvider() {
			@Override
			public Cursor getCursor() throws SQLException {
				// Only one column is fetched because only the row count is used.
				String[] projection = new String[] { "name" };

				return context.getContentResolver().query(
						StrangerNumberProvider.ReportNumberTable.CONTENT_URI,
						projection, null, null, null);
			}
		};

		int count = DbUtils.query(new DbUtils.DbCallable<Integer>() {
			@Override
			public Integer call(Cursor cursor) throws SQLException {
				return readCount(cursor);
			}

			public Integer readCount(Cursor cursor) throws SQLException {
				int count = 0;

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// getCount gives the total number of rows in the report table; a null
						// cursor or an empty table gives 0.
						count = cursor.getCount();
						cursor.close();
					} else {
						cursor.close();
					}
				}

				return count;
			}
		}, provider);

		return count;
	}

	/**
	 * 将号码插入响一次数据表。
	 * 
	 * @param context
	 *            初始上下文
	 * @param number
	 *            需要插入的电话号码
	 */
	public static void insertMarkedReport(Context context, String number) {
		// The label stored is always the fixed ring-once string, the same one
		// AsyncMarkedNumberManager sends when it starts the ring-once request.
		ContentValues values = new ContentValues();

		values.put("number", number);
		values.put("label", context.getResources()
				.getString(R.string.fixed_marked_label_ringonce));

		context.getContentResolver().insert(
				StrangerNumberProvider.MarkedReportTable.CONTENT_URI, values);
	}

	/**
	 * A null selection deletes every row in the marked-report table.
	 */
	public static void clearMarkedReports(Context context) {
		context.getContentResolver().delete(
				StrangerNumberProvider.MarkedReportTable.CONTENT_URI, null,
				null);
	}

}
