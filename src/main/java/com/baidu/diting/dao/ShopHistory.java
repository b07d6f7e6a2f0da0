/*
 * Mutable holder for one SHOP_HISTORY row, read and written by ShopHistoryDao. Only name and
 * updateTime are required: the DAO binds url and number only when they are set, leaving NULL
 * otherwise, and reads NULL back as null.
 */
package com.baidu.diting.dao;

/**
 * One browsed shop, stored in SHOP_HISTORY with the shop name as the primary key, so a shop
 * browsed again keeps one row with a new updateTime.
 */
public class ShopHistory {

    private String name;
    private String url;
    private String number;
    private java.util.Date updateTime;

    /**
     * Leaves every field null, so name and updateTime must be set before the entity reaches
     * ShopHistoryDao.
     */
    public ShopHistory() {
    }

    public ShopHistory(String name, String url, String number, java.util.Date updateTime) {
        this.name = name;
        this.url = url;
        this.number = number;
        this.updateTime = updateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public java.util.Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(java.util.Date updateTime) {
        this.updateTime = updateTime;
    }
}
