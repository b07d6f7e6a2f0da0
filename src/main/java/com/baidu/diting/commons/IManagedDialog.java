/*
 * Contract for dialogs tracked by DialogManager, which calls isDialogShowing and dismissDialog
 * when dismissing all.
 */
package com.baidu.diting.commons;

public interface IManagedDialog {
    void showDialog();

    void dismissDialog();

    boolean isDialogShowing();
}
