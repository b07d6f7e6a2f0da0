/*
 * Shows an about dialog whose view carries the installed app version and whose message comes from
 * the dialogMessage attribute read by DialogPreference.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialogBuilder;

@Deprecated
public class AboutDialogPreference extends DialogPreference {

    public AboutDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AboutDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void showDialog() {
        View aboutView = LayoutInflater.from(getContext()).inflate(R.layout.about, null);
        final TextView versionView = (TextView) aboutView.findViewById(R.id.version_content);

        // The version comes from the package's own PackageInfo; if the lookup fails, the stack
        // trace is printed and the version view keeps its layout text.
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0);
            versionView.setText(getContext().getString(R.string.setting_about_version_name,
                    info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The dialog is built fresh on every click; no reference to it is kept.
        new DialogBuilder(getContext()).setMessage(dialogMessage).setView(aboutView).show();
    }

}
