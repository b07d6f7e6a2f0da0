/*
 * Runs the main screen: it hosts the tab fragments and the contact panel, and links them to the
 * app's event buses, the call-log provider and the startup chores. onCreate registers the bus
 * handlers and builds the views. For restored fragments it also reapplies the theme. Each onResume
 * handles the current intent and starts the background services. It then either shows a migration
 * dialog or runs an update check. Bus handlers and the call-log observer hand work to a Handler
 * before they touch the tab adapter or post reset events. A Back press walks a fixed chain that
 * ends in a move to the background or a finish, and onDestroy undoes the bus registrations and the
 * observer.
 */
package com.daldato.dxbb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.baidu.android.MigrationManager;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.debug.StopWatch;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.android.theme.ThemeActivity;
import com.baidu.android.theme.ThemeFragment;
import com.baidu.android.theme.ThemeReadyEvent;
import com.baidu.android.theme.Themeable;
import com.baidu.diting.activity.SettingActivity;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.crashrecover.CrashRecoverConstants;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.event.ContactPanelEvents;
import com.baidu.diting.event.HandlerHolder;
import com.baidu.diting.event.KeyboardEvents;
import com.baidu.diting.fragment.FragmentTabAdapter;
import com.baidu.diting.fragment.MainDialerFragment;
import com.baidu.diting.fragment.ui.contact.ContactExpandController;
import com.baidu.diting.services.DXWatchingService;
import com.baidu.diting.stats.DTStatsManager;
import com.baidu.diting.timeline.event.CallLogResetEvent;
import com.baidu.diting.ui.widget.MigrationDialog;
import com.baidu.duphone.appupdate.UpdateManager;
import com.daldato.dxbb.common.notification.NotificationUtils;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.event.ChangeCallLogFilterEvent;
import com.daldato.dxbb.fragment.NewFeatureFragment;
import com.daldato.dxbb.preference.SingleFragmentActivity;
import com.daldato.dxbb.view.keyboard.event.ClearEvent;
import com.daldato.dxbb.widget.WidgetPreferences;
import com.daldato.dxbb.widget.fragment.WidgetTipsDialogFragment;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.List;

public class DXbbActivity extends ThemeActivity {

    /**
     * Created in initMainViews during onCreate. onThemeChanged, handleIntent, resetFragmentTabs
     * and onActivityResult use it without a null check, so they rely on onCreate having run.
     */
    private FragmentTabAdapter tabAdapter;

    /**
     * Null until initMainViews runs. The panel bus handler is registered earlier in onCreate, so
     * it checks for null and drops events that arrive before the controller exists.
     */
    private ContactExpandController contactExpandController;

    /**
     * Starts false and is only ever assigned false. While true, the next onResume skips one update
     * check and clears it.
     */
    private boolean skipUpdateCheck = false;

    /**
     * Queued by handleIntent on every resume and handled 3000 ms later to record a start
     * statistic. Queued messages are not removed, so two resumes 1 s apart give two statistic
     * events.
     */
    private static final int MSG_START_APP = 1;
    private static final int START_APP_DELAY_MS = 3000;

    private static final int MSG_EXIT_APP = 2;
    private static final int EXIT_DELAY_MS = 500;
    /**
     * keyboard event handler
     */
    private class KeyboardEventHandler {
        /**
         * Otto delivers on the posting thread. The adapter update is re-posted through
         * HandlerHolder so it runs from that queue and not inside the bus dispatch. The event is
         * final so that the Runnable can capture it.
         */
        @Subscribe
        public void updateKeyboardStatus(final KeyboardEvents.KeyboardStatusEvent event) {
            DebugLog.debug("updateKeyboardStatus:" + event.toString());
            HandlerHolder.post(new Runnable() {

                @Override
                public void run() {
                    if (tabAdapter != null && event != null) {
                        tabAdapter.onKeyboardStatusChanged(event.status);
                    }
                }
            });
        }

    }

    /**
     * contact panel event handler
     */
    private class ContactPanelHandler {
        /**
         * Passes the info, view, adapter and flag through to the controller unchanged.
         */
        @Subscribe
        public void handlerShowEvent(ContactPanelEvents.ShowPanelEvent event) {
            if (contactExpandController != null) {
                contactExpandController.show(event.getInfo(), event.getView(), event.getAdapter(), event.getFlag());
            }
        }

        @Subscribe
        public void handlerCloseEvent(ContactPanelEvents.ClosePanelEvent event) {
            if (contactExpandController != null) {
                contactExpandController.dismiss();
            }
        }
    }

    /**
     * These exact instances are registered in onCreate and unregistered in onDestroy. Otto matches
     * by instance, so the same objects must be used for both calls.
     */
    private KeyboardEventHandler keyboardEventHandler = new KeyboardEventHandler();

