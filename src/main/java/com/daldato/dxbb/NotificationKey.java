/*
 * Collects string keys that name notifications, one per kind, with trailing comments naming each
 * kind. The first group covers data updates, blocked calls, app update download stages, widget
 * shortcuts, badge awards and stranger number reports. The second covers missed calls, pulled
 * messages, balance queries and feedback. Every value differs from the others.
 */
package com.daldato.dxbb;

/**
 * 通知id key
 */
public class NotificationKey {

    public static final String DATA_UPDATED_ID = "data_updated_id"; // 数据更新
    public static final String BLOCK_CALL_ID = "block_call_id"; // 拒接电话提示
    public static final String UPDATE_DOWNLOAD_START_ID = "update_download_start_id"; // 更新下载开始
    public static final String UPDATE_DOWNLOAD_ID = "update_download_id"; // 新版本已下载通知
    public static final String UPDATE_DOWNLOAD_FAILED_ID = "update_download_failed_id"; // 下载失败通知
    public static final String UPDATE_NEW_UPDATE_ID = "update_new_update_id"; // 新版本提醒
    public static final String CREATE_WIDGET_ID = "create_widget_id"; // 创建快捷方式通知
    public static final String BADGE_AWARD_ID = "badge_award_id"; // 勋章奖励通知
    public static final String STRANGER_NUMBER_REPORT_ID = "stanger_number_report_id"; // 陌生号码上报提示
    public static final String UPDATE_PROGRESS_ID = "update_progress_id"; // 更新下载进度通知

    public static final String MISSED_CALL = "missed_call"; // 未接来电
    public static final String PULL_MSG = "pull_msg"; // 主动拉取消息
    public static final String QUERY_BALANCE = "query_balance"; // 主动查询话费
    public static final String FEEDBACK_NOTIFY = "feedback_notify"; // 意见反馈提醒

}
