/*
 * A process-wide singleton that parses the whole location table into one Data snapshot of lookup
 * maps. init or reload replaces that snapshot in a single step, and every lookup reads whichever
 * snapshot is current. Mobile numbers map through their prefix to an area code, and area codes map
 * to province and city; province and city names lead back to area codes through the reverse maps.
 * Before the first load the snapshot is empty, so lookups return null, "" or empty lists.
 */
package com.daldato.phonelocation.codec;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.utils.IOUtils;
import com.daldato.dxbb.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Phone number locations read from a plain text table: the data that ships as R.raw.location, or
 * the downloaded update in files/location/update.ldb when there is one. Each line is one record,
 * fields separated by a TAB, '#' starts a comment line:
 * <pre>
 * V  version                  the data version
 * S  segment  operator        operator of mobile numbers starting with the segment
 * C  province city code       a city, its province and its area code
 * M  prefix   code            mobile numbers starting with the prefix belong to that area code
 * </pre>
 * Mobile numbers are looked up by their longest known prefix, fixed-line numbers (starting with 0)
 * by their 3 or 4 digit area code.
 */
public class NaiveLocationCodec implements LocationCodec {

    /**
     * Resolved against the app's private files folder on each reload.
     */
    private static final String UPDATE_FILE = "location/update.ldb";

    private static NaiveLocationCodec instance;

    /**
     * Each parse builds a new Data and never changes it afterwards, so a reader holding one sees
     * consistent maps.
     */
    private static class Data {
        int version;
        final Map<String, String> operatorBySegment = new HashMap<String, String>();
        /** area code -> {province, city} */
        final Map<String, String[]> cityByCode = new HashMap<String, String[]>();
        /** province -> its cities as {code, city}, in file order */
        final Map<String, List<String[]>> citiesByProvince = new LinkedHashMap<String, List<String[]>>();
        /** city -> province */
        final Map<String, String> provinceByCity = new HashMap<String, String>();
        final Map<String, String> codeByMobilePrefix = new HashMap<String, String>();
        /**
         * Length of the longest M prefix, which caps the mobile prefix search.
         */
        int longestPrefix;
    }

    /**
     * Volatile so a snapshot swapped in by reload on one thread is seen whole by readers on
     * others; lookups never lock.
     */
    private volatile Data data = new Data();
    /**
     * Read and written only inside synchronized methods.
     */
    private boolean initialized;

    public static synchronized NaiveLocationCodec getInstance() {
        if (instance == null) {
            instance = new NaiveLocationCodec();
        }
        return instance;
    }

    private NaiveLocationCodec() {
    }

    /**
     * Loads the data once; later calls do nothing.
     */
    public synchronized void init(Context context) throws IOException {
        if (!initialized) {
            reload(context);
            initialized = true;
        }
    }

