/*
 * Chooses the update flow. The name argument is ignored, and each call returns a new
 * DefaultUpdateStrategy.
 */
package com.baidu.duphone.appupdate;

class UpdateStrategyFactory {
    public static IUpdateStrategy create(String name) {
        return new DefaultUpdateStrategy();
    }
}
