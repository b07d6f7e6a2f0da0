package com.baidu.diting.crashrecover;

/**
 * Constants of crash recovery.
 */
public class CrashRecoverConstants {

    /** The one notification that shows the state of a recovery. */
    public static final int NOTIFICATION_ID = 100100;
}
