/*
 * Builds and posts the notification for a pulled push payload. show builds custom RemoteViews,
 * then on the main thread builds the tap Intent and a stat label and hands both to
 * NotificationUtils. On API 16 and above, a YELLOWPAGE payload with icons gets an expanded row per
 * icon that opens a web page, and a CALL payload gets up to CONTACT_LIMIT contact rows with call
 * and SMS buttons. Otherwise the plain notification layout is used. Every intent carries the
 * notification id and a label built from month, day and a type suffix.
 */
package com.baidu.diting.notification;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.android.debug.DebugLog;
import com.baidu.diting.bootloader.ImageLoaderManager;
import com.baidu.diting.fragment.FragmentTabAdapter;
import com.baidu.diting.timeline.TimeLineManager;
import com.baidu.diting.timeline.TimeLineUtils;
import com.baidu.diting.timeline.db.bean.ContactModel;
import com.baidu.diting.timeline.db.bean.RecommendInfo;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.notification.NotificationUtils;
import com.daldato.dxbb.findnumber.FNFragmentActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PushNotificationUtils {


    /**
     * Extra keys put on the intents built here; the opened activities read them back under these
     * exact strings.
     */
    public static final String EXTRA_KEY_NUMBER = "EXTRA_NUMBER";

    public static final String EXTRA_KEY_PUSH_ACTION = "EXTRA_PUSH_ACTION";

    public static final String EXTRA_KEY_NOTIFY_ID = "EXTRA_NOTIFY_ID";
    
    public static final String EXTRA_KEY_STAT_LABEL = "EXTRA_STAT_LABEL";

    /**
     * Set as the intent action on call and SMS buttons, while ACTION_CALL_INTENT or
     * ACTION_SMS_INTENT goes into EXTRA_KEY_PUSH_ACTION to tell the two apart.
     */
    public static final String ACTION_PUSH_INTENT =
            "com.baidu.diting.notification.ACTION_PUSH";

    public static final String ACTION_CALL_INTENT =
            "com.baidu.diting.notification.ACTION_CALL";

    public static final String ACTION_SMS_INTENT =
            "com.baidu.diting.notification.ACTION_SMS";

    /**
     * Values matched against PushYellowPageResponse.type to choose the layout and the target tab.
     */
    public static final String TYPE_YELLOWPAGE = "YELLOWPAGE";

    public static final String TYPE_CALL = "CALL";

    public static final String TYPE_CONTACT = "CONTACT";
    
    /**
     * The most contact rows a CALL notification shows.
     */
    private static final int CONTACT_LIMIT = 2;

    /**
     * A null response is ignored. The RemoteViews are built on the calling thread, which also runs
     * loadImageSync and the contact queries; only the intent building and the notification post
     * happen on the main thread.
     */
    public static void show(PushYellowPageResponse response, final int notifyId) {
        if (response != null) {
            DebugLog.debug(response.toString());
            final RemoteViews views = buildRemoteViews(response, notifyId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = buildTargetIntent(response, notifyId);
                    String statLabel = statDateLabel() + "_" + response.type;                    
                    intent.putExtra(EXTRA_KEY_STAT_LABEL, statLabel);
                    NotificationUtils.showNotificationWithStatEvent(DuphoneApplication.getInstance(),
                            false, notifyId, intent, response.noticeTitle,
                            response.noticeContent, R.drawable.ic_launcher,
                            "activity_push_notify", statLabel, true, views, true);
                }
            });
        }
    }

    private static RemoteViews buildRemoteViews(final PushYellowPageResponse response,
            final int notifyId) {

        RemoteViews views = createLayout(R.layout.notification);

        // Expanded layouts are used only from API 16. Older devices, other types and a YELLOWPAGE
        // payload without icons keep the plain notification layout.
        if (Build.VERSION.SDK_INT >= 16) {
            String type = response.type;
            if (TYPE_YELLOWPAGE.equals(type) && response.iconList != null
                    && response.iconList.size() > 0) {
                views = buildIconViews(response, response.iconList, notifyId);
            } else if (TYPE_CALL.equals(type)) {
                views = buildContactViews(notifyId);
            }
        }

        // Title, message and icon are set on whichever layout was chosen, the expanded ones
        // included.
        views.setTextViewText(R.id.title, response.noticeTitle);
        views.setTextViewText(R.id.message, response.noticeContent);
        views.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
        
        return views;
    }

    private static RemoteViews createLayout(int layout) {
        return new RemoteViews(
                DuphoneApplication.getInstance().getPackageName(),
                layout);
    }
    
    /**
     * FLAG_ONE_SHOT lets each PendingIntent fire once, and FLAG_UPDATE_CURRENT replaces the extras
     * of a matching earlier one. The id is the request code; since the row intents differ only in
     * extras, distinct ids are what keep their PendingIntents apart.
     */
    private static PendingIntent createPendingIntent(Intent intent, int id) {
        return PendingIntent.getActivity(DuphoneApplication.getInstance(), id, 
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @TargetApi(16)
    private static RemoteViews buildContactViews(int notifyId) {
        RemoteViews expandedView = createLayout(
                R.layout.expanded_notification);
        
        // The contacts come back in a HashMap keyed by name, so row order follows hash order
        // rather than list order.
        Map<String, String> contacts = queryContacts(CONTACT_LIMIT);
        
        expandedView.removeAllViews(R.id.expanded_layout);
        
        int index = 0;
        Set<String> keys = contacts.keySet();
        
        for (String name : keys) {
            String num = contacts.get(name);
            RemoteViews itemViews = createLayout(
                    R.layout.notification_dial_item);
            
            itemViews.setTextViewText(R.id.contact_name, name);
            PendingIntent dialIntent = buildCallPendingIntent(num,
                    ACTION_CALL_INTENT, notifyId, index);
            itemViews.setOnClickPendingIntent(R.id.contact_call, dialIntent);
            // Call buttons use request codes 0 and 1 and SMS buttons 10 and 11, so the four
            // PendingIntents do not replace each other. The offset of 10 keeps them apart as long
            // as fewer than 11 rows are built.
            PendingIntent smsIntent = buildCallPendingIntent(num,
                    ACTION_SMS_INTENT, notifyId, index + 10);
            itemViews.setOnClickPendingIntent(R.id.contact_sms, smsIntent);

            // A divider goes before every row but the first.
            if (index != 0) {
                expandedView.addView(R.id.expanded_layout,
                        createLayout(R.layout.push_item_empty_divider));
            }

            expandedView.addView(R.id.expanded_layout, itemViews);
            
            index++;
        }
        
        return expandedView;
    }

    /**
     * Collects up to limit name-to-number pairs. With more than limit starred contacts it picks
     * distinct names at random, otherwise it takes every starred contact. If that gives fewer than
     * limit names, it tops up from the synchronous recommendation list.
     */
    private static Map<String, String> queryContacts(final int limit) {
        DuphoneApplication context = DuphoneApplication.getInstance();
        Map<String, String> dialContacts = new HashMap<String, String>();
        List<ContactModel> starred = TimeLineUtils.getStarredContacts(context);
        final int size = starred.size();

        DebugLog.debug("starred contacts size = " + size);
        
        // Draws without replacement by removing each drawn entry from the list returned by
        // getStarredContacts.
        if (size > limit) {
            Random random = new Random();

            for (int i = 0; i < limit; i++) {
                int listSize = starred.size();

                if (listSize <= 0) {
                    break;
                }

                int index = random.nextInt(listSize) % listSize;
                ContactModel contactInfo = starred.get(index);

                if (!dialContacts.containsKey(contactInfo.name)) {
                    dialContacts.put(contactInfo.name, contactInfo.number);
                } else {
                    // A repeated name does not count toward the limit, and the drawn entry is
                    // still removed, so the list shrinks and the loop stops once it is empty.
                    // Example: starred names A, A, B with limit 2 may draw A, then the other A
                    // (retry), then B.
                    i--;
                }

                starred.remove(index);
            }
        } else if (size > 0) {
            for (int i = 0; i < size; i++) {
                ContactModel contactInfo = starred.get(i);

                if (!dialContacts.containsKey(contactInfo.name)) {
                    dialContacts.put(contactInfo.name, contactInfo.number);
                }
            }
        }

        // If the starred contacts gave fewer than limit names, recommendations fill the rest in
        // list order.
        final int currentSize = dialContacts.size();

        if (currentSize < limit) {
            List<RecommendInfo> recommends =
                    TimeLineManager.INSTANCE.getRecommdendsSync();

            if (recommends != null) {
                final int recommendSize = recommends.size();
                
                DebugLog.debug("current size = " + currentSize 
                        + "  recommend size = " + recommendSize);
                
                // Runs at most limit - currentSize times, so a null recommendation or one whose
                // name is already present uses up a slot without adding a row. With one starred
                // contact and limit 2, only recommends.get(0) is tried.
                for (int i = 0; i < limit - currentSize && i < recommendSize; i++) {
                    RecommendInfo info = recommends.get(i);
                    
                    if (info != null) {
                        DebugLog.debug("rec name = " + info.getName());
                        
                        if (!dialContacts.containsKey(info.getName())) {
                            dialContacts.put(info.getName(), info.getNumber());
                        }
                    }
                }
            }
        }

        return dialContacts;
    }

    @TargetApi(16)
    private static RemoteViews buildIconViews(PushYellowPageResponse response,
            List<PushYellowPageIcon> icons, int notifyId) {
        RemoteViews expandedView = createLayout(
                R.layout.expanded_notification);
        expandedView.setViewVisibility(R.id.divider, View.VISIBLE);
        expandedView.removeAllViews(R.id.expanded_layout);

        final int listLength = icons.size();
        int i = 0;
        for (i = 0; i < listLength; i++) {
            PushYellowPageIcon item = icons.get(i);
            if (item != null) {
                DebugLog.debug("url = " + item.url);

                Intent intent = buildWebIntent(response, item.title, item.url, 
                        notifyId);
                RemoteViews itemViews = createLayout(
                                R.layout.notification_yp_item);
                itemViews.setTextViewText(R.id.item_text, item.title);
                
                // Every row but the last shows its divider; if the last icon is null, the previous
                // row keeps its divider visible.
                if (i != listLength - 1) {
                    itemViews.setViewVisibility(R.id.item_divider,
                            View.VISIBLE);
                }

                PendingIntent pi = createPendingIntent(intent, i);
                itemViews.setOnClickPendingIntent(R.id.yp_item_layout, pi);
                
                // The bitmap loads synchronously on the caller's thread; if it comes back null, no
                // bitmap is set on the row.
                Bitmap img = ImageLoaderManager.getInstance().getImageLoader()
                        .loadImageSync(item.iconUrl);

                if (img != null) {
                    itemViews.setImageViewBitmap(R.id.item_img, img);
                }
                
                expandedView.addView(R.id.expanded_layout, itemViews);
            }
        }
        
        return expandedView;
    }

    /**
     * The default target is the main activity with a tab tag: YELLOW_PAGE for a YELLOWPAGE payload
     * without mainUrl, DIAL for CALL and HOME for CONTACT. A YELLOWPAGE payload with a mainUrl
     * opens the web activity instead, and any other type opens the main activity with no tab tag.
     */
    private static Intent buildTargetIntent(PushYellowPageResponse response,
            int notifyId) {
        Intent intent = new Intent();
        intent.setClass(DuphoneApplication.getInstance(), DXbbActivity.class);
        intent.putExtra(EXTRA_KEY_NOTIFY_ID, notifyId);
        String type = response.type;
        String url = response.mainUrl;
        
        if (type.equals(TYPE_YELLOWPAGE)) {
            if (TextUtils.isEmpty(url)) {
                intent.putExtra("action_tab_tag",
                        FragmentTabAdapter.TabType.YELLOW_PAGE.tag);
            } else {
                intent = buildWebIntent(response, response.title, url, notifyId);
            }
        } else if (type.equals(TYPE_CALL)) {
            intent.putExtra("action_tab_tag",
                    FragmentTabAdapter.TabType.DIAL.tag);
        } else if (type.equals(TYPE_CONTACT)) {
            intent.putExtra("action_tab_tag",
                    FragmentTabAdapter.TabType.HOME.tag);
        }

        return intent;
    }

    /**
     * The page title, URL and type travel in a nested Bundle under the key bundle, not as
     * top-level extras.
     */
    private static Intent buildWebIntent(PushYellowPageResponse response,
            String title, String url, int notifyId) {
        Intent intent = new Intent(DuphoneApplication.getInstance(),
                FNFragmentActivity.class);
        intent.putExtra(EXTRA_KEY_NOTIFY_ID, notifyId);
        Bundle extras = new Bundle();
        extras.putString("INTENT_EXTRA_CATEGORY_TITLE", title);
        extras.putString("INTENT_EXTRA_CATEGORY_URL", url);
        extras.putString("INTENT_EXTRA_CATEGORY_TYPE", "v");
        intent.putExtra("bundle", extras);
        
        // show later puts the same key on the main intent again, with the same format.
        String statLabel = statDateLabel() + "_" + response.type;
        intent.putExtra(EXTRA_KEY_STAT_LABEL, statLabel);
        
        return intent;
    }
    
    private static PendingIntent buildCallPendingIntent(String number,
            String action, int notifyId, int cookie) {
        Context context = DuphoneApplication.getInstance();
        Intent dial = new Intent(context, DXbbActivity.class);
        dial.setAction(ACTION_PUSH_INTENT);
        dial.putExtra(EXTRA_KEY_PUSH_ACTION, action);
        dial.putExtra(EXTRA_KEY_NOTIFY_ID, notifyId);
        dial.putExtra(EXTRA_KEY_NUMBER, number);
        
        // Labels come out as month-day_CALL_sms or month-day_CALL_call; any action other than the
        // SMS one counts as call.
        String typeSuffix = ACTION_SMS_INTENT.equals(action) ? "sms" : "call";
        String statLabel = statDateLabel() + "_CALL_" + typeSuffix;
        dial.putExtra(EXTRA_KEY_STAT_LABEL, statLabel);

        return createPendingIntent(dial, cookie);
    }
    
    /**
     * MONTH counts from 0, hence the + 1. The day is not zero-padded, so month index 2 and day 5
     * give 3-5.
     */
    private static String statDateLabel() {
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.MONTH) + 1) + "-" 
                + now.get(Calendar.DAY_OF_MONTH);
    }
}
