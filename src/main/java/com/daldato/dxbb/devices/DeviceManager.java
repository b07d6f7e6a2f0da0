/*
 * Chooses, once per process, which AndroidDevice class is used to recognise call start and call
 * end in log messages. The first getInstance call builds the singleton and detects the phone model
 * from Build.MODEL. Models matching LENOVO_A60_MODEL or SAMSUNG_S5830_MODEL get their own
 * subclass, and every other model gets the base AndroidDevice. After that the stored instance and
 * device never change, so context arguments on later calls are ignored.
 */
package com.daldato.dxbb.devices;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class DeviceManager {
    private static DeviceManager instance;

    private Context context;

    private AndroidDevice device;

    private static enum DeviceType {
        UNKNOWN, LENOVO_A60, SAMSUNG_S5830,
    };

    public static final String LENOVO_A60_MODEL = "lenovo a60";
    public static final String SAMSUNG_S5830_MODEL = "gt-s5830";

    private DeviceManager(Context context) {
        this.context = context;

        DeviceType deviceType = detectDeviceType();

        switch (deviceType) {
        case LENOVO_A60:
            device = new LenovoA60(this.context);
            break;
        case SAMSUNG_S5830:
            device = new SamsungS5830(this.context);
            break;
        default:
            device = new AndroidDevice(this.context);
            break;
        }
    }

    public static DeviceManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the long-lived singleton does not hold on
            // to the caller's activity.
            instance = new DeviceManager(context.getApplicationContext());
        }
        return instance;
    }

    public AndroidDevice getDevice() {
        return device;
    }

    private DeviceType detectDeviceType() {
        // TextUtils.isEmpty covers both null and empty. For example, a model of " GT-S5830 "
        // becomes "gt-s5830" and matches SAMSUNG_S5830_MODEL, while an empty model becomes "" and
        // falls through to UNKNOWN.
        String model = TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL.toLowerCase().trim();
        if (LENOVO_A60_MODEL.equals(model)) {
            return DeviceType.LENOVO_A60;
        }

        if (SAMSUNG_S5830_MODEL.equals(model)) {
            return DeviceType.SAMSUNG_S5830;
        }

        return DeviceType.UNKNOWN;
    }

}
