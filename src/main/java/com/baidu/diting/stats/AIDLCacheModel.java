/*
 * One statistic report (key, success flag and time), queued by DTReportManager while the stats
 * service is not connected.
 */
package com.baidu.diting.stats;

public class AIDLCacheModel {
    public String key;
    public boolean flag;
    public long timestamp;

    public AIDLCacheModel(String key, boolean flag, long timestamp) {
        this.key = key;
        this.flag = flag;
        this.timestamp = timestamp;
    }
}
