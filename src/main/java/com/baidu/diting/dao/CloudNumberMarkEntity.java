/*
 * Holds one cloud number mark, keyed by phone number, as stored by CloudNumberMarkEntityDao and
 * filled by CloudNumberMarkEntityLoader. The type is 1 for a POI entry, which uses address and
 * icon, or 2 for a report entry, which uses count. markName and updateTime must be set before a
 * save because their columns are NOT NULL, and updateTime drives the loader's freshness check.
 */
package com.baidu.diting.dao;

public class CloudNumberMarkEntity {

    private String number;
    private Integer type;
    private String markName;
    private java.util.Date updateTime;
    private Integer count;
    private String address;
    private String icon;

    /**
     * Leaves every field null. The loader stores an instance made this way in its memory cache as
     * an empty result.
     */
    public CloudNumberMarkEntity() {
    }

    public CloudNumberMarkEntity(String number) {
        this.number = number;
    }

    public CloudNumberMarkEntity(String number, Integer type, String markName, java.util.Date updateTime, Integer count, String address, String icon) {
        this.number = number;
        this.type = type;
        this.markName = markName;
        this.updateTime = updateTime;
        this.count = count;
        this.address = address;
        this.icon = icon;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public java.util.Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(java.util.Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
