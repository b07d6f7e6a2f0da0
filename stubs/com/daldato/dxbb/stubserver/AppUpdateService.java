/*
 * Stands for the app update server (ApiConstants.UPDATE_INFO_URL, POST /2.0/update): compares the
 * client's versionCode with the release described in stubs/serverdata/update/release.txt and
 * serves that release's package (the files under update/package, zipped) under /data/.
 */
package com.daldato.dxbb.stubserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppUpdateService implements StubServer.Handler {

    private final int versionCode;
    private final String versionName;
    private final String description;
    private final boolean force;
    private final String url;
    private final String checksum;
    private final long size;
    private int checks;

    AppUpdateService(StubServer server, File dataDir) throws Exception {
        File dir = new File(dataDir, "update");
        Map<String, String> release = new HashMap<String, String>();
        for (String[] r : StubServer.readRecords(new File(dir, "release.txt"))) {
            release.put(r[0], r.length > 1 ? r[1] : "");
        }
        versionCode = Integer.parseInt(release.get("versionCode").trim());
        versionName = release.get("versionName");
        description = release.get("description");
        force = Boolean.parseBoolean(release.get("force"));
        byte[] apk = StubServer.zipDirectory(new File(dir, "package"));
        url = server.publish("update/dxbb_" + versionName + ".apk", apk);
        checksum = StubServer.md5(apk);
        size = apk.length;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /** How many update checks came in. */
    public synchronized int getChecks() {
        return checks;
    }

    /**
     * Body {productID, platform, versionCode, versionName, filterInfo}: status 0 with updateInfo,
     * hasUpdate when the release is newer than versionCode; status 1 with an error when the body
     * has no versionCode.
     */
    @Override
    public void handle(StubServer.Request request) throws Exception {
        synchronized (this) {
            checks++;
        }
        JSONObject body;
        try {
            body = new JSONObject(request.bodyText());
            body.getInt("versionCode");
        } catch (Exception e) {
            request.replyJson(new JSONObject().put("status", 1).put("error",
                    new JSONObject().put("code", 400).put("msg", "no versionCode")));
            return;
        }
        JSONObject info = new JSONObject();
        info.put("hasUpdate", versionCode > body.getInt("versionCode"));
        info.put("updateVersionInfo", new JSONObject().put("versionCode", versionCode)
                .put("versionName", versionName).put("description", description).put("force", force));
        info.put("updateAppInfo", new JSONObject().put("url", url).put("checksum", checksum)
                .put("size", size));
        request.replyJson(new JSONObject().put("status", 0).put("updateInfo", info));
    }
}
