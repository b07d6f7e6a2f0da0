/*
 * Waits for an incoming text from one phone number, using either a broadcast receiver for received
 * SMS or a content observer on the SMS provider. When a message arrives, handleSms either passes
 * its body straight to the callback or posts it to a server URL with sender, own number and time.
 * The server's JSON reply may raise a notification that opens FNFragmentActivity. After handleSms
 * runs, notifyUpdate unregisters and posts an update event on the main thread, so each
 * registration handles one arrival. register and unregister pick the same mode from
 * isDirectCallbackRequired, which depends on the device brand and system.
 */
package com.baidu.diting.sms;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.volley.VolleyManager;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.event.HandlerHolder;
import com.baidu.diting.stats.DTStatsCommon;
import com.baidu.diting.yellowpage.commons.PhoneModelUtils;
import com.baidu.diting.yellowpage.entity.v2.YellowNotifyEntity;
import com.baidu.diting.yellowpage.events.SMSNotifyEvent;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.api.BaseDuphoneRequest;
import com.daldato.dxbb.common.notification.NotificationUtils;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.google.gson.Gson;

import org.json.JSONObject;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * isSuccess value in the server data that marks a failed balance query; it leads to a stat
     * event instead of a notification.
     */
    private static final String VALUE_FAIL = "fail";
    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private String phoneNumber;
    private SMSNotifyEvent.SMSReceivedCallback callback;
    private String url;
    /**
     * Shared by both modes so register and unregister each act once per cycle.
     */
    private boolean registered = false;
    /**
     * Read in handleSms: true hands the body to callback, false posts it to url.
     */
    private boolean directCallback = true;
    /**
     * Bound to the main looper so notifyUpdate posts its event on the UI thread, whichever thread
     * handled the SMS.
     */
    private Handler handler;
    /**
     * Set only when registered in observer mode; unregisterReceiver2 needs it to remove that
     * observer.
     */
    private SMSContent smsContent;
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            parseResponse(response);
        }

        public void parseResponse(final String response) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A reply with status 0 and a data object is mapped by Gson to
                        // YellowNotifyEntity; other statuses are ignored, and parse errors are
                        // caught below and only printed.
                        JSONObject jResponse = new JSONObject(response);
                        int statusCode = jResponse.getInt("status");
                        DebugLog.debug(response);
                        if (statusCode == 0) {
                            JSONObject storeSms = jResponse.getJSONObject("data");
                            YellowNotifyEntity yie = null;
                            if (storeSms != null) {
                                yie = new Gson().fromJson(storeSms.toString(), YellowNotifyEntity.class);
                            }

                            if (yie != null) {
                                // "fail" records the query_balance_failed event; any other value,
                                // including null, shows the notification.
                                if (VALUE_FAIL.equals(yie.isSuccess)) {
                                    StatWrapper.event(DuphoneApplication.getInstance(), "query_balance_failed", "data", 1);
                                } else {
                                    // Tapping the notification opens FNFragmentActivity with the
                                    // entity's title and jump URL in a bundle stored under
                                    // "bundle", with type "v".
                                    Intent intent = new Intent(DuphoneApplication.getInstance(), FNFragmentActivity.class);
                                    intent.putExtra("KEY_INTENT_NOTIFICATION", true);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("INTENT_EXTRA_CATEGORY_TITLE", yie.title);
                                    bundle.putString("INTENT_EXTRA_CATEGORY_URL", yie.jumbUrl);
                                    bundle.putString("INTENT_EXTRA_CATEGORY_TYPE", "v");
                                    intent.putExtra("bundle", bundle);
                                    // The notification shows noticeTitle and noticeContent in the
                                    // custom notification layout, uses an id allocated under
                                    // "query_balance", and reports the query_balance_show stat
                                    // event.
                                    NotificationUtils
                                            .showNotificationWithStatEvent(DuphoneApplication.getInstance(),
                                                    false,
                                                    com.daldato.dxbb.common.notification.Preferences.allocateNotificationId("query_balance"),
                                                    intent,
                                                    yie.noticeTitle,
                                                    yie.noticeContent,
                                                    R.drawable.ic_launcher,
                                                    "query_balance_show",
                                                    "notify", true,
                                                    new RemoteViews(DuphoneApplication.getInstance().getPackageName(),
                                                            R.layout.notification), true);

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Request failures are only printed; no retry is made, and notifyUpdate has already
            // unregistered by then.
            error.printStackTrace();
        }
    };

    /**
     * phoneNumber is the only sender handled, url is the endpoint for the server path, and
     * callback gets the body on the direct path; nothing listens until register is called.
     */
    public SMSReceiver(String phoneNumber, String url, SMSNotifyEvent.SMSReceivedCallback callback) {
        this.callback = callback;
        this.url = url;
        this.phoneNumber = phoneNumber;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public boolean isRegistered() {
        return registered;
    }

    public void unregister(Context context) {
        DebugLog.debug("unregister sms " + toString());
        // The mode is worked out again from the device, so it matches the one register chose.
        unregisterReceiver2(context, isDirectCallbackRequired());
    }

    /**
     * isModelRequired with an observer present removes that observer; otherwise the broadcast
     * receiver is unregistered from the application context, and any exception from that is
     * caught. registered is cleared either way.
     */
    public void unregisterReceiver2(Context context, boolean isModelRequired) {
        if (context != null && registered) {
            if (isModelRequired && smsContent != null) {
                smsContent.unregisterObserver();
            } else {
                try {
                    context.getApplicationContext().unregisterReceiver(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            registered = false;
        }
    }

    /**
     * Observer mode watches the SMS provider on the main handler; broadcast mode registers for
     * SMS_RECEIVED at the highest priority, so this receiver comes early among ordered receivers.
     */
    private void registerReceiver2(final Context context, boolean isModelRequired) {
        if (context != null && !registered) {
            if (isModelRequired) {
                smsContent = new SMSContent(HandlerHolder.mainHandler, context.getApplicationContext()
                        .getContentResolver());
                smsContent.registerObserver();
            } else {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_SMS_RECEIVED);
                intentFilter.setPriority(Integer.MAX_VALUE);
                context.getApplicationContext().registerReceiver(this, intentFilter);
            }

            registered = true;
        }
    }

    /**
     * A second call while already registered does nothing.
     */
    public void register(Context context) {
        DebugLog.debug("register sms " + toString());
        registerReceiver2(context, isDirectCallbackRequired());
    }

    /**
     * Used on devices picked by isDirectCallbackRequired; on each change to the SMS provider it
     * reads the newest unread inbox message.
     */
    private class SMSContent extends ContentObserver {
        private static final String SMS_URI = "content://sms";
        private ContentResolver resolver;

        protected void registerObserver() {
            DebugLog.debug("register sms observer");
            resolver.registerContentObserver(Uri.parse(SMS_URI), true, this);
        }

        protected void unregisterObserver() {
            DebugLog.debug("unregister sms observer");
            try {
                resolver.unregisterContentObserver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private SMSContent(Handler handler, ContentResolver resolver) {
            super(handler);
            this.resolver = resolver;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Unread inbox messages, newest first; only the first row is examined.
            Cursor cursor = resolver.query(Uri.parse(SMS_URI + "/inbox"),
                    new String[]{"_id", "address", "body", "date"}, "read=?",
                    new String[]{"0"}, "date desc");
            if (cursor == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            try {
                String smsNumber = "";
                String content = "";
                String time = "";
                String from = "";
                String to = "";
                // Own number, sent to the server as "to".
                to = DTStatsCommon.getOwnNumber();
                if (cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex("address");
                    if (numberIndex != -1) {
                        smsNumber = cursor.getString(numberIndex);
                    }
                    // A newest unread message from any other number returns here with the observer
                    // still registered, so it keeps waiting.
                    if (!smsNumber.equals(phoneNumber)) {
                        return;
                    }
                    from = smsNumber;

                    int contentIndex = cursor.getColumnIndex("body");
                    if (contentIndex != -1) {
                        content = cursor.getString(contentIndex);
                    }

                    int timeIndex = cursor.getColumnIndex("date");
                    if (timeIndex != -1) {
                        time = String.valueOf(System.currentTimeMillis());
                    }
                }
                // If the inbox query has no rows, content stays "", so handleSms returns false and
                // notifyUpdate still unregisters.
                if (!handleSms(from, to, time, content)) {
                    notifyUpdate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * handleSms reads this flag when a message arrives, so it must be set before then.
     */
    public void setDirectCallback(boolean isDirectCallback) {
        this.directCallback = isDirectCallback;
        DebugLog.debug("isDirectCallback = " + directCallback);
    }

    /**
     * 解析收到的短信，如果不满足直接回调条件，就走server
     *
     * @return true表示已直接回调，false表示内容为空或已走server
     */
    private boolean handleSms(String from, String to, String time, String smsContentBodyString) {
        // Returns true only on the direct path, where notifyUpdate has already run. The empty and
        // server paths return false and the caller runs notifyUpdate, so each call ends in exactly
        // one notifyUpdate.
        boolean shouldRequestServer = true;
        if (TextUtils.isEmpty(smsContentBodyString)) {
            shouldRequestServer = false;
        } else {
            DebugLog.debug(smsContentBodyString + "   " + directCallback);
            if (directCallback) {
                callback.onSmsReceived(smsContentBodyString);
                notifyUpdate();
            } else {
                // The server path POSTs from, to, sendTime and message with the device IMEI to
                // url; the reply reaches responseListener later on Volley's delivery.
                VolleyManager volleyManager = VolleyManager.getInstance(DuphoneApplication.getInstance());
                String imei = DTStatsCommon.getImei(DuphoneApplication.getInstance());
                BaseDuphoneRequest baseData = new BaseDuphoneRequest(Request.Method.POST, imei, url,
                        responseListener, errorListener);
                baseData.addParam("from", from);
                baseData.addParam("to", to);
                baseData.addParam("sendTime", time);
                baseData.addParam("message", smsContentBodyString);
                volleyManager.addRequest(baseData);
                shouldRequestServer = false;
            }
        }
        return shouldRequestServer;
    }

    /**
     * 接收到短信处理
     */
    private void processSmsIntent(Context context, Intent intent) {
        // Returns without unregistering when the intent has no extras or no target number is set.
        Bundle bundle = intent.getExtras();
        if (null == bundle || TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // "pdus" holds one byte array per SMS segment, so one long text arrives as several PDUs.
        Object[] objectArray = (Object[]) bundle.get("pdus");
        SmsMessage[] smsMessages = new SmsMessage[objectArray.length];
        String smsNumber = "";
        String smsContentBodyString = "";
        String time = "";
        String from = "";
        String to = "";
        for (int index = 0; index < objectArray.length; index++) {
            smsMessages[index] = SmsMessage.createFromPdu((byte[]) objectArray[index]);

            from = smsMessages[index].getDisplayOriginatingAddress();
            // PDUs with no sender address are skipped.
            if (TextUtils.isEmpty(from)) {
                continue;
            }
            // Bodies of matching segments are joined in PDU order, and time comes from the last
            // matching one: segments "Balance 12." and "34 left" become "Balance 12.34 left".
            if (from.equals(phoneNumber)) {
                to = DTStatsCommon.getOwnNumber();
                time = smsMessages[index].getTimestampMillis() + "";
                smsContentBodyString += smsMessages[index].getDisplayMessageBody();
                smsNumber = from;
            }
        }

        // If no PDU came from phoneNumber, the body stays empty, so handleSms returns false and
        // notifyUpdate unregisters even though nothing matched.
        if (!handleSms(smsNumber, to, time, smsContentBodyString)) {
            notifyUpdate();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and other actions are ignored.
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (!ACTION_SMS_RECEIVED.equals(action)) {
            return;
        }

        processSmsIntent(context, intent);
    }

    /**
     * Meizu devices, matched by brand in any letter case, and MIUI V5 use the content observer
     * instead of the SMS broadcast.
     */
    private boolean isDirectCallbackRequired() {
        return "meizu".equals(DTStatsCommon.getBrand().toLowerCase()) || PhoneModelUtils.isMiuiV5();
    }

    /**
     * Unregisters with the application context at once, then posts UpdateMonitorEvent(1) to the
     * global bus on the main thread.
     */
    private void notifyUpdate() {
        unregister(DuphoneApplication.getInstance());
        handler.post(new Runnable() {

            @Override
            public void run() {
                EventBusFactory.globalBus.post(SMSNotifyEvent.UpdateMonitorEvent.create(1));
            }
        });
    }

}
