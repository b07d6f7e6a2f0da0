/*
 * Keeps a local SQLite table of cities and answers lookups against it. It also maps the device's
 * SIM operator code to a SimOperator value. One shared instance, built from the application
 * context, owns a CityDBHelper. importCities fills the table once from a JSON asset. After that,
 * the find and search methods query it by name or quanpin prefix, by substring, or by city_id.
 * Lookups return null or an empty list until the import has run.
 */
package com.baidu.diting.yellowpage.commons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.common.utils.FileUtils;
import com.baidu.diting.yellowpage.entity.City;
import com.daldato.dxbb.findnumber.model.LocationInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class FNCityManager {
    /**
     * Asset read by importCities. Each element of its top-level array is itself an array, which
     * City.fromJsonArray turns into a City.
     */
    private static final String PROVINCE_CITY_FILE_NAME = "province_city_quanpin.js";

    private static FNCityManager instance;
    private CityDBHelper dbHelper;

    private FNCityManager(Context context) {
        dbHelper = new CityDBHelper(context);
    }

    /**
     * Creates the instance on the first call. Later calls ignore their context argument and return
     * the same object, which holds the application context rather than the caller's.
     */
    public static FNCityManager getInstance(Context context ) {
        if (instance == null) {
        	instance = new FNCityManager(context.getApplicationContext());
        }
        return instance;
    }
    
    private static final String CHINA_MOBILE_MCC_A = "46000";
    private static final String CHINA_MOBILE_MCC_B = "46002";
    private static final String CHINA_MOBILE_MCC_C = "46007";

    private static final String CHINA_UNICOM_MCC_A = "46001";
    private static final String CHINA_UNICOM_MCC_B = "46006";

    private static final String CHINA_TELECOM_MCC_A = "46003";
    private static final String CHINA_TELECOM_MCC_B = "46005";

    public enum SimOperator{
        CHINA_MOBILE,
        CHINA_TELECOM,
        CHINA_UNICOM,
        UNKNOWN
        
    }

    /**
     * Lookup from the operator string reported by TelephonyManager to SimOperator. Several codes
     * map to the same operator value.
     */
    private static final HashMap<String, SimOperator> simOperatorMap = new HashMap<String, SimOperator>();

    static {
        simOperatorMap.put(CHINA_MOBILE_MCC_A, SimOperator.CHINA_MOBILE);
        simOperatorMap.put(CHINA_MOBILE_MCC_B, SimOperator.CHINA_MOBILE);
        simOperatorMap.put(CHINA_MOBILE_MCC_C, SimOperator.CHINA_MOBILE);
        simOperatorMap.put(CHINA_UNICOM_MCC_A, SimOperator.CHINA_UNICOM);
        simOperatorMap.put(CHINA_UNICOM_MCC_B, SimOperator.CHINA_UNICOM);
        simOperatorMap.put(CHINA_TELECOM_MCC_A, SimOperator.CHINA_TELECOM);
        simOperatorMap.put(CHINA_TELECOM_MCC_B, SimOperator.CHINA_TELECOM);
    }
    
    /**
     * Uses the passed context, not the stored helper. Any code not in the map gives UNKNOWN.
     */
    public SimOperator getSimOperator2(Context context){
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = manager.getSimOperator();
        if(simOperatorMap.containsKey(simOperator)){
            return simOperatorMap.get(simOperator);
        } else {
            return SimOperator.UNKNOWN;
        }
    }


    /**
     * Opens the china_city database at version 1, and onCreate builds t_city the first time it is
     * opened. onUpgrade is empty, so raising DATABASE_VERSION would leave the existing table and
     * its rows unchanged.
     */
    private class CityDBHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME= "china_city";
        public static final String TABLE_NAME = "t_city";

        public static final int DATABASE_VERSION = 1;

        public CityDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _ID is an autoincrement key separate from city_id. No unique constraint is declared,
            // so duplicate city_id values are accepted.
            final String createSql = "create table " + TABLE_NAME + " ("
                + CityColumns._ID + " integer primary key autoincrement, "
                + CityColumns.CITY_ID + " TEXT ,"
                + CityColumns.CITY_NAME + " TEXT ,"
                + CityColumns.CITY_QUANPIN + " TEXT ,"
                + CityColumns.CITY_PARENT_ID + " TEXT ,"
                + CityColumns.CITY_SHOWNAME + " TEXT"
                + ");";
            db.execSQL(createSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Column names shared by the table definition, insertCities and every query, so a rename here
     * changes all of them together.
     */
    public interface CityColumns extends BaseColumns{
        final static String CITY_ID = "city_id";
        final static String CITY_NAME = "city_name";
        final static String CITY_QUANPIN = "city_quanpin";
        final static String CITY_PARENT_ID = "city_parent_id";
        final static String CITY_SHOWNAME = "city_showname";
    }

    public void importCities(Context context){
        // Runs only when the table is empty, so repeated calls do not add duplicate rows.
        if(countCities() ==0){
            JSONArray citiesObj = FileUtils.readAssetJson(context,
                PROVINCE_CITY_FILE_NAME);
            List<City> cities = new ArrayList<City>();
            for(int i=0; i<citiesObj.length(); i++){
                // Elements that are not arrays give null from optJSONArray and are skipped.
                JSONArray cityArray = citiesObj.optJSONArray(i);
                if(cityArray!=null){
                    City city = City.fromJsonArray(cityArray);
                    cities.add(city);
                }
            }
            insertCities(cities);
        }
    }

    void insertCities(List<City> cities) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One transaction wraps all the inserts. setTransactionSuccessful before endTransaction
        // commits them together; without it, endTransaction rolls everything back.
        db.beginTransaction();
        for(City city: cities){
            ContentValues values = new ContentValues();
            values.put(CityColumns.CITY_ID, city.getCityId());
            values.put(CityColumns.CITY_NAME, city.getCityName());
            values.put(CityColumns.CITY_QUANPIN, city.getQuanpin());
            values.put(CityColumns.CITY_PARENT_ID, city.getParentId());
            values.put(CityColumns.CITY_SHOWNAME, city.getShowName());
            db.insert(CityDBHelper.TABLE_NAME, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    int countCities() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Counts rows by querying the whole table with no filter and reading the cursor's count. A
        // null cursor is taken as zero.
        Cursor cursor = db.query(CityDBHelper.TABLE_NAME, City.FromCursorFactory.getColumnNames(), null, null, null, null, null);
        if(cursor == null){
            return 0;
        } else {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
    }
    
    /**
     * Goes through findCityByLocation and returns only the city_id, or null when no row matches.
     */
    public String getCityIdByLocation(final LocationInfoModel locationInfoModel) {
        City city = findCityByLocation(locationInfoModel);
        return city == null ? null : city.getCityId();
    }
    
    /**
     * @param locationInfoModel
     * @return null if not found
     */
    public City findCityByLocation(final LocationInfoModel locationInfoModel) {
        // Matches on the city component of the address only, using the same prefix lookup as
        // findCityByName.
        City city = findCityByName(locationInfoModel.getAddressComponent().getCity());
        return city == null ? null : city;
    }
    
    public City findCityByName(String name) {
        City city = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Prefix match on either the name or the quanpin column: a name of "abc" gives the pattern
        // "abc%" for both.
        String whereClause = CityColumns.CITY_NAME + " LIKE ? OR " + CityColumns.CITY_QUANPIN + " LIKE ?";
        String[] args = new String[] { name + "%", name + "%" };
        Cursor cursor = db.query(CityDBHelper.TABLE_NAME, City.FromCursorFactory.getColumnNames(), whereClause, args, null, null, null);
        if (cursor != null) {
            if(cursor.moveToFirst()){
                do{
                    City temp = City.fromCursor(cursor);
                    // Rows whose parent id is "86" are passed over. The first other match, in the
                    // order the cursor returns rows, is the result.
                    if( ! TextUtils.equals(temp.getParentId(), "86") ) {
                        city = temp;
                        break;
                    }
                }while (cursor.moveToNext());
                // The cursor is closed on both branches, whether or not any row matched.
                cursor.close();
            }
            else {
                cursor.close();
            }
        }
        return city;
    }
    
    public City findCityById(String cityId) {
        City city = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = CityColumns.CITY_ID + " = ? ";
        String[] args = new String[] { cityId };
        // Exact match on city_id. If several rows share the id, the first row the cursor returns
        // is used.
        Cursor cursor = db.query(CityDBHelper.TABLE_NAME, City.FromCursorFactory.getColumnNames(), whereClause, args, null, null, null);
        if (cursor != null) {
            if(cursor.moveToFirst()){
                city = City.fromCursor(cursor);
                cursor.close();
            }
            else {
                cursor.close();
            }
        }
        return city;
    }
    
    public ArrayList<City> searchCities(String keyword) {
        ArrayList<City> cities = new ArrayList<City>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = CityColumns.CITY_NAME + " LIKE ? OR " + CityColumns.CITY_QUANPIN + " LIKE ?";
        // Substring match on name or quanpin: keyword "ab" becomes "%ab%". An empty keyword
        // becomes "%%", which matches every row with a non-null name or quanpin.
        String[] args = new String[] { "%" + keyword + "%", "%" + keyword + "%" };
        Cursor cursor = db.query(CityDBHelper.TABLE_NAME, City.FromCursorFactory.getColumnNames(), whereClause, args, null, null, null);
        if (cursor != null) {
            if(cursor.moveToFirst()){
                do{
                    City city = City.fromCursor(cursor);
                    // Unlike findCityByName, this keeps every match whose parent id is not "86"
                    // instead of stopping at the first.
                    if( ! TextUtils.equals(city.getParentId(), "86") ) {
                        cities.add(city);
                    }
                }while (cursor.moveToNext());
                cursor.close();
            }
            else {
                cursor.close();
            }
        }
        return cities;
    }
}
