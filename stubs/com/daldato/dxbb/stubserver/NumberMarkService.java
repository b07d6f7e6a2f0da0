/*
 * Stands for the number mark server (api.phonebook.example, query.example, api.example): the
 * cloud lookup of what a number is (POST .../report/query, its body DESede-encrypted the way
 * com.daldato.dxbb.api.AuthUtil does it) and the list of labels a user can mark a number with
 * (GET /dxbb/reportType/query/list). Marks come from stubs/serverdata/labels.txt, places from
 * the yellow page's poi.txt.
 */
package com.daldato.dxbb.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumberMarkService implements StubServer.Handler {

    /** The key the app encrypts number queries with (AuthUtil.encryptRequest). */
    private static final String QUERY_SECRET = "YOUR_SIGN_SECRET_PLACEHOLDER";

    /**
     * labels.txt: V version; T key name (a label); N number key count (how many users marked the
     * number with that label).
     */
    static class Labels {
        int version;
        final Map<Integer, String> names = new LinkedHashMap<Integer, String>();
        /** number -> {key, count} rows, most counted first */
        final Map<String, List<int[]>> marks = new LinkedHashMap<String, List<int[]>>();
    }

    private final Labels labels = new Labels();
    private final YellowPageService yellowPage;
    private final List<String> queriedNumbers = Collections.synchronizedList(new ArrayList<String>());

    NumberMarkService(StubServer server, File dataDir) throws IOException {
        yellowPage = server.getYellowPageService();
        for (String[] r : StubServer.readRecords(new File(dataDir, "labels.txt"))) {
            if ("V".equals(r[0])) {
                labels.version = Integer.parseInt(r[1].trim());
            } else if ("T".equals(r[0])) {
                labels.names.put(Integer.valueOf(r[1].trim()), r[2]);
            } else if ("N".equals(r[0])) {
                List<int[]> rows = labels.marks.get(r[1]);
                if (rows == null) {
                    rows = new ArrayList<int[]>();
                    labels.marks.put(r[1], rows);
                }
                rows.add(new int[]{Integer.parseInt(r[2].trim()), Integer.parseInt(r[3].trim())});
            } else {
                throw new IOException("bad label record: " + r[0]);
            }
        }
        for (List<int[]> rows : labels.marks.values()) {
            Collections.sort(rows, new Comparator<int[]>() {
                @Override
                public int compare(int[] a, int[] b) {
                    return b[1] - a[1];
                }
            });
        }
    }

    Labels getLabels() {
        return labels;
    }

    /** Every number asked about so far, in order. */
    public List<String> getQueriedNumbers() {
        synchronized (queriedNumbers) {
            return new ArrayList<String>(queriedNumbers);
        }
    }

    @Override
    public void handle(StubServer.Request request) throws Exception {
        if (request.path.endsWith("/reportType/query/list")) {
            JSONArray types = new JSONArray();
            for (Map.Entry<Integer, String> e : labels.names.entrySet()) {
                types.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue()));
            }
            request.replyJson(new JSONObject()
                    .put("responseHeader", new JSONObject().put("status", 200))
                    .put("response", types));
        } else {
            query(request);
        }
    }

    /**
     * Body {"msg": base64(DESede/CBC(key, iv = createTime)), "createTime": ms} holding
     * {"location","iccid","phones":[...]}. Each phone comes back as a key of datas with its
     * reports (labels, most counted first) and its place when it is a yellow-page number.
     */
    private void query(StubServer.Request request) throws Exception {
        JSONArray phones;
        try {
            JSONObject body = new JSONObject(request.bodyText());
            JSONObject plain = new JSONObject(decrypt(body.getString("msg"), body.getLong("createTime")));
            phones = plain.getJSONArray("phones");
        } catch (Exception e) {
            request.replyJson(new JSONObject().put("responseHeader",
                    new JSONObject().put("status", 400).put("msg", "bad query: " + e)));
            return;
        }
        JSONObject datas = new JSONObject();
        for (int i = 0; i < phones.length(); i++) {
            String phone = phones.getString(i);
            queriedNumbers.add(phone);
            String number = normalize(phone);
            JSONArray reports = new JSONArray();
            List<int[]> rows = labels.marks.get(number);
            if (rows != null) {
                for (int[] row : rows) {
                    reports.put(new JSONObject().put("id", row[0]).put("count", row[1])
                            .put("name", labels.names.get(row[0])));
                }
            }
            JSONObject data = new JSONObject().put("reports", reports);
            YellowPageService.Poi poi = yellowPage.findByNumber(number);
            if (poi != null) {
                data.put("poi", new JSONObject().put("name", poi.name).put("address", poi.address)
                        .put("logourl", ""));
            }
            datas.put(phone, data);
        }
        request.replyJson(new JSONObject()
                .put("responseHeader", new JSONObject().put("status", 200).put("msg", "ok"))
                .put("response", new JSONObject().put("datas", datas)));
    }

    static String decrypt(String msg, long createTime) throws Exception {
        byte[] iv = ByteBuffer.allocate(8).putLong(createTime).array();
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(
                        new DESedeKeySpec(QUERY_SECRET.getBytes("UTF-8"))),
                new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(msg)), "UTF-8");
    }

    /** Digits only, without a leading +86 / 0086 country code. */
    static String normalize(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        if (phone.trim().startsWith("+86")) {
            digits = digits.substring(2);
        } else if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        }
        return digits;
    }
}
