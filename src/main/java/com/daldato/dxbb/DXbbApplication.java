/*
 * Sets up the application process: stores the instance in a static field, registers with
 * ActivityStarter, configures the image loader, starts StartupHelper and queues four delayed
 * messages on a handler. Two extension descriptors are defined as constants, and a static block
 * configures ExtensionRegistry before any instance exists.
 */
package com.daldato.dxbb;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.baidu.android.ThemeHelper;
import com.daldato.acomponent.config.ComponentConfig;
import com.daldato.dxbb.data.DialerDataManager;
import com.daldato.dxbb.badge.BadgeSyncScheduler;
import com.daldato.dxbb.badge.BadgeTaskScheduler;
import com.daldato.dxbb.common.activity.ActivityStarter;
import com.daldato.dxbb.startup.StartupHelper;
import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.PluginRepository;
import com.daldato.dxbb.extension.UniversalExtension;
import com.daldato.dxbb.findnumber.FindNumberManager;
import com.daldato.dxcomponents.ComponentsInitializer;
import com.daldato.dxcomponents.FeedbackReporter;
import com.daldato.extension.ExtensionDescriptor;
import com.daldato.extension.ExtensionRegistry;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class DXbbApplication extends Application {
    /**
     * Assigned only in onCreate, so getInstance returns null until the application has been
     * created.
     */
    public static DXbbApplication instance = null;

    public static DXbbApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        ThemeHelper.init(this);
        super.onCreate();
        instance = this;
        ActivityStarter.register(this);
        initImageLoader(this);
        StartupHelper.start();
        // The call order 1, 3, 2, 4 does not decide delivery order. The delays of 3000, 4000, 5000
        // and 7000 ms deliver messages 1, 2, 3 and 4 in that order, about 3 to 7 seconds after
        // start.
        sendDelayedMessage1();
        sendDelayedMessage3();
        sendDelayedMessage2();
        sendDelayedMessage4();
    }

    private void initImageLoader(Context context) {
        File cacheDir = com.nostra13.universalimageloader.b.h.a(context, "DX-Dialer/Cache");
        // Byte sizes in this chain are written as products: 2 * 1024 * 1024 is 2,097,152 and 100 *
        // 1024 * 1024 is 104,857,600.
        com.nostra13.universalimageloader.core.h config = new com.nostra13.universalimageloader.core.j(context).b(4)
                .a()
                .a(new com.nostra13.universalimageloader.a.a.b.c()).a(3)
                .a(QueueProcessingType.LIFO)
                .a(new com.nostra13.universalimageloader.a.b.a.b(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .a(new com.nostra13.universalimageloader.a.a.a.b(cacheDir))
                .d(100 * 1024 * 1024).f(1000)
                .b();
        com.nostra13.universalimageloader.core.g.a().a(config);
    }

    /**
     * The field initialiser runs at construction, before onCreate, so the handler exists when the
     * delayed messages are queued. DelayedMessageHandler, which receives this application, decides
     * what each message number triggers.
     */
    private Handler handler = new DelayedMessageHandler(this);

    private void sendDelayedMessage4() {
        handler.sendEmptyMessageDelayed(4, 7000);
    }

    private void sendDelayedMessage1() {
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    private void sendDelayedMessage3() {
        handler.sendEmptyMessageDelayed(3, 5000);
    }

    private void sendDelayedMessage2() {
        handler.sendEmptyMessageDelayed(2, 4000);
    }

    final void initServices() {
        DialerDataManager.getInstance(this).init();
        BadgeSyncScheduler.getInstance(this).start();
        BadgeTaskScheduler.getInstance(this).start();
        FindNumberManager.getInstance(this).setEnabled(false);
        PluginRepository.getInstance(this).load();
    }

    final void initProdChannel(Context context) {
        ComponentConfig.getInstance(context).setChannel("prod");
        ComponentsInitializer.initialize(context, "prod");
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, not on real devices, so this
        // release cannot be relied on when the process is killed.
        FeedbackReporter.getInstance(this).release();
        super.onTerminate();
    }

    public static final ExtensionDescriptor dualSimExtension = new ExtensionDescriptor(
            DualSimExtension.class,
            R.string.dual_sim_extension_label,
            1);

    public static final ExtensionDescriptor universalExtension = new ExtensionDescriptor(
            UniversalExtension.class,
            R.string.dual_sim_extension_label,
            1);

    static {
        // Runs once at class load, before onCreate: the registry is switched off globally, then
        // the dual-SIM descriptor is registered.
        ExtensionRegistry.enabled = false;
        ExtensionRegistry.register(dualSimExtension);
    }
}
