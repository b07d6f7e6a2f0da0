/*
 * Holds a step type and its payload, whose class depends on the type: a String for CHECKING,
 * APK_READY and FAILED, and a boxed Integer for DOWNLOAD_APK_PROGRESS, so subscribers cast by
 * type.
 */
package com.baidu.diting.crashrecover;

/**
 * A step of a crash recovery, posted on the recovery bus; the data is the step's detail.
 */
public class RecoverEvent {

    public enum Type {
        /** Looking for a version that may not crash. Data: the message shown. */
        CHECKING,
        /** Data: percent downloaded. */
        DOWNLOAD_APK_PROGRESS,
        /** Data: the path of the downloaded package. */
        APK_READY,
        /** No version to recover with, or its download failed. Data: the message shown. */
        FAILED
    }

    private final Type type;
    private final Object data;

    public RecoverEvent(Type type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Type getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
