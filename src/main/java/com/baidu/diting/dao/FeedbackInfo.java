/*
 * Mutable holder mapped to one FEEDBACK_INFO row by FeedbackInfoDao, which reads and writes the
 * fields in constructor order. The fields are boxed so they can be null in memory, but the DAO
 * unboxes createTime, type and isFailed when binding, so those three must be set before insert or
 * update.
 */
package com.baidu.diting.dao;

/**
 * One feedback message (sent or replied), stored in FEEDBACK_INFO with its creation time in
 * milliseconds as the primary key.
 */
public class FeedbackInfo {

    private Long createTime;
    private String content;
    private Integer type;
    private Boolean isFailed;

    public FeedbackInfo(Long createTime, String content, Integer type, Boolean isFailed) {
        this.createTime = createTime;
        this.content = content;
        this.type = type;
        this.isFailed = isFailed;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getIsFailed() {
        return isFailed;
    }

    public void setIsFailed(Boolean isFailed) {
        this.isFailed = isFailed;
    }
}
