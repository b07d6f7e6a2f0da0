/*
 * Lazily creates one shared instance behind a private constructor; the first getInstance call
 * builds it and every later call returns that same object.
 */
package com.baidu.diting.bootloader;

public class BootLoader {

    private static BootLoader instance = null;

    public static BootLoader getInstance() {
        if (instance == null) {
            instance = new BootLoader();
        }
        return instance;
    }

    private BootLoader() {

    }

    public void scheduleTask(String taskName, Runnable task) {

    }

    public void init() {

    }
}
