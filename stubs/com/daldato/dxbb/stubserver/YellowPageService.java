/*
 * Stands for the yellow-page search server (ApiConstants.SEARCH_BASE_URL): the home index and
 * its page bundle (/update/indexconfigv2, the zip under /data/), recommended apps
 * (/app/download), search suggestions (/suggest), search result pages (/searchv3/poi), reverse
 * geocoding (/geocoder) and the dianping ROI beacon (/roi/dianping). Built from
 * stubs/serverdata/yellowpage: index.json, pages/, apps.json, poi.txt and cities.txt.
 */
package com.daldato.dxbb.stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YellowPageService implements StubServer.Handler {

    private static final int MAX_SUGGESTIONS = 10;

    /** poi.txt: name, tel, address, category, city */
    static class Poi {
        String name;
        String tel;
        String address;
        String category;
        String city;
    }

    /** cities.txt: province, city, cityCode, lat, lng */
    private static class City {
        String province;
        String city;
        int code;
        double lat;
        double lng;
    }

    private final String indexText;
    private final String zipUrl;
    private final String zipMd5;
    private final String appsText;
    private final List<Poi> pois = new ArrayList<Poi>();
    private final List<City> cities = new ArrayList<City>();
    private final List<Map<String, String>> roiReports =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    YellowPageService(StubServer server, File dataDir) throws Exception {
        File dir = new File(dataDir, "yellowpage");
        indexText = StubServer.readText(new File(dir, "index.json"));
        int zipVersion = new JSONObject(indexText).getInt("zipVersion");
        byte[] zip = StubServer.zipDirectory(new File(dir, "pages"));
        zipUrl = server.publish("yellowpage/pages_" + zipVersion + ".zip", zip);
        zipMd5 = StubServer.md5(zip);
        // the apps' download urls are paths on this server: given on its address, as a browser
        // opens them
        JSONArray apps = new JSONArray(StubServer.readText(new File(dir, "apps.json")));
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            app.put("url", server.getBaseUrl() + app.getString("url"));
        }
        appsText = apps.toString();
        for (String[] r : StubServer.readRecords(new File(dir, "poi.txt"))) {
            Poi poi = new Poi();
            poi.name = r[0];
            poi.tel = r[1];
            poi.address = r[2];
            poi.category = r[3];
            poi.city = r[4];
            pois.add(poi);
        }
        for (String[] r : StubServer.readRecords(new File(dir, "cities.txt"))) {
            City city = new City();
            city.province = r[0];
            city.city = r[1];
            city.code = Integer.parseInt(r[2].trim());
            city.lat = Double.parseDouble(r[3].trim());
            city.lng = Double.parseDouble(r[4].trim());
            cities.add(city);
        }
    }

    /** The yellow-page place whose phone number this is, or null. */
    Poi findByNumber(String number) {
        for (Poi poi : pois) {
            if (NumberMarkService.normalize(poi.tel).equals(number)) {
                return poi;
            }
        }
        return null;
    }

    /** The query parameters of each /roi/dianping beacon received. */
    public List<Map<String, String>> getRoiReports() {
        synchronized (roiReports) {
            return new ArrayList<Map<String, String>>(roiReports);
        }
    }

    @Override
    public void handle(StubServer.Request request) throws Exception {
        String path = request.path;
        if (path.equals("/update/indexconfigv2")) {
            JSONObject index = new JSONObject(indexText);
            index.put("zipUrl", zipUrl);
            index.put("zipMd5", zipMd5);
            request.replyJson(new JSONObject().put("status", 0).put("data", index));
        } else if (path.equals("/app/download")) {
            request.replyJson(new JSONObject().put("status", 0).put("data", new JSONArray(appsText)));
        } else if (path.equals("/roi/dianping")) {
            roiReports.add(request.params);
            request.replyJson(new JSONObject().put("status", 0));
        } else if (path.equals("/suggest")) {
            JSONArray data = new JSONArray();
            for (Poi poi : search(request.params.get("q"))) {
                if (data.length() == MAX_SUGGESTIONS) {
                    break;
                }
                data.put(new JSONObject().put("type", 1).put("text", poi.name));
            }
            request.replyJson(new JSONObject().put("status", 0).put("data", data));
        } else if (path.equals("/geocoder")) {
            geocode(request);
        } else {
            request.replyText("text/html; charset=utf-8", resultPage(request.params.get("q")));
        }
    }

    /** Places whose name, category, address or number holds the query (ignoring case). */
    private List<Poi> search(String q) {
        List<Poi> result = new ArrayList<Poi>();
        if (q == null || q.trim().length() == 0) {
            return result;
        }
        String needle = q.trim().toLowerCase(Locale.ROOT);
        for (Poi poi : pois) {
            String hay = (poi.name + "\n" + poi.category + "\n" + poi.address + "\n" + poi.tel)
                    .toLowerCase(Locale.ROOT);
            if (hay.contains(needle)) {
                result.add(poi);
            }
        }
        return result;
    }

    private String resultPage(String q) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(q == null ? "" : q)).append("</title>")
                .append("<script>function closePop(){return false;}</script></head><body><ul>");
        List<Poi> found = search(q);
        for (Poi poi : found) {
            html.append("<li><b>").append(escape(poi.name)).append("</b> <a href=\"tel:")
                    .append(escape(poi.tel)).append("\">").append(escape(poi.tel)).append("</a><br>")
                    .append(escape(poi.address)).append("</li>");
        }
        html.append("</ul>");
        if (found.isEmpty()) {
            html.append("<p>No results</p>");
        }
        return html.append("</body></html>").toString();
    }

    /**
     * location=lat,lng: the nearest known city, as {"status":0,"result":{formatted_address,
     * business, cityCode, location:{lng,lat}, addressComponent:{city, district, province, street,
     * street_number}}}; status 1 when the location cannot be read.
     */
    private void geocode(StubServer.Request request) throws Exception {
        City nearest = null;
        double lat = 0;
        double lng = 0;
        try {
            String[] parts = request.params.get("location").split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
            double best = Double.MAX_VALUE;
            for (City city : cities) {
                double d = (city.lat - lat) * (city.lat - lat) + (city.lng - lng) * (city.lng - lng);
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
        } catch (Exception e) {
            nearest = null;
        }
        if (nearest == null) {
            request.replyJson(new JSONObject().put("status", 1).put("msg", "bad location"));
            return;
        }
        JSONObject result = new JSONObject();
        result.put("formatted_address", nearest.province.equals(nearest.city) ? nearest.city
                : nearest.province + " " + nearest.city);
        result.put("business", "");
        result.put("cityCode", nearest.code);
        result.put("location", new JSONObject().put("lng", lng).put("lat", lat));
        result.put("addressComponent", new JSONObject().put("city", nearest.city)
                .put("district", "").put("province", nearest.province).put("street", "")
                .put("street_number", ""));
        request.replyJson(new JSONObject().put("status", 0).put("result", result));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
