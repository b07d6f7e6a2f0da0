package com.baidu.diting.ui.widget;

/**
 * Mode of the row's right-hand button: CALL dials, MORE opens the item menu.
 */
public enum DialerListItemMainView$ImageButtonType {
    CALL,
    MORE
}
