/*
 * Stands for the push message server: a yellow-page push carries the URL of its message (such as
 * http://push.example/pushmsg?id=1), and the app pulls the message from it. GET /pushmsg?id=N
 * answers {"status":0,"data":{type, noticeTitle, noticeContent, title, mainUrl}}, built from
 * stubs/serverdata/push/messages.txt, or {"status":1} for an id it does not hold.
 */
package com.daldato.dxbb.stubserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushMessageService implements StubServer.Handler {

    private final Map<String, JSONObject> messages = new HashMap<String, JSONObject>();

    PushMessageService(File dataDir) throws Exception {
        for (String[] r : StubServer.readRecords(new File(dataDir, "push/messages.txt"))) {
            messages.put(r[0], new JSONObject().put("type", r[1]).put("noticeTitle", r[2])
                    .put("noticeContent", r[3]).put("title", r[4]).put("mainUrl", r[5]));
        }
    }

    @Override
    public void handle(StubServer.Request request) throws Exception {
        JSONObject message = messages.get(request.params.get("id"));
        request.replyJson(message == null ? new JSONObject().put("status", 1)
                : new JSONObject().put("status", 0).put("data", message));
    }
}
