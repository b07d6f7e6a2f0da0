/*
 * Stand-in for Baidu's push SDK service, which can't be had here. No push server is reached:
 * the service never registers, so there is no device token. It keeps the listeners that the app
 * adds, each behind its filter, and deliver hands a message to them as the SDK does when one
 * arrives (here only a test's own call delivers).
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

    /**
     * A pushed message arrives: once the service is started, each listener whose filter accepts
     * it gets it, on the calling thread.
     */
    public void deliver(PushMessage message) {
        List<PushMessageListener> receivers = new ArrayList<PushMessageListener>();
        synchronized (this) {
            for (int i = 0; started && i < filters.size(); i++) {
                if (filters.get(i).accept(message)) {
                    receivers.add(listeners.get(i));
                }
            }
        }
        for (PushMessageListener listener : receivers) {
            listener.onMessage(message);
        }
    }

    /** The token the push server gave this device: none, as no server is reached. */
    public synchronized String getDeviceToken() {
        return deviceToken;
    }
}
