/*
 * Screen that hosts two tabs, an FAQ list and a feedback chat, and opens on the chat tab. During
 * creation the chat view is subscribed to the event bus and a load of locally stored messages is
 * started. Each resume attaches the chat view, clears the new-feedback tip and cancels the
 * feedback notification; stop detaches the view and destroy unsubscribes it. The chat adapter's
 * FAQ link calls switchTab to jump to the FAQ tab.
 */
package com.baidu.diting.feedback;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.theme.ActionBarThemeActivity;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

public class FeedbackActivity extends ActionBarThemeActivity {
    public static final String TAB_FAQ = "faq";
    public static final String TAB_CHAT = "chat";
    private TabHost tabHost;
    private FeedbackChatView chatView;
    /**
     * True until the first onResume completes, so the first resume never asks the chat view to
     * re-pull.
     */
    private boolean firstResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diting_feedback_activity);

        initActionBar();
        firstResume = true;
    }

    private void initActionBar() {
        actionBar.setTitle(R.string.setting_feedback_title);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must be called before adding tabs to a TabHost that was looked up with
        // findViewById.
        tabHost.setup();

        tabHost.addTab(tabHost.newTabSpec(TAB_FAQ)
                    .setIndicator(createTabIndicator(R.string.setting_feedback_tab_faq))
                    .setContent(R.id.feedback_faq));

        tabHost.addTab(tabHost.newTabSpec(TAB_CHAT)
                    .setIndicator(createTabIndicator(R.string.setting_feedback_tab_chat))
                    .setContent(R.id.feedback_chat));

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Switching to the FAQ tab hides the soft keyboard.
                if (TAB_FAQ.equals(tabId)) {
                    SystemUtils.hideSoftInput(FeedbackActivity.this);
                }
            }
        });
        tabHost.setCurrentTabByTag(TAB_CHAT);
        chatView = (FeedbackChatView) findViewById(R.id.feedback_chat);
        // Registered before loadLocalMessages starts, so the chat view is already subscribed when
        // the local-data event arrives.
        chatView.registerEventBus();

        FeedbackChatManager.getInstance().loadLocalMessages();
    }

    private View createTabIndicator(int resId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.firewall_tabs, null);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(resId);

        return view;
    }

    @Override
    public void onThemeChanged() {
        actionBar.setBackgroundDrawable(themeResources.getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.debug("FeebackActivity onResume");
        if (getIntent() != null) {
            // The REPULL_FEEDBACK extra is honoured only on later resumes. For example, a first
            // resume passes false even when the extra is true.
            chatView.attach(!firstResume && getIntent().getBooleanExtra("REPULL_FEEDBACK", false));
        }
        firstResume = false;

        // Opening the screen counts as seeing new feedback, so the tip flag is cleared and the
        // notification dismissed.
        Preferences.setFeedbackNewTip(false);
        cancelNotification();
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification whose id is allocated for the "feedback_notify" key.
        notificationManager.cancel(com.daldato.dxbb.common.notification.Preferences.allocateNotificationId("feedback_notify"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug("FeedbackActivity onStop");
        // Paired with attach in onResume, so the view is attached only while the screen is
        // visible.
        chatView.detach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerEventBus from initActionBar, so the subscription lasts through stop and
        // restart until the activity is destroyed.
        chatView.unregisterEventBus();
    }

    /**
     * Accepts TAB_FAQ or TAB_CHAT.
     */
    public void switchTab(String tabTag) {
        tabHost.setCurrentTabByTag(tabTag);
    }
}
