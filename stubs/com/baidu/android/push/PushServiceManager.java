/*
 * Stand-in for Baidu's push SDK service, which can't be had here. No push server is reached:
 * the service never registers, so there is no device token and nothing is pushed. It keeps the
 * listeners that the app adds, each behind its filter, as the SDK does.
 */
package com.baidu.android.push;

import java.util.ArrayList;
import java.util.List;

public class PushServiceManager {

    public interface PushMessageFilter {
        boolean accept(PushMessage message);
    }

    public interface PushMessageListener {
        void onMessage(PushMessage message);
    }

    private static final PushServiceManager INSTANCE = new PushServiceManager();

    private final List<PushMessageFilter> filters = new ArrayList<PushMessageFilter>();
    private final List<PushMessageListener> listeners = new ArrayList<PushMessageListener>();
    private boolean started;
    /** Given by the push server when the device registers, which never happens here. */
    private String deviceToken;

    public static PushServiceManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service; without a push server it never registers. */
    public synchronized void start3() {
        started = true;
    }

    public synchronized void addListener(PushMessageFilter filter, PushMessageListener listener) {
        filters.add(filter);
        listeners.add(listener);
    }

    /** The token the push server gave this device: none, as no server is reached. */
    public synchronized String getDeviceToken() {
        return deviceToken;
    }
}
