/*
 * Stands for the data update server (tls.update.example): GET /2.0/cu tells whether a newer
 * phone-label or phone-location data file exists than the client's db_v, and the file itself is
 * then served under /data/. Built from stubs/serverdata/labels.txt and location.ldb.
 */
package com.daldato.dxbb.stubserver;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUpdateService implements StubServer.Handler {

    public static final String TYPE_LABEL = "antispam_phonelabel";
    public static final String TYPE_LOCATION = "antispam_phonelocation";

    /** Label tokens per line of the .tag file. */
    private static final int TOKENS_PER_LINE = 10;

    private final Map<String, DataFile> dataFiles = new LinkedHashMap<String, DataFile>();

    private static class DataFile {
        int version;
        String url;
        String md5;
        int sizeKb;
    }

    DataUpdateService(StubServer server, File dataDir) throws Exception {
        NumberMarkService.Labels labels = server.getNumberMarkService().getLabels();
        byte[] labelZip = buildLabelZip(labels);
        add(server, TYPE_LABEL, labels.version, "phonelabel_" + labels.version + ".zip", labelZip);

        File location = new File(dataDir, "location.ldb");
        byte[] ldb = StubServer.readFile(location);
        add(server, TYPE_LOCATION, locationVersion(location), "location_" + locationVersion(location)
                + ".ldb", ldb);
    }

    private void add(StubServer server, String type, int version, String name, byte[] content) {
        DataFile file = new DataFile();
        file.version = version;
        file.url = server.publish(type + "/" + name, content);
        file.md5 = StubServer.md5(content);
        file.sizeKb = StubServer.sizeInKb(content);
        dataFiles.put(type, file);
    }

    /** The version of the data of that type the server holds. */
    public int getVersion(String type) {
        return dataFiles.get(type).version;
    }

    /**
     * GET /2.0/cu?type=..&db_v=..: datas[0] describes the file when its version is newer than
     * db_v; without a newer file the reply has no datas.
     */
    @Override
    public void handle(StubServer.Request request) throws Exception {
        String type = request.params.get("type");
        DataFile file = dataFiles.get(type);
        JSONObject response = new JSONObject();
        if (file == null) {
            request.replyJson(new JSONObject().put("responseHeader",
                    new JSONObject().put("errcode", 404).put("msg", "unknown type " + type)));
            return;
        }
        int clientVersion = parseInt(request.params.get("db_v"), 0);
        if (file.version > clientVersion) {
            JSONObject item = new JSONObject();
            item.put("dt_v", clientVersion);
            item.put("db_v", file.version);
            item.put("size", file.sizeKb);
            item.put("md5", file.md5);
            item.put("url", file.url);
            item.put("type", type);
            response.put("datas", new JSONArray().put(item));
        }
        request.replyJson(new JSONObject()
                .put("responseHeader", new JSONObject().put("errcode", 200))
                .put("response", response));
    }

    /**
     * A zip holding phonelabel_V.tag: a JSON header line {"tag":{key:name},"fromVersion":"0",
     * "toVersion":"V","count":n}, then lines of TAB-separated number|key|count tokens, one token
     * per number (its most counted label). fromVersion 0: the client replaces all it had.
     */
    private static byte[] buildLabelZip(NumberMarkService.Labels labels) throws Exception {
        JSONObject tags = new JSONObject();
        for (Map.Entry<Integer, String> e : labels.names.entrySet()) {
            tags.put(String.valueOf(e.getKey()), e.getValue());
        }
        JSONObject header = new JSONObject();
        header.put("tag", tags);
        header.put("fromVersion", "0");
        header.put("toVersion", String.valueOf(labels.version));
        header.put("count", labels.marks.size());

        StringBuilder text = new StringBuilder(header.toString());
        int n = 0;
        for (Map.Entry<String, List<int[]>> e : labels.marks.entrySet()) {
            int[] top = e.getValue().get(0);
            text.append(n % TOKENS_PER_LINE == 0 ? "\n" : "\t");
            text.append(e.getKey()).append('|').append(top[0]).append('|').append(top[1]);
            n++;
        }
        text.append('\n');
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("phonelabel_" + labels.version + ".tag", text.toString().getBytes("UTF-8"));
        return StubServer.zip(entries);
    }

    private static int locationVersion(File ldb) throws IOException {
        for (String[] record : StubServer.readRecords(ldb)) {
            if ("V".equals(record[0])) {
                return Integer.parseInt(record[1].trim());
            }
        }
        return 0;
    }

    static int parseInt(String s, int defValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
