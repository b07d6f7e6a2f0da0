/*
 * Enum singleton that tracks dialogs through a static list of weak references. register appends
 * one entry. unRegister removes the first live match, scanning from the oldest. registerOnly
 * dismisses everything before registering, so only the new dialog remains tracked. dismissAll
 * closes the showing dialogs newest-first and then empties the list.
 */
package com.baidu.diting.commons;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public enum DialogManager {
    INSTANCE;

    private static ArrayList<WeakReference<IManagedDialog>> mManagedDialogStack = new ArrayList<WeakReference<IManagedDialog>>();

    public void register(IManagedDialog dialog) {
        mManagedDialogStack.add(new WeakReference<IManagedDialog>(dialog));
    }

    public void unRegister(IManagedDialog dialog) {
        if (dialog == null) {
            return;
        }

        int size = mManagedDialogStack.size();
        for (int i = 0; i < size; i++) {
            IManagedDialog managedDialog = mManagedDialogStack.get(i).get();
            // Compared by identity, so only the exact registered object matches; registering the
            // same dialog twice leaves a second entry after one unRegister.
            if (managedDialog != null && managedDialog == dialog) {
                mManagedDialogStack.remove(i);
                break;
            }
        }
    }

    public void registerOnly(IManagedDialog dialog) {
        dismissAll();
        register(dialog);
    }

    public void dismissAll() {
        int size = mManagedDialogStack.size();
        if (size > 0) {
            for (int i = size - 1; i > -1; i--) {
                try {
                    // If the list shrinks during the loop, for instance when a dismissDialog
                    // implementation calls unRegister, a stale index throws and the loop stops
                    // instead of failing.
                    IManagedDialog dialog = mManagedDialogStack.get(i).get();
                    if (dialog != null && dialog.isDialogShowing()) {
                        dialog.dismissDialog();
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // The list is cleared even for dialogs that were not showing or whose references were
            // already cleared.
            mManagedDialogStack.clear();
        }
    }
}
