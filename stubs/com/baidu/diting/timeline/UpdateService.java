/*
 * Stands for the timeline's server sync: the client that uploads the numbers a user dismissed
 * from the recommendations and the call logs deleted since the last run, and that tells whether
 * fresh recommendation data came from the server. No such server exists for this build, so the
 * uploads stay queued here and no update ever arrives.
 */
package com.baidu.diting.timeline;

import android.content.Context;

import com.baidu.diting.timeline.db.bean.Call;
import com.baidu.diting.timeline.interfaces.ITimeLineDBManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UpdateService {

    private final Context context;
    private final ITimeLineDBManager dbManager;

    /**
     * Dismissed numbers and deleted calls waiting for a server to take them.
     */
    private final Set<String> pendingUnlikeNumbers = new LinkedHashSet<String>();
    private final List<Call> pendingDeletedCalls = new ArrayList<Call>();

    public UpdateService(Context context, ITimeLineDBManager dbManager) {
        this.context = context.getApplicationContext();
        this.dbManager = dbManager;
    }

    /**
     * Whether the last sync brought new data from the server; there is no server here.
     */
    public boolean isUpdated() {
        return false;
    }

    /**
     * Queues every dismissed number stored in the timeline database.
     */
    public synchronized void sendUnlikeNumbers() {
        List<String> numbers = dbManager.getNumbers();
        if (numbers != null) {
            pendingUnlikeNumbers.addAll(numbers);
        }
    }

    public synchronized void sendUnlikeNumber(String number) {
        if (number != null) {
            pendingUnlikeNumbers.add(number);
        }
    }

    public synchronized void sendDeletedCallLogs(List<Call> calls) {
        if (calls != null) {
            pendingDeletedCalls.addAll(calls);
        }
    }
}
