/*
 * Defines the timeline database: its name, version 2, three tables and the column-name constants
 * that TimeLineDBManager uses. SQLiteOpenHelper calls onCreate for a new database, which builds
 * all three tables. It calls onUpgrade for an older one, and databases below version 2 gain only
 * the call table.
 */
package com.baidu.diting.timeline.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class TimeLineSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "timeline_db";
	
	private static final int DB_VERSION = 2;

	public TimeLineSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		/* 创建表，推荐、不喜欢 */
		StringBuilder recommendBuilder = new StringBuilder();
		// The column names written into these statements must stay equal to the constants in the
		// nested table classes, because the manager reads and writes through those constants.
		StringBuilder removeNumbersBuilder = new StringBuilder();
		/* 推荐表 */
		recommendBuilder.append("CREATE TABLE ").append(RecommendTable.TABLE_NAME)
				.append(" (")
				.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("name VARCHAR(255) DEFAULT '', ")
				.append("number VARCHAR(255) DEFAULT '', ")
				.append("avatar VARCHAR(255) DEFAULT '', ")
				.append("type INTEGER DEFAULT 1, ")
				.append("server_id INTEGER  DEFAULT 0, ")
				.append("data_type INTEGER DEFAULT 0").append(");");
		/* 不喜欢的电话号码 */
		removeNumbersBuilder.append("CREATE TABLE ")
				.append(UnLikeTable.TABLE_NAME).append(" (")
				.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("number VARCHAR(255) UNIQUE DEFAULT ''").append(");");
		db.execSQL(recommendBuilder.toString());
		db.execSQL(removeNumbersBuilder.toString());
		
		createCallLogTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases below version 2 already have the recommend and remove_numbers tables, so only
		// the call table is added here.
		if (oldVersion < 2) {
			createCallLogTable(db);
		}
	}
	
	private void createCallLogTable(SQLiteDatabase db) {
		StringBuilder callBuilder = new StringBuilder();
		// IF NOT EXISTS lets both onCreate and onUpgrade call this without failing when the table
		// is already present. The UNIQUE call_date is what addCall's replace-on-conflict relies
		// on.
		callBuilder.append("CREATE TABLE IF NOT EXISTS ").append(CallLogTable.TABLE_NAME)
		.append(" (")
		.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
		.append("call_date INTEGER UNIQUE DEFAULT 0, ")
		.append("phone_number VARCHAR(255) DEFAULT ''").append(");");
		
		db.execSQL(callBuilder.toString());
	}

	public static final class RecommendTable implements BaseColumns {

		public static final String TABLE_NAME = "recommend";

		/**
		 * 名称
		 */
		public static final String NAME = "name";

		/**
		 * 电话号码
		 */
		public static final String NUMBER = "number";

		/**
		 * 头像
		 */
		public static final String AVATAR = "avatar";

		public static final String TYPE = "type";

		public static final String SERVER_ID = "server_id";

		public static final String DATA_TYPE = "data_type";

	}

	public static final class UnLikeTable implements BaseColumns {

		public static final String TABLE_NAME = "remove_numbers";

		/**
		 * 电话号码
		 */
		public static final String NUMBER = "number";

	}

	public static final class CallLogTable implements BaseColumns {
		public static final String TABLE_NAME = "call_log";

		public static final String CALL_DATE = "call_date";

		public static final String PHONE_NUMBER = "phone_number";
	}
}
