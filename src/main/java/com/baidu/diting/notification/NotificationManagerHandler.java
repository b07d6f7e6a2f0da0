/*
 * Singleton that subscribes one listener per push type code in mFilters with PushServiceManager,
 * each behind a filter that accepts only messages of exactly that type. registerPushFilters walks
 * the codes, and createManager maps each code to its listener. A code with no listener stops
 * registration with IllegalArgumentException, and codes registered before it stay registered.
 */
package com.baidu.diting.notification;

import com.baidu.android.push.PushMessage;
import com.baidu.android.push.PushServiceManager;
import com.baidu.diting.feedback.FeedbackChatManager;

/**
 * <pre>
 * register push filters.
 * </pre>
 */
public enum NotificationManagerHandler {
    INSTANCE;

    //records all types you want to receive message from Push Service. 
    private int[] mFilters = {3100, 7000};

    public void registerPushFilters() {
        for (int pushType : mFilters) {
            register(pushType);
        }
    }

    private void register(final int type) {
        PushServiceManager.PushMessageListener listener = createManager(type);

        if (listener == null) {
            throw new IllegalArgumentException("Is type " + type 
                    + " exists?");
        }

        PushServiceManager.PushMessageFilter filter = new PushServiceManager.PushMessageFilter() {    
            @Override
            public boolean accept(PushMessage pushMessage) {
                // Compares against the captured type, so each registered filter passes only its
                // own code.
                return pushMessage.getType() == type;
            }
        };

        PushServiceManager.getInstance().addListener(filter, listener);
    }

    public PushServiceManager.PushMessageListener createManager(int type) {
        PushServiceManager.PushMessageListener listener = null;

        switch(type) {
            case 3100:
                listener = FeedbackChatManager.getInstance();
                break;
            case 7000:
                listener = PushYellowPageManager.getInstance();
                break;
            // Unknown codes return null, which register turns into an exception.
            default:
                break;
        }

        return listener;
    }

}
