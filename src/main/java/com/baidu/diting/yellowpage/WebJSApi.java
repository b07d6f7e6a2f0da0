/*
 * Exposes the methods that yellow-page pages call from JavaScript and routes each one into the
 * app. They cover dialing, records kept by YellowPageManagerV2, event-bus posts and the popup flag
 * read by FNWebFragment. Calls arrive off the main thread, so work that touches views or the buses
 * moves there with runOnUiThread, while plain setters run where they are called. startSmsMonitor
 * answers the page later by loading a javascript: URL into the fragment's WebView.
 */
package com.baidu.diting.yellowpage;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.baidu.diting.yellowpage.entity.v2.MenuSetEntity;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.baidu.diting.yellowpage.events.FavoritePageLoadedEvent;
import com.baidu.diting.yellowpage.events.MenuSetEvent;
import com.baidu.diting.yellowpage.events.SMSNotifyEvent;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.utils.ContactUtils;
import com.google.gson.Gson;

/**
 * What the yellow-page web pages may call, as window.ecomdx.NAME(...). Bus posts are made on the
 * main thread, since JavaScript calls arrive on a WebView thread.
 */
public class WebJSApi {

    private final Activity activity;
    private final FNWebFragment fragment;

    public WebJSApi(Activity activity, FNWebFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** Calls a number through the dialer. */
    @JavascriptInterface
    public void call(final String number) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialing starts an activity, so it runs on the UI thread and not on the WebView
                // thread that made the call.
                ContactUtils.call(activity, number);
            }
        });
    }

    /** Records a shop the user looked at, for the "recently browsed" list of the home page. */
    @JavascriptInterface
    public void saveBrowseRecord(String name, String tel, String url) {
        // Runs on the calling JavaScript thread; no switch to the main thread is made.
        YellowPageManagerV2.getInstance().saveBrowseRecord(name, tel, url);
    }

    /** Tells whether the user has favourites (shows on the home page's favourites button). */
    @JavascriptInterface
    public void setHasFavorite(boolean hasFavorite) {
        YellowPageManagerV2.getInstance().setHasFavorite(hasFavorite);
    }

    /** Tells the favourites screen whether its page has loaded (shows its edit box). */
    @JavascriptInterface
    public void favoritePageLoaded(final boolean loaded) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YellowPageManagerV2.bus.post(new FavoritePageLoadedEvent(loaded));
            }
        });
    }

    /**
     * Sets the action-bar menu: {"menuset":[{"id":1,"text":"..","badge":0,"iconUrl":".."}],
     * "callbackFuncName":"name"}. Picking item id runs javascript:name(id).
     */
    @JavascriptInterface
    public void setMenu(String json) {
        // Parsing happens on the calling thread, so only the finished entity crosses to the UI
        // thread. A malformed string makes Gson throw here, before anything is posted.
        final MenuSetEntity entity = new Gson().fromJson(json, MenuSetEntity.class);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBusFactory.globalBus.post(MenuSetEvent.create(entity));
            }
        });
    }

    /** Tells the app whether the page shows a popup; BACK then calls the page's closePop(). */
    @JavascriptInterface
    public void setPopupOpen(boolean open) {
        // The field is static, so it is shared by every FNWebFragment and not only by the one that
        // owns this object.
        FNWebFragment.popupOpen = open;
    }

    /** Passes the query for the Dianping ROI report and sends it. */
    @JavascriptInterface
    public void reportDianpingRoi(String query) {
        YellowPageManagerV2.getInstance().setDianpingRoi(query);
        YellowPageManagerV2.getInstance().requestDianpingRoi();
    }

    /**
     * Watches incoming SMS from senderNumber for delayMillis; a message is posted to url and the
     * page's function callbackFuncName(text) is then called with it.
     */
    @JavascriptInterface
    public void startSmsMonitor(String senderNumber, String url, long delayMillis,
            final String callbackFuncName) {
        // The SMS callback may fire on any thread, so it switches to the UI thread before loading
        // the script.
        final SMSNotifyEvent.StartMonitorEvent event = SMSNotifyEvent.StartMonitorEvent.create(
                senderNumber, url, new SMSNotifyEvent.SMSReceivedCallback() {
                    @Override
                    public void onSmsReceived(final String text) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // JSONObject.quote turns the text into a quoted, escaped
                                // JavaScript string: a message Code "42" is passed as "Code
                                // \"42\"", so quotes or line breaks in the SMS cannot break the
                                // call.
                                fragment.loadUrlInWebView("javascript:" + callbackFuncName + "("
                                        + org.json.JSONObject.quote(text) + ")");
                            }
                        });
                    }
                }, delayMillis);
        // The event is built on the calling thread and only posted on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBusFactory.globalBus.post(event);
            }
        });
    }
}
