/*
 * Holds one city record of five strings, built either from the current row of a database Cursor or
 * from a positional JSON array. The static City methods hand off to the nested factory, and the
 * package-private constructor keeps construction to these paths and the package.
 */
package com.baidu.diting.yellowpage.entity;

import android.database.Cursor;

import org.json.JSONArray;

public class City {
	
	public static class FromCursorFactory {
		
		/**
		 * Columns read by fromCursor. getColumnIndex returns -1 for a column that is absent, so
		 * every name here must be in the cursor's projection.
		 */
		private final static String[] columnNames = {"city_id", "city_name", "city_quanpin",
			"city_parent_id", "city_showname"};
		
		/**
		 * Returns a fresh copy, so a caller can change the returned array without touching the
		 * shared list.
		 */
		public static String[] getColumnNames() {
			String[] columns = new String[columnNames.length];
			System.arraycopy(columnNames, 0, columns, 0, columnNames.length);
			return columns;
		}
		
		/**
		 * Reads whatever row the cursor is positioned on, so the caller must move it to a valid
		 * row first. The cursor is neither moved nor closed here.
		 */
		public static City fromCursor(Cursor cursor) {
			City city = new City();
			city.cityId = cursor.getString(cursor.getColumnIndex("city_id"));
			city.cityName = cursor.getString(cursor.getColumnIndex("city_name"));
			city.cityQuanpin = cursor.getString(cursor.getColumnIndex("city_quanpin"));
			city.cityParentId = cursor.getString(cursor.getColumnIndex("city_parent_id"));
			city.cityShowName = cursor.getString(cursor.getColumnIndex("city_showname"));
			return city;
		}
		
		/**
		 * Maps by position: 0 is the id, 1 the name, 2 the quanpin, 3 the parent id and 4 the show
		 * name. optString returns a default instead of throwing, so a short array yields a City
		 * with its trailing fields unset rather than an error.
		 */
		public static City fromJsonArray(JSONArray array) {
			City city = new City();
			city.cityId = array.optString(0);
			city.cityName = array.optString(1);
			city.cityQuanpin = array.optString(2);
			city.cityParentId = array.optString(3);
			city.cityShowName = array.optString(4);
			return city;
		}
		
	}
	
	
	private String cityId;
	private String cityName;
	private String cityQuanpin;
	private String cityParentId;
	private String cityShowName;
	
	public static City fromCursor(Cursor cursor) {
		return City.FromCursorFactory.fromCursor(cursor);
	}
	
	public static City fromJsonArray(JSONArray array) {
		return City.FromCursorFactory.fromJsonArray(array);
	}
	
	City() {
		
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	
	public String getQuanpin() {
		return cityQuanpin;
	}

	public String getParentId() {
		return cityParentId;
	}

	public String getShowName() {
		return cityShowName;
	}

	@Override
	public String toString() {
		return "City : id = " + cityId + " name = " + cityName + " quanpin = " + cityQuanpin +
				" parent id = " + cityParentId + " show name = " + cityShowName;
	}
	
}
