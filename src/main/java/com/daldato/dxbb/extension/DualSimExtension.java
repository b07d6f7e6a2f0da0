/*
 * Contract a dual-SIM plugin fulfils for the dialer: it reports dual mode and card readiness,
 * supplies card names and icons, tells which card a call-log entry used, opens its settings and
 * places calls. Methods with a boolean primary argument address one of the two cards instead of
 * taking a Sim value.
 */
package com.daldato.dxbb.extension;

import android.graphics.drawable.Drawable;

import com.daldato.extension.AndroidPlugin;

/**
 * 双卡双待插件.
 */
public interface DualSimExtension extends AndroidPlugin {

    /**
     * Selects which icon getDrawable returns for the card chosen by primary.
     */
    public static enum DrawableType {
        CALL_BUTTON,
        CALL_BUTTON_BG,
        CALL_BUTTON_BG_NORMAL,
        CALL_BUTTON_BG_PRESSED,
        CALL_BUTTON_BG_DISABLED,
        CALL_LOG,
        SIM
    }

    /**
     * UNSPECIFIED is a third answer beside the two cards for getCallPref and getSimForCallLog.
     */
    public static enum Sim {
        PRIMARY, SECONDARY, UNSPECIFIED
    }

    /**
     * 判断当前手机是否是双卡双待模式.
     */
    public boolean isDualMode();

    /**
     * 检查 SIM 卡是否可用.
     */
    public boolean isSimReady(boolean primary);

    /**
     * 获取首选的 SIM 卡付费.
     */
    public Sim getCallPref();

    /**
     * 获取 SIM 卡名称.
     */
    public String getName(boolean primary);

    /**
     * 获取 SIM 卡相关图标.
     */
    public Drawable getDrawable(DrawableType type, boolean primary);

    /**
     * 启动设置.
     */
    public void launchSettings();

    /**
     * 获取通话记录提供的 SIM 卡类型.
     */
    public Sim getSimForCallLog(long callLogId);

    /**
     * 加载通话记录.
     */
    public void loadCallLog();

    /**
     * 拨打电话.
     */
    public void call(String number);

    /**
     * 拨打电话.
     */
    public void call(String number, boolean primary);
}
