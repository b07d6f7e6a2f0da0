/*
 * Stands for the timeline server: it keeps the numbers users dismissed from their recommendations
 * (POST /timeline/unlike, form field "numbers": a JSON array of numbers) and the calls they
 * deleted (POST /timeline/calls, form field "calls": a JSON array of [number, date]).
 */
package com.daldato.dxbb.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineService implements StubServer.Handler {

    private final Set<String> unlikeNumbers = new LinkedHashSet<String>();
    private final List<String> deletedCalls = new ArrayList<String>();

    /** The dismissed numbers received, oldest first. */
    public synchronized List<String> getUnlikeNumbers() {
        return new ArrayList<String>(unlikeNumbers);
    }

    /** The deleted calls received, each as "number@date", oldest first. */
    public synchronized List<String> getDeletedCalls() {
        return new ArrayList<String>(deletedCalls);
    }

    @Override
    public void handle(StubServer.Request request) throws Exception {
        boolean unlike = request.path.endsWith("/unlike");
        String field = request.formAndQuery().get(unlike ? "numbers" : "calls");
        if (!"POST".equalsIgnoreCase(request.method) || field == null) {
            request.replyJson(new JSONObject().put("status", 1));
            return;
        }
        JSONArray values = new JSONArray(field);
        synchronized (this) {
            for (int i = 0; i < values.length(); i++) {
                if (unlike) {
                    unlikeNumbers.add(values.getString(i));
                } else {
                    JSONArray call = values.getJSONArray(i);
                    deletedCalls.add(call.getString(0) + "@" + call.getLong(1));
                }
            }
        }
        request.replyJson(new JSONObject().put("status", 0));
    }
}
