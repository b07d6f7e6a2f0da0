/*
 * Enum singleton that builds the call-log and contact stores in init and hands them out, both
 * sharing one Otto bus. Each constant's getters return null until init has run on that constant.
 */
package com.baidu.diting.phonedata;

import android.content.Context;

import com.baidu.android.debug.StopWatch;
import com.squareup.otto.Bus;

public enum PhoneDataManager {
    
    INSTANCE,
    PhoneDataManager;

    private ICallLogStore callLogStore;

    private IContactStore contactStore;

    /**
     * Otto's default Bus accepts posts only on the main thread, which is why ContactStore delivers
     * events through a Handler.
     */
    public final static Bus EVENT_BUS = new Bus();

    /**
     * The stores are created here, so this must run before getCallLogStore and getContactStore.
     */
    public void init(Context context) {
        StopWatch sw = new StopWatch();
        sw.getElapsedTime();
        callLogStore = new CalllogStore(context, EVENT_BUS);
        contactStore = new ContactStore(context, EVENT_BUS);
        sw.getLapTime();
        sw.stop();
    }

    public ICallLogStore getCallLogStore() {
        return callLogStore;
    }

    public IContactStore getContactStore() {
        return contactStore;
    }
}
