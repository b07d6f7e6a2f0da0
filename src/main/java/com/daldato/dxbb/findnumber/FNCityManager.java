/*
 * Looks up cities for the number finder and tells which Chinese mobile operator issued the SIM. A
 * single shared instance owns a CityDbHelper, and every query runs against its t_city table.
 * initCityData fills that table from a bundled JSON asset when it is empty, through insertCities.
 * findCityByName, findCityById (reached through findCityByNumber) and searchCities then read rows
 * back as City objects. The name lookups skip rows whose parent id is "86". The operator map is a
 * static table filled once when the class loads.
 */
package com.daldato.dxbb.findnumber;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.diting.commons.CommonsUtil;
import com.daldato.dxbb.findnumber.model.City;
import com.daldato.dxbb.findnumber.model.CityColumns;
import com.daldato.dxbb.findnumber.model.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class FNCityManager {

    /**
     * UNKNOWN is the fallback for any operator code that is not a key of simOperatorMap.
     */
    public enum SimOperator {CHINA_MOBILE, CHINA_TELECOM, CHINA_UNICOM, UNKNOWN}

    /**
     * Keys are the MCC+MNC strings returned by TelephonyManager.getSimOperator. Several codes can
     * map to the same operator, so the map is many-to-one.
     */
    private static final HashMap<String, SimOperator> simOperatorMap = new HashMap<String, SimOperator>();

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static FNCityManager instance = null;

    private CityDbHelper dbHelper;

    static {

        simOperatorMap.put("46000", SimOperator.CHINA_MOBILE);
        simOperatorMap.put("46002", SimOperator.CHINA_MOBILE);
        simOperatorMap.put("46007", SimOperator.CHINA_MOBILE);

        simOperatorMap.put("46001", SimOperator.CHINA_UNICOM);
        simOperatorMap.put("46006", SimOperator.CHINA_UNICOM);

        simOperatorMap.put("46003", SimOperator.CHINA_TELECOM);
        simOperatorMap.put("46005", SimOperator.CHINA_TELECOM);
    }

    private FNCityManager(Context context) {
        dbHelper = new CityDbHelper(this, context);
    }

    public static FNCityManager getInstance(Context context) {
        if (instance == null) {
            // The application context is passed so the cached singleton never holds on to the
            // Activity or Service that first asked for it.
            instance = new FNCityManager(context.getApplicationContext());
        }

        return instance;
    }

    public SimOperator getSimOperatorType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String simOperator = telephonyManager.getSimOperator();

        // containsKey is checked so that an unmapped code, for example "46011", yields UNKNOWN
        // rather than null.
        return simOperatorMap.containsKey(simOperator) ? simOperatorMap.get(simOperator) : SimOperator.UNKNOWN;
    }

    public void initCityData(Context context) {
        // Seeding happens only when t_city has no rows, so calling this on every start does not
        // insert the cities a second time.
        if (countCities() == 0) {
            JSONArray json = CommonsUtil.readJsonAsset(context, "province_city_quanpin.js");
            List<City> cities = new ArrayList<City>();
            for (int i = 0; i < json.length(); i++) {
                // optJSONArray returns null for elements that are not arrays, and those elements
                // are skipped instead of throwing.
                JSONArray cityData = json.optJSONArray(i);
                if (cityData != null) {
                    City city = City.fromJson(cityData);

                    cities.add(city);
                }
            }

            insertCities(cities);
        }
    }

    void insertCities(List<City> cities) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All inserts run in one transaction, so they are committed together.
        // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so that row is
        // left out while the rest still commit.
        db.beginTransaction();

        for (City city : cities) {
            ContentValues data = new ContentValues();

            data.put("city_id", city.getId());
            data.put("city_name", city.getName());
            data.put("city_quanpin", city.getQuanpin());
            data.put("city_parent_id", city.getParentId());
            data.put("city_showname", city.getShowName());

            db.insert("t_city", null, data);
        }

        // The transaction must be marked successful before endTransaction. Without this call,
        // endTransaction rolls back every insert.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    int countCities() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The count is taken by querying every row and reading getCount. A null cursor counts as
        // zero, which would make initCityData seed the table.
        Cursor cursor = db.query("t_city", CityColumns.getColumns(), null, null, null, null, null);

        int count = 0;

        if (cursor != null) {
            count = cursor.getCount();

            cursor.close();
        }

        return count;
    }

    public City findCityByName(String cityName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        City city = null;

        String condition = "city_name LIKE ? OR city_quanpin LIKE ?";
        // This is a prefix match on either the Chinese name or the quanpin. For example, "bei"
        // matches any row whose quanpin starts with "bei". SQLite's LIKE ignores ASCII case, and a
        // '%' or '_' typed by the user acts as a wildcard.
        String[] conditionArgs = new String[]{cityName + "%", cityName + "%"};

        Cursor cursor = db.query("t_city", CityColumns.getColumns(), condition, conditionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    City c = City.fromCursor(cursor);

                    // The method returns the first row, in query order, whose parent id is not
                    // "86". It returns null if no row qualifies.
                    if (!TextUtils.equals("86", c.getParentId())) {
                        city = c;

                        break;
                    }
                } while (cursor.moveToNext());

                // The cursor is closed on both the found and the empty branch.
                cursor.close();
            } else {
                cursor.close();
            }

        }

        return city;
    }

    public City findCityByNumber(PhoneNumberInfo numberInfo) {
        // The city id comes from the number's city info, and a null id makes findCityById return
        // null without querying.
        String cityId = numberInfo.getCityInfo().getCityId();

        City city = findCityById(cityId);

        if (city == null) {
            return city = null;
        }

        return city;
    }

    private City findCityById(String cityId) {
        if (cityId == null) {
            return null;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        City city = null;

        // Only the first row matching the id is read, and null is returned when none matches.
        Cursor cursor = db.query("t_city", CityColumns.getColumns(), "city_id = ?", new String[]{cityId}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                city = City.fromCursor(cursor);
            }

            cursor.close();
        }

        return city;
    }

    public ArrayList<City> searchCities(String key) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<City> result = new ArrayList<City>();

        String condition = "city_name LIKE ? OR city_quanpin LIKE ?";
        // This is a substring match on name or quanpin. Every match whose parent id is not "86" is
        // collected, and an empty list, never null, is returned when nothing qualifies.
        String[] conditionArgs = new String[]{"%" + key + "%", "%" + key + "%"};

        Cursor cursor = db.query("t_city", CityColumns.getColumns(), condition, conditionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    City city = City.fromCursor(cursor);

                    if (!TextUtils.equals("86", city.getParentId())) {

                        result.add(city);
                    }
                } while (cursor.moveToNext());

                cursor.close();
            } else {
                cursor.close();
            }

        }

        return result;
    }
}
