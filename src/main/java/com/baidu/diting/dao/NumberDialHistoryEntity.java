/*
 * Mutable holder for one NUMBER_DIAL_HISTORY_ENTITY row, filled and read by
 * NumberDialHistoryEntityDao in constructor order. Every column is NOT NULL and the DAO binds all
 * five fields without null checks, so each must be set before insert or update. counts is a boxed
 * Long that the DAO unboxes, and updateTime is stored as its millisecond value.
 */
package com.baidu.diting.dao;

/**
 * One dialed yellow-page number, stored in NUMBER_DIAL_HISTORY_ENTITY with the number as the
 * primary key: who it belongs to, its page, how often it was dialed and when last.
 */
public class NumberDialHistoryEntity {

    private String number;
    private String caller;
    private String url;
    private Long counts;
    private java.util.Date updateTime;

    public NumberDialHistoryEntity(String number, String caller, String url, Long counts, java.util.Date updateTime) {
        this.number = number;
        this.caller = caller;
        this.url = url;
        this.counts = counts;
        this.updateTime = updateTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getCounts() {
        return counts;
    }

    public void setCounts(Long counts) {
        this.counts = counts;
    }

    public java.util.Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(java.util.Date updateTime) {
        this.updateTime = updateTime;
    }
}
