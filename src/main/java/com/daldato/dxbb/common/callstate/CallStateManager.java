/*
 * Acts as a static fan-out for the whole process: listeners register here, and CallStateObserver
 * calls the package-private notify methods. Those methods run each listener on the caller's
 * thread.
 */
package com.daldato.dxbb.common.callstate;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each call event that CallStateObserver sees to every registered listener, in the order
 * they were added. A listener added twice is kept once.
 */
public class CallStateManager {

    /**
     * Copy-on-write lets a listener add or remove itself during a notification, while the running
     * loop keeps the snapshot it started with.
     */
    private static final CopyOnWriteArrayList<PhoneStateListener> listeners =
            new CopyOnWriteArrayList<PhoneStateListener>();

    public static void addListener(PhoneStateListener listener) {
        // A null listener is ignored instead of stored.
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public static void removeListener(PhoneStateListener listener) {
        listeners.remove(listener);
    }

    static void notifyOutgoingCall(String outgoingNumber) {
        for (PhoneStateListener listener : listeners) {
            listener.onOutgoingCall(outgoingNumber);
        }
    }

    static void notifyCallStateChanged(int state, String incomingNumber) {
        for (PhoneStateListener listener : listeners) {
            listener.onCallStateChanged(state, incomingNumber);
        }
    }
}
