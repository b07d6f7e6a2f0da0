/*
 * Stores timeline data in a local SQLite database: recommended contacts, numbers the user has
 * removed, and a snapshot of call-log entries used to spot calls that later disappear. One shared
 * instance comes from getInstance, and init must run once to open the database. Every data method
 * first waits on a latch that init releases, so calls made earlier block until then. close writes
 * the cached call logs into the call table, and getCalls later returns and removes the entries the
 * call log store no longer holds.
 */
package com.baidu.diting.timeline.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.phonedata.PhoneDataManager;
import com.baidu.diting.timeline.db.TimeLineSQLiteOpenHelper.CallLogTable;
import com.baidu.diting.timeline.db.TimeLineSQLiteOpenHelper.RecommendTable;
import com.baidu.diting.timeline.db.TimeLineSQLiteOpenHelper.UnLikeTable;
import com.baidu.diting.timeline.db.bean.Call;
import com.baidu.diting.timeline.db.bean.RecommendInfo;
import com.baidu.diting.timeline.interfaces.ITimeLineDBManager;
import com.daldato.dxbb.model.CallLogModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TimeLineDBManager implements ITimeLineDBManager {

	private static final String TAG = "TimeLineDBManager";

	/**
	 * The single shared instance; it is created on first use by getInstance and never replaced.
	 */
	private static TimeLineDBManager instance;

	private SQLiteDatabase database;

	private TimeLineSQLiteOpenHelper dbHelper;
	
	private PhoneDataManager phoneDataManager;

	/**
	 * Starts at one and drops to zero when init finishes, which releases every thread blocked in
	 * await. It never resets, so a later init call releases nothing new and blocks nothing.
	 */
	private CountDownLatch dbReady = new CountDownLatch(1);

	private TimeLineDBManager() {
	}

	/**
	 * Creates the instance lazily. The second null check inside the class lock stops two threads
	 * that both saw null from each creating an instance.
	 */
	public static ITimeLineDBManager getInstance() {
		if (instance == null) {
			synchronized (TimeLineDBManager.class) {
				if (instance == null) {
					instance = new TimeLineDBManager();
				}
			}
		}
		return instance;
	}

	@Override
	public void addRecommend(RecommendInfo recommendInfo) {
		try {
			dbReady.await();
			ContentValues values = new ContentValues();
			values.put(RecommendTable.AVATAR, recommendInfo.getAvatar());
			values.put(RecommendTable.NAME, recommendInfo.getName());
			values.put(RecommendTable.NUMBER, recommendInfo.getNumber());
			values.put(RecommendTable.SERVER_ID, recommendInfo.getServerId());
			values.put(RecommendTable.TYPE, recommendInfo.getType());
			values.put(RecommendTable.DATA_TYPE, recommendInfo.getDataType());
			// Rows are appended without a duplicate check, so adding the same recommendation twice
			// stores two rows.
			database.insert(RecommendTable.TABLE_NAME, null, values);
		} catch (Exception e) {
		}
	}

	@Override
	public void clearAll() {
		try {
			dbReady.await();
			// Removes every recommend row; the removed-number table and the call table are left
			// untouched.
			database.delete(RecommendTable.TABLE_NAME, null, null);
		} catch (Exception e) {
		}
	}

	@Override
	public List<RecommendInfo> getRecommends() {
		Cursor cursor = null;
		List<RecommendInfo> recommendInfos = new ArrayList<RecommendInfo>();
		try {
			dbReady.await();
			// Ordering by _id ascending returns rows in the order they were inserted.
			cursor = database.query(RecommendTable.TABLE_NAME, null, null,
					null, null, null, "_id ASC");
			if (cursor != null) {
				final int nameIdx = cursor
						.getColumnIndex(RecommendTable.NAME);
				final int numberIdx = cursor
						.getColumnIndex(RecommendTable.NUMBER);
				final int avatarIdx = cursor
						.getColumnIndex(RecommendTable.AVATAR);
				final int typeIdx = cursor.getColumnIndex(RecommendTable.TYPE);
				final int serverIdIdx = cursor
						.getColumnIndex(RecommendTable.SERVER_ID);
				final int dataTypeIdx = cursor
						.getColumnIndex(RecommendTable.DATA_TYPE);
				// Column indexes are looked up once before the loop, so each row only reads by
				// index.
				while (cursor.moveToNext()) {
					RecommendInfo info = new RecommendInfo();
					info.setName(cursor.getString(nameIdx));
					info.setNumber(cursor.getString(numberIdx));
					info.setAvatar(cursor.getString(avatarIdx));
					info.setType(cursor.getInt(typeIdx));
					info.setServerId(cursor.getInt(serverIdIdx));
					info.setDataType(cursor.getInt(dataTypeIdx));
					recommendInfos.add(info);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recommendInfos;
	}

	@Override
	public synchronized void addContactNumber(String number) {
		try {
			dbReady.await();
			ContentValues values = new ContentValues();
			values.put(UnLikeTable.NUMBER, number);
			// The number column is UNIQUE, so inserting a number that is already present makes
			// insert fail and return -1 instead of adding a second row.
			database.insert(UnLikeTable.TABLE_NAME, null, values);
		} catch (Exception e) {
			DXbbLog.logWarn(TAG, e.getStackTrace().toString());
		}

	}

	@Override
	public void deleteNumber(String number) {
		try {
			dbReady.await();
			// Deletes from the recommend table. PHONE_NUMBERS_EQUAL is Android's SQLite function
			// that compares values as phone numbers, so differently formatted forms of one number
			// can still match.
			database.delete(RecommendTable.TABLE_NAME, "PHONE_NUMBERS_EQUAL("
					+ RecommendTable.NUMBER + ", ?)", new String[] { number });
		} catch (Exception e) {
		}
	}

	@Override
	public void deleteRecommend(String number) {
		try {
			dbReady.await();
			// Deletes from the removed-number table (remove_numbers), using the same phone-number
			// comparison.
			database.delete(UnLikeTable.TABLE_NAME, "PHONE_NUMBERS_EQUAL("
					+ UnLikeTable.NUMBER + ", ?)", new String[] { number });
		} catch (Exception e) {
		}
	}

	@Override
	public List<String> getNumbers() {
		Cursor cursor = null;
		List<String> numbers = new ArrayList<String>();
		try {
			dbReady.await();
			cursor = database.query(UnLikeTable.TABLE_NAME, null, null, null,
					null, null, "_id ASC");
			if (cursor != null) {
				final int numberIdx = cursor
						.getColumnIndex(UnLikeTable.NUMBER);
				while (cursor.moveToNext()) {
					numbers.add(cursor.getString(numberIdx));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numbers;
	}

	@Override
	public void addCall(Call call) {
		try {
			dbReady.await();
			ContentValues values = new ContentValues();
			values.put(CallLogTable.CALL_DATE, call.getCallDate());
			values.put(CallLogTable.PHONE_NUMBER, call.getPhoneNumber());
			// call_date is UNIQUE, so CONFLICT_REPLACE swaps out an existing row with the same
			// timestamp; adding (A, 500) then (B, 500) leaves only (B, 500).
			database.insertWithOnConflict(CallLogTable.TABLE_NAME, null,
			        values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		}
	}

	@Override
	public void deleteCall(Call call) {
		try {
			dbReady.await();
			// Matches on call date alone; because the column is UNIQUE, this removes at most one
			// row.
			database.delete(CallLogTable.TABLE_NAME, CallLogTable.CALL_DATE
					+ "=?",
					new String[] { String.valueOf(call.getCallDate()) });
		} catch (Exception e) {
		}
	}

	@Override
	public List<Call> getCalls() {
		Cursor cursor = null;
		List<Call> calls = new ArrayList<Call>();
		try {
			dbReady.await();
			String[] projection = new String[] { CallLogTable.PHONE_NUMBER,
					CallLogTable.CALL_DATE };
			cursor = database.query(CallLogTable.TABLE_NAME, projection, null,
					null, null, null, null);

			// Index 0 is the phone number and index 1 is the date, following the order of the
			// projection array.
			while (cursor.moveToNext()) {
				String phoneNumber = cursor.getString(0);
				long date = cursor.getLong(1);
				Call call = Call.create(phoneNumber, date);

				// A stored call is returned only when the call log store no longer has that number
				// at that date. It is deleted right away, so each missing call is reported by one
				// getCalls call only.
				if (!phoneDataManager.getCallLogStore().hasCallLog(phoneNumber, date)) {
					deleteCall(call);
					calls.add(call);
				}

			}
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return calls;
	}

	@Override
	public void close() {
		try {
			dbReady.await();
			// Does not close the database. It copies every cached call log into the call table
			// through addCall, and each addCall waits on the latch again.
			List<CallLogModel> cachedCallLogs = phoneDataManager.getCallLogStore().getCallLogs();
			for (int idx = 0; idx < cachedCallLogs.size(); idx++) {
				CallLogModel callLogModel = cachedCallLogs.get(idx);
				addCall(Call.create(callLogModel.getNumber(),
						callLogModel.getDate()));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		}
	}

	@Override
	public synchronized void init(Context context) {
		// Kept so that getCalls and close can reach its call log store.
		phoneDataManager = PhoneDataManager.INSTANCE;
		// The application context is passed so the helper does not keep the caller's possibly
		// shorter-lived context.
		dbHelper = new TimeLineSQLiteOpenHelper(context.getApplicationContext());
		int retry = 0;
		// Tries up to five times to get a writable database. If all attempts fail, the latch is
		// still released, so waiting methods go on and their own catch blocks take the resulting
		// exceptions.
		while (retry < 5) {
			try {
				database = dbHelper.getWritableDatabase();
				break;
			} catch (Exception e) {
				retry++;
			}
		}
		dbReady.countDown();
	}

}
