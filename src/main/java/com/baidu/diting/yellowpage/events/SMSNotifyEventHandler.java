/*
 * Connects SMS monitoring events on the global bus to one SMSReceiver. A StartMonitorEvent builds
 * and registers the receiver and schedules a delayed task that unregisters it. An
 * UpdateMonitorEvent in the enabled state cancels that task. register and unregister subscribe
 * this object to the global bus and switch the receiver's direct-callback mode on or off; the
 * registered flag makes repeated calls no-ops.
 */
package com.baidu.diting.yellowpage.events;

import android.content.Context;

import com.baidu.android.debug.DebugLog;
import com.baidu.diting.event.HandlerHolder;
import com.baidu.diting.sms.SMSReceiver;
import com.daldato.dxbb.EventBusFactory;
import com.squareup.otto.Subscribe;

public class SMSNotifyEventHandler {
    private SMSReceiver receiver;
    private Context context;
    private boolean registered;
    /**
     * Pending delayed unregister, kept in a field so updateSMSReceiver can cancel it.
     */
    private Runnable timeoutTask;

    private SMSNotifyEventHandler(Context context) {
        this.context = context;
    }

    public static SMSNotifyEventHandler create(Context context) {
        return new SMSNotifyEventHandler(context);
    }

    @Subscribe
    public void onStart(SMSNotifyEvent.StartMonitorEvent event) {
        if (event != null) {
            startReceiver(event);
        }
    }

    @Subscribe
    public void updateSMSReceiver(SMSNotifyEvent.UpdateMonitorEvent event) {
        if (event != null && event.state == SMSNotifyEvent.UpdateMonitorEvent.STATE_ENABLED) {
            // Removing the task keeps the receiver registered beyond the requested delay.
            HandlerHolder.removeCallbacks(timeoutTask);
        }
    }

    private void startReceiver(SMSNotifyEvent.StartMonitorEvent event) {
        // Only the first start event takes effect; later ones are ignored as long as this field
        // holds a receiver.
        if (receiver == null) {
            receiver = new SMSReceiver(event.senderNumber, event.matchText, event.callback);
            receiver.register(context);
            // Stops listening for SMS once the delay has passed
            timeoutTask = new Runnable() {

                @Override
                public void run() {
                    if (receiver != null) {
                        receiver.unregister(context);
                    }
                }
            };
            HandlerHolder.postDelayed(timeoutTask, event.delayMillis);
        }
    }

    public void unregister() {
        // Guard makes a second unregister call do nothing; register uses the mirror check.
        if (registered) {
            registered = false;
            if (receiver != null) {
                receiver.setDirectCallback(false);
            }
            DebugLog.debug("unregister eventhandler");
            EventBusFactory.globalBus.unregister(this);
        }
    }

    public void register() {
        if (!registered) {
            registered = true;
            DebugLog.debug("register eventhandler");
            if (receiver != null) {
                receiver.setDirectCallback(true);
            }
            EventBusFactory.globalBus.register(this);
        }
    }
}
