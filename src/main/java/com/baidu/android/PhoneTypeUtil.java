package com.baidu.android;

import android.os.Build;

/**
 * Phone type util.
 * 
 */
public class PhoneTypeUtil {

    /**
     * False until detectDevice() runs.
     */
    private static boolean mioneDevice = false;
    
    /**
     * Detect device.
     */
    public static void detectDevice() {
        
        // Only ever sets the flag. A later call never resets it to false.
        if (Build.DEVICE.startsWith("mione")) {
            mioneDevice = true;
        }
    }
    
    /**
     * check if current device is mione.
     */
    public static boolean isMioneDevice() {
        return mioneDevice;
    }
}
