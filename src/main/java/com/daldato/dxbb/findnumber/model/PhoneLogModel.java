/*
 * Pairs a row id with a URL string, built either from a database cursor or directly from a URL,
 * with the column names and the parsing held in the nested factory.
 */
package com.daldato.dxbb.findnumber.model;

import android.database.Cursor;

public class PhoneLogModel {
	private long id;
	private String url;

	@Override
	public String toString() {
		return "PhoneLogModel [id=" + id + ", url=" + url + "]";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static PhoneLogModel fromCursor(Cursor cursor) {
		return FromCursorFactory.fromCursor(cursor);
	}

	public static PhoneLogModel fromUrl(String url) {
		return FromCursorFactory.fromUrl(url);
	}

	public static class FromCursorFactory {
		/**
		 * The order matters: index 0 is read as the id and index 1 as the URL.
		 */
		private static final String[] COLUMNS = { "_id", "phone_log" };

		/**
		 * Returns a copy, so callers cannot modify the shared column array used for parsing.
		 */
		public static String[] getColumns() {
			String[] ret = new String[COLUMNS.length];
			System.arraycopy(COLUMNS, 0, ret, 0, ret.length);
			return ret;
		}

		/**
		 * The cursor must contain both columns. getColumnIndex returns -1 for an absent column,
		 * which makes the getLong or getString call fail.
		 */
		public static PhoneLogModel fromCursor(Cursor cursor) {
			PhoneLogModel ret = new PhoneLogModel();
			ret.id = cursor.getLong(cursor.getColumnIndex(COLUMNS[0]));
			ret.url = cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
			return ret;
		}

		public static PhoneLogModel fromUrl(String url) {
			PhoneLogModel ret = new PhoneLogModel();
			// Uses -1 in place of a row id read from a cursor.
			ret.id = -1;
			ret.url = url;
			return ret;
		}
	}
}