    private ThemeEventHandler themeEventHandler = new ThemeEventHandler();

    private ContactPanelHandler contactPanelHandler = new ContactPanelHandler();

    /*
    迁移提示对话框，点击确定则启动新版本，并退出本版本。
     */
    private MigrationDialog migrationDialog = null;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. Only MSG_START_APP triggers any work.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_START_APP:
                StatWrapper.event(getApplicationContext(), "start_app_activly", "start_app_from_main_view",
                        1);
                DTStatsManager.onUserStart(getApplicationContext());
                break;
            default:
                break;
            }
        }
    };


    /**
     * Delivered on handler's main looper. The extra post sends the CallLogResetEvent after the
     * current message has finished, not inside the provider callback.
     */
    final ContentObserver callLogObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    EventBusFactory.timelineBus.post(new CallLogResetEvent());
                }
            });
        }
    };

    /**
     * Must use the same resolver and observer instance as initContentResolver. Called from
     * onDestroy.
     */
    public void releaseContentResolver() {
        getApplicationContext().getContentResolver().unregisterContentObserver(callLogObserver);
    }

    /**
     * Passing true for notifyForDescendants makes changes to single call rows under
     * CallLog.Calls.CONTENT_URI fire as well.
     */
    public void initContentResolver() {
        getApplicationContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                true, callLogObserver);
    }

    /**
     * Runs on every resume. startService on a running service only delivers another
     * onStartCommand. An exception is printed, and if the first start throws, the second is not
     * tried.
     */
    private void startBackgroundServices() {
        final Context context = getApplicationContext();
        try {
            context.startService(new Intent(context, DXbbService.class));
            context.startService(new Intent(context, DXWatchingService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bus handlers are registered before any view exists, which is why their handlers check
     * for null. The window flags and pixel format are set before setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final StopWatch stopWatch = new StopWatch();
        stopWatch.getElapsedTime();

        // The replace transaction commits asynchronously, so the fragment is placed in
        // android.R.id.content after this method has set the layout.
        showNewFeatureIfUpdated();

        // Clears the crash-recovery notification every time the main screen is created.
        NotificationUtils.cancelNotification(this, CrashRecoverConstants.NOTIFICATION_ID);

        // 注册按键事件
        EventBusFactory.keyboardBus.register(keyboardEventHandler);
        // 注册换肤事件
        EventBusFactory.globalBus.register(themeEventHandler);
        //注册贴片事件
        EventBusFactory.globalBus.register(contactPanelHandler);

        // Refreshed again on every onResume.
        DualSimManager.INSTANCE.updateSimCardAsync(this);

        enableHardwareAcceleration();

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.diting_main_activity);

        initMainViews(savedInstanceState);

        CurrentThemeHolder.getInstance(DXbbActivity.this);

        // After a restore, the FragmentManager re-creates the old fragments itself. Each one that
        // implements Themeable is told to reapply the current theme.
        if (savedInstanceState != null) {

            List<Fragment> list = getSupportFragmentManager().getFragments();
            if (list != null) {
                for (Fragment fragment : list) {
                    if (fragment != null && fragment instanceof Themeable) {
                        ((Themeable) fragment).onThemeChanged();
                    }
                }
            }

        }

        // Paired with releaseContentResolver in onDestroy.
        initContentResolver();

        stopWatch.getLapTime();
        stopWatch.stop();
        getWindow().setBackgroundDrawable(null);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * The tab adapter manages the fragments in R.id.main_control_panel and receives
     * savedInstanceState. The contact panel attaches to R.id.rootview.
     */
    private void initMainViews( Bundle savedInstanceState ) {
        tabAdapter = new FragmentTabAdapter(this, R.id.main_control_panel, savedInstanceState);

        contactExpandController = new ContactExpandController(this,
                getSupportFragmentManager(),
                (ViewGroup) findViewById(R.id.rootview));
    }

    /**
     * tabAdapter is not null-checked here, unlike the controller, so a theme change must not
     * arrive before onCreate has run.
     */
    @Override
    public void onThemeChanged() {
        tabAdapter.onThemeChanged();
        if (contactExpandController != null) {
            contactExpandController.applyTheme();
        }
    }

    /**
     * The refresh is posted to handler, so it runs on the main looper whichever thread posted the
     * ThemeReadyEvent. Only resumed fragments are refreshed, each through a ThemeFragment cast.
     * Any exception is printed and ends the loop for the fragments after it.
     */
    private class ThemeEventHandler {
        @Subscribe
        public void onThemeEvent(ThemeReadyEvent event) {

            DebugLog.error("异步换肤");
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        tabAdapter.onThemeChanged();
                        List<Fragment> list = getSupportFragmentManager().getFragments();

                        for (Fragment fragment : list) {
                            if (fragment.isResumed()) {
                                ThemeFragment theme = (ThemeFragment) fragment;
                                theme.onThemeChanged();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }

    }

    private void scheduleStartAppMessage() {
        handler.sendEmptyMessageDelayed(MSG_START_APP, START_APP_DELAY_MS);
    }

    /**
     * Stores the new version code before showing the fragment, so a plain upgrade shows it once.
     * Example: saved 40 and installed 41 stores 41 and shows the fragment; on the next launch 41 >
     * 41 is false, and only the guide or forced flags show it again. If the package lookup fails,
     * newVersionCode stays 0, and that 0 is stored whenever a flag still forces the display.
     */
    private boolean showNewFeatureIfUpdated() {
        // 升级到新版本后第一次启动
        boolean newFeatureShown = false;
        int savedVersionCode = Preferences.getVersionCode();
        int newVersionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            newVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DXbbLog.logException(e);
        }

        if (newVersionCode > savedVersionCode || Preferences.isShowGuidePager() || Preferences.isNewFeatureForced()) {
            Preferences.setVersionCode(newVersionCode);

            NewFeatureFragment f = new NewFeatureFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, f).commit();
            newFeatureShown = true;
        }

        return newFeatureShown;
    }

    /**
     * setIntent replaces what getIntent returns, so handleIntent in the onResume that follows acts
     * on this intent and not on the launch one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.verbose("onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Runs on every return to the foreground, so intent handling, service starts, the SIM refresh
     * and the call-log reload all repeat each time.
     */
    @Override
    protected void onResume() {
        DebugLog.verbose("onResume");
        super.onResume();
        final StopWatch stopWatch = new StopWatch();
        stopWatch.getElapsedTime();

        handleIntent();

        startBackgroundServices();

        // Cleared on every resume. exitToBackground sets it when the task is sent back.
        Preferences.setDxbbActivityExit(false);

        // 老用户升级到本版本，先迁移再检查升级。
        if (MigrationManager.isInstalled()) {
            // When MigrationManager.isInstalled() holds, the update check is skipped. The dialog
            // is built once per activity instance. It is not cancelable, so it closes only through
            // confirm or a Back key release, and both finish this activity.
            if (migrationDialog == null) {
                migrationDialog = new MigrationDialog(this);
                migrationDialog.setCancelable(false);// 返回键不销毁
                // 重写确定按钮事件
                migrationDialog.setOnConfirmListener(new MigrationDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 点击后退出程序
                        Intent intent = new Intent("com.baidu.diting.action.MAIN_ACTIVITY");
                        // finish follows unconditionally, whatever startActivitySafely does with
                        // the intent.
                        SystemUtils.startActivitySafely(DXbbActivity.this, intent, "体验新应用");
                        DXbbActivity.this.finish();
                    }
                });
                // 返回键抬起时退出
                migrationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        // Only the Back key-up is consumed. Every other key event returns false
                        // and passes on.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_UP) {
                            DXbbActivity.this.finish();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                migrationDialog.setAppLabel(MigrationManager.getAppLabel(this));
                migrationDialog.show();
            }
        } else {
            if (!skipUpdateCheck) {
                DebugLog.debug("检查更新");
                UpdateManager.getInstance().update(true);
            } else {
                skipUpdateCheck = false;
            }
        }

        DualSimManager.INSTANCE.updateSimCardAsync(this);

        CallLogManager.INSTANCE.reTryLoadCallLogs();

        stopWatch.getLapTime();
        stopWatch.stop();
    }

    /**
     * Called from onResume. It queues the start statistic first, then either opens settings or
     * routes a tel: URI to the dialer, and returns after whichever applies.
     */
    public void handleIntent() {
        final Intent intent = getIntent();

        scheduleStartAppMessage();

        // The extra is reset on the held intent, so later resumes with the same intent do not open
        // the settings screen again.
        boolean fromNotif = intent.getBooleanExtra("goto_default_dialer_setting", false);
        if (fromNotif) {
            intent.putExtra("goto_default_dialer_setting", false);
            SettingActivity.start(DXbbActivity.this);
            return;
        }

        String action = intent.getAction();
        // Example: ACTION_DIAL with data tel:123 has scheme "tel" and scheme-specific part "123",
        // which goes to dialNumber after the dial tab is selected. A null URI or any other scheme
        // does nothing.
        if (Intent.ACTION_DIAL.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            final Uri uri = intent.getData();
            if (uri != null && "tel".equals(uri.getScheme())) {
                final String phoneNumberStart = uri.getSchemeSpecificPart();
                DTStatsManager.onAppInvoked(this);

                tabAdapter.selectDialTab();
                Fragment currentFragment = tabAdapter.getCurrentFragment();

                // The instanceof test also rejects a null current fragment.
                if (currentFragment instanceof MainDialerFragment) {
                    MainDialerFragment fragment = (MainDialerFragment) currentFragment;
                    fragment.dialNumber(phoneNumberStart);
                }

                return;

            }
        }

    }

    public void resetFragmentTabs() {
        tabAdapter.selectDialTab();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Undoes onCreate's bus registrations and the call-log observer before the superclass
     * teardown.
     */
    @Override
    protected void onDestroy() {
        EventBusFactory.keyboardBus.unregister(keyboardEventHandler);
        EventBusFactory.globalBus.unregister(themeEventHandler);
        EventBusFactory.globalBus.unregister(contactPanelHandler);

        releaseContentResolver();
        super.onDestroy();
    }

    /**
     * Reads the flag constant by reflection from WindowManager.LayoutParams. Passing the same
     * value as flags and mask turns on only that bit. Any failure, such as a missing field, only
     * logs a warning.
     */
    private void enableHardwareAcceleration() {
        try {
            Field field = WindowManager.LayoutParams.class.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
            int FLAG_HARDWARE_ACCELERATED = (Integer) field.get(null);
            getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            DebugLog.warn("enabling hardware acceleration failed");
        }
    }

    /**
     * Returns true only when the stored filter is not ALL. In that case it posts an event asking
     * subscribers to switch to ALL, and it does not write Preferences itself.
     */
    private boolean resetCallLogFilter() {
        boolean rv = false;
        if (Preferences.getCallLogFilter() != CallLogFilter.ALL) {
            EventBusFactory.globalBus.post(ChangeCallLogFilterEvent.of(CallLogFilter.ALL));
            rv = true;
        }
        return rv;
    }

    /**
     * Applies only with memory residency enabled: the whole task moves to the back instead of
     * finishing, and the exit flag is set. A true result keeps onBackPressed from calling super.
     */
    private boolean exitToBackground() {
        if (Preferences.isMemoryResidentEnabled()) {
            handler.sendEmptyMessageDelayed(MSG_EXIT_APP, EXIT_DELAY_MS);
            moveTaskToBack(true);
            Preferences.setDxbbActivityExit(true);
            DebugLog.info("dxbb exit");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 弹出添加桌面widget的通知
     */
    private void showWidgetNotification() {
        // Shown at most once. It needs the notice never to have been shown, neither a 2x4 nor a
        // 4x4 widget to be set, and the guide pager not to be pending. Tapping the notice opens
        // SingleFragmentActivity with WidgetTipsDialogFragment named in the "fragment" extra.
        if (!Preferences.isWidgetNotificationShown() && !(WidgetPreferences.isWidget2x4Setted() || WidgetPreferences.isWidget4x4Setted())
                && !Preferences.isShowGuidePager()) {
            String title = getString(R.string.create_widget_notification_title);
            String message = getString(R.string.create_widget_notification_message);
            Intent intent = new Intent(this, SingleFragmentActivity.class);
            intent.putExtra("fragment", WidgetTipsDialogFragment.class.getName());
            NotificationUtils.showNotificationWithStatEvent(this, false,
                    com.daldato.dxbb.common.notification.Preferences.allocateNotificationId("create_widget_id"), intent, title, message,
                    R.drawable.ic_launcher, "nt_add_desk_widget",
                    "content", false, new RemoteViews(getPackageName(), R.layout.notification_icon_title_message_white), false);

            // Set right after posting, so later Back presses skip the notice even if it was
            // ignored.
            Preferences.setWidgetNotificationShown(true);
        }
    }

    /**
     * Order matters. An open contact panel takes Back first. Otherwise the keyboard input is
     * cleared, and a non-ALL filter consumes the press. Then the widget notice runs
     * on every press that gets this far, then the tabs, then the background exit, and only last
     * the default finish.
     */
    @Override
    public void onBackPressed() {

        if (contactExpandController != null && contactExpandController.isShowing()) {
            contactExpandController.dismiss();
        } else {

            EventBusFactory.keyboardBus.post(ClearEvent.create());

            if (resetCallLogFilter()) {
                return;
            }

            showWidgetNotification();

            if (!tabAdapter.syncTabWithPreference()) {
                if (!exitToBackground()) {
                    super.onBackPressed();
                }
            }
        }

    }

    /**
     * Also forwards the result to the fragment the tab adapter shows now, after the superclass
     * dispatch. getCurrentFragment must not be null here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        tabAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }
}
