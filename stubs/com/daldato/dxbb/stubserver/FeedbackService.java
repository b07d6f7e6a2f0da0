/*
 * Stands for the feedback servers: the why-not-default-dialer survey (POST /feedback/setdefault,
 * its choices from GET /feedback/getdefault, read from stubs/serverdata/feedback/
 * default_words.txt) and the feedback chat (POST /json/feedbackService/feedback keeps a user's
 * message, POST /json/feedbackService/getFeedbackReply returns the conversation: the user's
 * messages and the replies given through addReply).
 */
package com.daldato.dxbb.stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackService implements StubServer.Handler {

    public static final int TYPE_USER = 1;
    public static final int TYPE_REPLY = 2;

    /** One message of a conversation. */
    public static class Message {
        public final String uuid;
        public final long createTime;
        public final String content;
        public final int type;
        /** The whole request a user message came in (null for replies). */
        public final JSONObject request;

        Message(String uuid, long createTime, String content, int type, JSONObject request) {
            this.uuid = uuid;
            this.createTime = createTime;
            this.content = content;
            this.type = type;
            this.request = request;
        }
    }

    private final List<String> defaultWords = new ArrayList<String>();
    private final List<Map<String, String>> surveys = new ArrayList<Map<String, String>>();
    private final List<Message> messages = new ArrayList<Message>();
    private long lastTime;

    FeedbackService(StubServer server, File dataDir) throws IOException {
        for (String[] r : StubServer.readRecords(new File(dataDir, "feedback/default_words.txt"))) {
            defaultWords.add(r[0]);
        }
    }

    /** Survey answers received: deviceid and text ("a|b|") of each. */
    public synchronized List<Map<String, String>> getSurveys() {
        return new ArrayList<Map<String, String>>(surveys);
    }

    /** Every message, users' and replies, oldest first. */
    public synchronized List<Message> getMessages() {
        return new ArrayList<Message>(messages);
    }

    /** Answers a user (by uuid), as the support desk would; the reply comes with the next pull. */
    public synchronized Message addReply(String uuid, String content) {
        Message reply = new Message(uuid, nextTime(), content, TYPE_REPLY, null);
        messages.add(reply);
        return reply;
    }

    @Override
    public void handle(StubServer.Request request) throws Exception {
        String path = request.path;
        if (path.equals("/feedback/getdefault")) {
            JSONArray data = new JSONArray();
            for (String word : defaultWords) {
                data.put(new JSONObject().put("text", word));
            }
            request.replyJson(new JSONObject().put("status", 0).put("data", data));
        } else if (path.equals("/feedback/setdefault")) {
            Map<String, String> form = request.formAndQuery();
            String text = form.get("text");
            if (text == null || text.length() == 0) {
                request.replyJson(error(1, "no choice"));
                return;
            }
            Map<String, String> survey = new LinkedHashMap<String, String>();
            survey.put("deviceid", form.get("deviceid"));
            survey.put("text", text);
            synchronized (this) {
                surveys.add(survey);
            }
            request.replyJson(new JSONObject().put("status", 0));
        } else if (path.endsWith("/getFeedbackReply")) {
            pull(request);
        } else {
            send(request);
        }
    }

    private void send(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        String content = body.optString("content", "");
        String uuid = body.optString("uuid", "");
        if (content.trim().length() == 0 || uuid.length() == 0) {
            request.replyJson(error(1, content.trim().length() == 0 ? "empty content" : "no uuid"));
            return;
        }
        synchronized (this) {
            messages.add(new Message(uuid, nextTime(), content, TYPE_USER, body));
        }
        request.replyJson(new JSONObject().put("status", 0));
    }

    /**
     * {limit, uuid, type, startTime}: the uuid's messages created after startTime (of that type
     * when type is 1 or 2), oldest first, at most limit.
     */
    private void pull(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        String uuid = body.optString("uuid", "");
        int type = body.optInt("type", 0);
        long startTime = body.optLong("startTime", 0L);
        int limit = body.optInt("limit", Integer.MAX_VALUE);
        JSONArray list = new JSONArray();
        for (Message m : getMessages()) {
            if (list.length() == limit) {
                break;
            }
            if (m.uuid.equals(uuid) && m.createTime > startTime
                    && (type != TYPE_USER && type != TYPE_REPLY || m.type == type)) {
                list.put(new JSONObject().put("createTime", m.createTime).put("content", m.content)
                        .put("type", m.type).put("isFailed", false));
            }
        }
        request.replyJson(new JSONObject().put("status", 0).put("messageReplyInfo", list));
    }

    /** Now, but always later than the message before, so createTime tells messages apart. */
    private synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("status", code)
                .put("error", new JSONObject().put("code", code).put("msg", msg));
    }
}
