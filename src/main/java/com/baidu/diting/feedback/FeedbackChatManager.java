/*
 * Process-wide singleton that moves feedback between the app, a remote feedback service and local
 * storage. sendFeedback and pullReplies turn Gson-serialised bodies into JSON and queue them as
 * Volley POST requests. Their listeners parse the replies, update storage and preferences, and
 * report results as FeedbackEvent objects. postEvent always posts through the main looper before
 * reaching the global event bus, so subscribers get events on the UI thread. Push messages are
 * likewise passed to a NotificationChain of show filters on the main thread, and loadLocalMessages
 * reads stored messages on a pooled thread.
 */
package com.baidu.diting.feedback;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.android.TipsProviderManager;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.push.PushMessage;
import com.baidu.android.push.PushServiceManager;
import com.baidu.android.volley.VolleyManager;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.dao.DaoHelper;
import com.baidu.diting.stats.DTStatsCommon;
import com.baidu.duphone.encrypt.MD5Util;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackChatManager implements PushServiceManager.PushMessageListener {
    public static final String PRODUCT_NAME = "dianxin";

    public static final int PLATFORM_ANDROID = 1;

    /**
     * Sent as the limit of each pull request.
     */
    public static final int PAGE_LIMIT = 500;

    public static final String UI_POSITION_SETTING = "setting";

    /**
     * Created eagerly when the class loads, so the constructor binds its handler to the main
     * looper no matter which thread first touches the class.
     */
    private static FeedbackChatManager INSTANCE = new FeedbackChatManager();

    /**
     * Set to the message most recently passed to sendFeedback; only its content is read, within
     * that same call.
     */
    private FeedbackMessageReplyInfo currentSendInfo;

    public static FeedbackChatManager getInstance() {
        return INSTANCE;
    }

    private NotificationChain showChain;

    private Handler handler;
    private ExecutorService executor;

    private FeedbackChatManager() {
        showChain = new NotificationChain();
        // The chain starts with the tips provider's feedback filter; further filters come and go
        // through addShowFilter and removeShowFilter.
        showChain.addFilter(TipsProviderManager.INSTANCE.getFeedbackNotifyFilter());

        handler = new Handler(Looper.getMainLooper());
        // A cached pool creates threads as needed and reuses idle ones for later loadLocalMessages
        // calls.
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void onMessage(final PushMessage message) {
        DebugLog.debug("recieved pushed msg");

        // Dispatch moves onto the main thread, whichever thread delivered the push.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showChain.dispatch(message);
            }
        });
    }

    public void addShowFilter(NotificationChain.ShowFilter filter) {
        showChain.addFilter(filter);
    }

    public void removeShowFilter(NotificationChain.ShowFilter filter) {
        showChain.removeFilter(filter);
    }

    public void sendFeedback(FeedbackMessageReplyInfo info) {
        if (info != null) {
            currentSendInfo = info;
            FeedbackMessage message = new FeedbackMessage();
            // An empty username and a zero userid both sign as empty strings, through nullToEmpty
            // and longToString.
            message.username = "";
            message.userid = 0L;
            message.product = PRODUCT_NAME;
            message.version = DTStatsCommon.getAppVersion(DuphoneApplication.getInstance());
            message.platform = PLATFORM_ANDROID;
            message.pversion = DTStatsCommon.getOsVersion();
            message.phone = DTStatsCommon.getModel();
            message.network = DTStatsCommon.getNetTypeName(DuphoneApplication.getInstance());
            message.uiposition = UI_POSITION_SETTING;
            message.content = currentSendInfo.content;
            message.contact = "";
            message.deviceToken = PushServiceManager.getInstance().getDeviceToken();
            message.uuid = DTStatsCommon.getDeviceId2(DuphoneApplication.getInstance());
            // The signature is computed after every other field is set, since signMessage reads
            // them all. The md5 field itself is not part of the signed text.
            message.md5 = signMessage(message);

            // Serialised with Gson and reparsed into a JSONObject, because JsonObjectRequest takes
            // its body as a JSONObject.
            String body = new Gson().toJson(message);
            JsonObjectRequest sendRequest = null;
            try {
                sendRequest = new JsonObjectRequest(Request.Method.POST, ApiConstants.buildUrl(
                        ApiConstants.BASE_URL, "/json/feedbackService/feedback"), new JSONObject(body),
                        newSendSuccessListener(info), newSendErrorListener(info));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyManager.getInstance(DuphoneApplication.getInstance()).addRequest(sendRequest);
        }
    }

    /**
     * Only a failure is recorded. Passing false does nothing, so a successful send is neither
     * saved here nor clears an earlier failed flag.
     */
    private void markSendFailed(FeedbackMessageReplyInfo info, boolean failed) {
        if (info != null && failed) {
            info.isFailed = failed;
            DaoHelper.getInstance().saveFeedback(info);
        }
    }

    /**
     * A factory rather than a shared field, because each listener must capture the message it
     * reports on.
     */
    private Response.Listener<JSONObject> newSendSuccessListener(final FeedbackMessageReplyInfo sentInfo) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                DebugLog.debug(response);

                // Parsing, events and storage run on a new thread instead of the thread Volley
                // delivers on. Events still reach subscribers on the main thread through
                // postEvent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean failed;
                        if (response == null) {
                            postEvent(FeedbackEvent.SendFailedEvent.create(sentInfo, null));
                            failed = true;
                        } else {
                            FeedbackResponse feedbackResponse = new Gson().fromJson(response.toString(),
                                    FeedbackResponse.class);
                            // A status of 0 counts as success; any other status forwards the
                            // response's error in the failed event.
                            if (feedbackResponse.status == 0) {
                                postEvent(FeedbackEvent.SendSuccessedEvent.create(sentInfo));
                                failed = false;
                            } else {
                                postEvent(FeedbackEvent.SendFailedEvent.create(sentInfo, feedbackResponse.error));
                                failed = true;
                            }
                        }
                        markSendFailed(sentInfo, failed);
                    }
                }).start();
            }
        };
    }

    private Response.ErrorListener newSendErrorListener(final FeedbackMessageReplyInfo sentInfo) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path, this runs directly in the callback without a new
                // thread, so saveFeedback happens on the delivering thread.
                DebugLog.debug(error.toString());
                postEvent(FeedbackEvent.SendFailedEvent.create(sentInfo, null));
                markSendFailed(sentInfo, true);
            }
        };
    }

    /**
     * Requests up to PAGE_LIMIT replies for this device's uuid; the type argument is passed
     * through unchanged.
     */
    public void pullReplies(int type) {
        PullFeedbackRequest request = new PullFeedbackRequest();
        request.limit = PAGE_LIMIT;
        request.uuid = DTStatsCommon.getDeviceId2(DuphoneApplication.getInstance());
        request.type = type;

        long latestCreateTime = Preferences.getKeyLatestCreateTime();
        DebugLog.debug("latestCreateTime = " + latestCreateTime);
        // A stored time of 0 means no pull has saved a time yet, so startTime is left untouched.
        if (latestCreateTime != 0L) {
            request.startTime = latestCreateTime;
        }
        String body = new Gson().toJson(request);
        JsonObjectRequest pullRequset = null;
        try {
            pullRequset = new JsonObjectRequest(Request.Method.POST, ApiConstants.buildUrl(ApiConstants.BASE_URL,
                    "/json/feedbackService/getFeedbackReply"), new JSONObject(body), pullSuccessListener,
                    pullErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyManager.getInstance(DuphoneApplication.getInstance()).addRequest(pullRequset);
    }

    /**
     * A single shared listener serves every pull, since it needs no per-request state.
     */
    private Response.Listener<JSONObject> pullSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debug(response);
                    if (response == null) {
                        postEvent(FeedbackEvent.PullFailedEvent.create());
                    } else {
                        PullFeedbackResponse pullFeedbackResponse = new Gson().fromJson(response.toString(),
                                PullFeedbackResponse.class);
                        if (pullFeedbackResponse.status == 0) {
                            postEvent(FeedbackEvent.PullSuccessedEvent.create(pullFeedbackResponse.messageReplyInfo));
                            // The event is posted first; the list and the latest time are then
                            // stored on this background thread.
                            DaoHelper.getInstance().saveFeedbackList(pullFeedbackResponse.messageReplyInfo);

                            // Saved after the list, so the next pullReplies starts from the last
                            // reply just received.
                            saveLatestCreateTime(pullFeedbackResponse.messageReplyInfo);
                        } else {
                            postEvent(FeedbackEvent.PullFailedEvent.create());
                        }
                    }
                }
            }).start();
        }
    };

    private Response.ErrorListener pullErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DebugLog.debug(error.toString());

            postEvent(FeedbackEvent.PullFailedEvent.create());
        }
    };

    /**
     * Uses the last element's createTime: replies with times 100, 200 and 300 store 300. A null or
     * empty list, or a null last entry, leaves the stored time unchanged.
     */
    private void saveLatestCreateTime(List<FeedbackMessageReplyInfo> messages) {
        if (messages != null && messages.size() > 0) {
            FeedbackMessageReplyInfo info = messages.get(messages.size() - 1);
            if (info != null) {
                Preferences.setKeyLatestCreateTime(info.createTime);
            }
        }
    }

    /**
     * Reads the stored messages off the UI thread and posts them, with a greeting message placed
     * first, as a LocalDataEvent.
     */
    public void loadLocalMessages() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FeedbackMessageReplyInfo> list = DaoHelper.getInstance().getFeedbackList();
                // With nothing stored, the greeting time is reset to now. Otherwise the time saved
                // earlier is reused, so the greeting keeps the same stamp across visits.
                if (list.size() == 0) {
                    Preferences.setFeedbackHintTime(System.currentTimeMillis());
                }
                FeedbackMessageReplyInfo hintMsg = new FeedbackMessageReplyInfo();
                hintMsg.isFailed = false;
                hintMsg.createTime = Preferences.getFeedbackHintTime();
                hintMsg.type = 2;
                hintMsg.content = "Hi，您好，很高兴为您服务，我们会尽快回复您的反馈。您也可以参考热点问题。";
                // The greeting goes in at index 0, the row the adapter renders as the welcome text
                // with the FAQ link.
                list.add(0, hintMsg);
                postEvent(FeedbackEvent.LocalDataEvent.create(list));
            }
        });
    }

    /**
     * Concatenates a fixed prefix and the fields in a set order, with no separators, then takes
     * the MD5 of the result. Changing the order, or how null and zero are rendered, changes the
     * digest.
     */
    private String signMessage(FeedbackMessage message) {
        StringBuilder builder = new StringBuilder();
        builder.append("FEEDBACK_SIGN_SALT_PLACEHOLDER");
        builder.append(nullToEmpty(message.username));
        builder.append(longToString(message.userid));
        builder.append(nullToEmpty(message.product));
        builder.append(nullToEmpty(message.version));
        // platform is an int, so platform + "" is never null; for example, 1 becomes "1".
        builder.append(nullToEmpty(message.platform + ""));
        builder.append(nullToEmpty(message.pversion));
        builder.append(nullToEmpty(message.phone));
        builder.append(nullToEmpty(message.network));
        builder.append(nullToEmpty(message.uiposition));
        builder.append(nullToEmpty(message.content));
        builder.append(nullToEmpty(message.contact));
        builder.append(nullToEmpty(message.deviceToken));
        builder.append(nullToEmpty(message.uuid));

        return MD5Util.md5(builder.toString());
    }

    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * 0 becomes "" rather than "0", so an unset userid adds nothing to the signed text.
     */
    private String longToString(long longValue) {
        return longValue == 0L ? "" : Long.toString(longValue);
    }

    /**
     * Callers on any thread can use this, and bus subscribers always run on the main thread.
     */
    private void postEvent(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBusFactory.globalBus.post(event);
            }
        });
    }
}
