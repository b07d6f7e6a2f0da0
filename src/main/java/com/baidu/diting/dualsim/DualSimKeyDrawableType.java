package com.baidu.diting.dualsim;

/**
 * Kinds of dual-SIM drawables: the call button, its backgrounds by state, the call log list and
 * the SIM. DualUtils.getDrawable maps only the three background states.
 */
public enum DualSimKeyDrawableType {

    /**
     * 拨号按钮.
     */
    CALL_BUTTON,

    /**
     * 拨号按钮背景.
     */
    CALL_BUTTON_BG,

    /**
     * 拨号按钮常态背景.
     */
    CALL_BUTTON_BG_NORMAL,

    /**
     * 拨号按钮按下态背景.
     */
    CALL_BUTTON_BG_PRESSED,

    /**
     * 拨号按钮禁用态背景.
     */
    CALL_BUTTON_BG_DISABLED,

    /**
     * 通话记录列表.
     */
    CALL_LOG,

    /**
     * SIM卡.
     */
    SIM,
}
