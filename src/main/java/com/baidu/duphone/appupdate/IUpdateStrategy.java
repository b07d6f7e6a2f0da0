/*
 * Single entry point for one update run, given the caller's silentMode flag.
 */
package com.baidu.duphone.appupdate;

interface IUpdateStrategy {
    void startUpdate(boolean silentMode);
}
