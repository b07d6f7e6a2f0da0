/*
 * Base for push listeners that move each incoming message onto the main thread and hand it to a
 * NotificationChain. Subclasses add or remove show filters on that chain through the two filter
 * methods.
 */
package com.baidu.diting.notification;

import android.os.Handler;
import android.os.Looper;

import com.baidu.android.push.PushMessage;
import com.baidu.android.push.PushServiceManager;
import com.baidu.diting.feedback.NotificationChain;

public abstract class AbstractPushReciever implements PushServiceManager.PushMessageListener {
    protected NotificationChain chain = new NotificationChain();
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onMessage(final PushMessage message) {
        // Posting to the main looper makes dispatch and every filter run on the UI thread,
        // whatever thread delivered the message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                chain.dispatch(message);
            }
        });
    }

    public void addShowFilter(NotificationChain.ShowFilter filter) {
        chain.addFilter(filter);
    }

    public void removeShowFilter(NotificationChain.ShowFilter filter) {
        chain.removeFilter(filter);
    }
}
