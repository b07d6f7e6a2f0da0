/*
 * Preference that starts a contact database rebuild on click and shows its progress in a
 * horizontal progress dialog. The dialog is created in initDialog, then reset and shown by
 * onClick; the rebuild reports back through onProgress and onFinished, which update and dismiss
 * it.
 */
package com.daldato.dxbb.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.daldato.dxbb.R;
import com.daldato.search.ContactSearchManager;
import com.daldato.search.ContactsRebuildListener;

/**
 * A preference that is used to rebuild contact database. The amount of total and processed
 * contacts is shown in a progress dialog.
 *
 * @deprecated
 *
 */
@Deprecated
public class RebuildContactsPreference extends DefaultPreference implements ContactsRebuildListener {

    private ProgressDialog progressDialog;

    public RebuildContactsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RebuildContactsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        // Use a dialog without message to show the progress bar
        final Context context = getContext();
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the dialog stays until onFinished dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.setting_rebuild_contacts_hints));
    }

    @Override
    public void onClick(View v) {
        // Both values are reset before every run so a previous rebuild's numbers are not shown;
        // onClick needs initDialog to have created the dialog first.
        progressDialog.setMax(0);
        progressDialog.setProgress(0);
        progressDialog.show();

        ContactSearchManager.getInstance(getContext().getApplicationContext())
                .rebuild(true, this, true);
    }

    @Override
    public void onProgress(int amount, int total) {
        // The maximum is set before the progress on each report; for example, onProgress(30, 120)
        // shows 30 of 120.
        progressDialog.setMax(total);
        progressDialog.setProgress(amount);
    }

    @Override
    public void onFinished(int amount) {
        progressDialog.dismiss();
    }
}