    /**
     * Reads the data again: the update file when it exists, else the shipped data.
     */
    @Override
    public synchronized void reload(Context context) throws IOException {
        File update = new File(context.getFilesDir(), UPDATE_FILE);
        InputStream in;
        // An empty update file is ignored and the shipped data is used.
        if (update.isFile() && update.length() > 0) {
            in = new FileInputStream(update);
        } else {
            in = context.getResources().openRawResource(R.raw.location);
        }
        try {
            // data is assigned only when parsing finishes, so a bad file throws and leaves the
            // previous snapshot in place.
            data = parse(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static Data parse(InputStream in) throws IOException {
        Data d = new Data();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            // Blank lines and lines starting with '#' are skipped before any field is read.
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            // String.split drops trailing empty fields, so a record whose last field is empty
            // fails its length check and lands in the error branch.
            String[] f = line.split("\t");
            if ("V".equals(f[0]) && f.length >= 2) {
                d.version = Integer.parseInt(f[1].trim());
            } else if ("S".equals(f[0]) && f.length >= 3) {
                d.operatorBySegment.put(f[1], f[2]);
            } else if ("C".equals(f[0]) && f.length >= 4) {
                String province = f[1];
                String city = f[2];
                String code = f[3];
                // A repeated area code overwrites the earlier one here, while citiesByProvince
                // keeps both entries.
                d.cityByCode.put(code, new String[]{province, city});
                // A city name used in two provinces maps to the province parsed last.
                d.provinceByCity.put(city, province);
                List<String[]> cities = d.citiesByProvince.get(province);
                if (cities == null) {
                    cities = new ArrayList<String[]>();
                    d.citiesByProvince.put(province, cities);
                }
                cities.add(new String[]{code, city});
            } else if ("M".equals(f[0]) && f.length >= 3) {
                d.codeByMobilePrefix.put(f[1], f[2]);
                d.longestPrefix = Math.max(d.longestPrefix, f[1].length());
            } else {
                // An unknown or short record aborts the whole parse; nothing is partly loaded.
                throw new IOException("bad location record: " + line);
            }
        }
        return d;
    }

    @Override
    public int getDataVersion() {
        return data.version;
    }

    /**
     * The area code of the city the number belongs to, or null when it is not known. The number
     * is digits only, without country code or IP prefix.
     */
    public String getLocationCode(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Takes one snapshot so the whole search uses the same maps even if a reload swaps them
        // meanwhile.
        Data d = data;
        if (number.startsWith("1")) {
            // Longest prefix first. Example: with longestPrefix 7, "13800001111" tries "1380000",
            // then 6 digits, and so on down to "1"; the first hit wins.
            for (int len = Math.min(d.longestPrefix, number.length()); len > 0; len--) {
                String code = d.codeByMobilePrefix.get(number.substring(0, len));
                if (code != null) {
                    return code;
                }
            }
        } else if (number.startsWith("0")) {
            // The 3-digit code is tried before the 4-digit one, so a 3-digit match wins even if a
            // 4-digit code also exists.
            for (int len = 3; len <= 4 && len <= number.length(); len++) {
                String code = number.substring(0, len);
                if (d.cityByCode.containsKey(code)) {
                    return code;
                }
            }
        }
        return null;
    }

    /**
     * "Province City", or just the city when it has the province's name (Beijing); "" when the
     * number's location is not known.
     */
    public String getLocation(String number) {
        // An unknown number gives a null code, which finds no entry in the map.
        String[] city = data.cityByCode.get(getLocationCode(number));
        if (city == null) {
            return "";
        }
        // When province and city carry the same name, the name is given once.
        return city[0].equals(city[1]) ? city[1] : city[0] + " " + city[1];
    }

    /**
     * The city of the number, or "" when it is not known.
     */
    public String getCity(String number) {
        String[] city = data.cityByCode.get(getLocationCode(number));
        return city == null ? "" : city[1];
    }

    /**
     * The operator of a mobile number, or "" when it is not known.
     */
    public String getOperator(String number) {
        if (number == null || number.length() < 3) {
            return "";
        }
        // The operator is keyed on the first 3 digits only.
        String operator = data.operatorBySegment.get(number.substring(0, 3));
        return operator == null ? "" : operator;
    }

    /**
     * The location (province) an area code belongs to, as getCodesForLocation takes it back; the
     * code itself when it is not known.
     */
    public String getLocationName(String code) {
        String[] city = data.cityByCode.get(code);
        // Returns the province only, so passing it to getCodesForLocation yields all codes of that
        // province.
        return city == null ? code : city[0];
    }

    /**
     * The area codes of a province (all its cities) or of a city, each as {location, code}. Empty
     * when the location is not known.
     */
    public List<String[]> getCodesForLocation(String location) {
        Data d = data;
        List<String[]> result = new ArrayList<String[]>();
        // A name is tried as a province first; a name that is both a province and a city gets the
        // province's codes.
        List<String[]> cities = d.citiesByProvince.get(location);
        if (cities != null) {
            for (String[] city : cities) {
                result.add(new String[]{location, city[0]});
            }
        } else {
            // Scans every area code; the result order follows the hash map, not the file.
            for (Map.Entry<String, String[]> e : d.cityByCode.entrySet()) {
                if (e.getValue()[1].equals(location)) {
                    result.add(new String[]{location, e.getKey()});
                }
            }
        }
        return result;
    }

    /**
     * The province of a city, or null when the city is not known.
     */
    public String getProvince(String city) {
        return data.provinceByCity.get(city);
    }

    /**
     * The cities of a province, each as {code, city}; empty when the province is not known.
     */
    public List<String[]> getCitiesOfProvince(String province) {
        List<String[]> cities = data.citiesByProvince.get(province);
        // A copy is returned so callers cannot change the stored list.
        return cities == null ? new ArrayList<String[]>() : new ArrayList<String[]>(cities);
    }
}
