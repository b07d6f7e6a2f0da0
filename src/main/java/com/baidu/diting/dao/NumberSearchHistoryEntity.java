/*
 * Mutable holder for one NUMBER_SEARCH_HISTORY_ENTITY row, read and written by
 * NumberSearchHistoryEntityDao in constructor order. All three columns are NOT NULL and the DAO
 * binds them unchecked, so keyWord, counts and updateTime must all be set before the entity is
 * saved.
 */
package com.baidu.diting.dao;

/**
 * One yellow-page search keyword, stored in NUMBER_SEARCH_HISTORY_ENTITY with the keyword as the
 * primary key: how often it was searched and when last.
 */
public class NumberSearchHistoryEntity {

    private String keyWord;
    private Long counts;
    private java.util.Date updateTime;

    public NumberSearchHistoryEntity(String keyWord, Long counts, java.util.Date updateTime) {
        this.keyWord = keyWord;
        this.counts = counts;
        this.updateTime = updateTime;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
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
