/*
 * Shows an about dialog with the app version and a coloured user-agreement link. The preference is
 * also the link's click listener, so onClick checks the view id: a click on the link opens a
 * detail activity loading a bundled HTML page, and any other view goes to the base behaviour,
 * which shows the dialog again.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.findnumber.FNDetailFragmentActivity;

public class FeedbackDialogPreference extends DialogPreference {

    /**
     * Kept from the constructor so the link click can build and start an Intent.
     */
    private Context context;

    public FeedbackDialogPreference(Context context) {
        super(context);
        this.context = context;
    }

    public FeedbackDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FeedbackDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void showDialog() {
        View aboutView = LayoutInflater.from(getContext()).inflate(R.layout.about, null);
        final TextView versionView = (TextView) aboutView.findViewById(R.id.version_content);

        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0);
            versionView.setText(getContext().getString(R.string.setting_about_version_name,
                    info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // handle the link textview
        TextView tv_url = (TextView) aboutView.findViewById(R.id.protocol_link);
        // The preference itself handles link clicks; see onClick for how it tells them apart from
        // other clicks.
        tv_url.setOnClickListener(this);
        SpannableStringBuilder spanBuilders = new SpannableStringBuilder(getResources().getText(R.string.about_user_protocol));
        // The offset where the link text begins, so only the appended link part receives the
        // colour span; for example, an 8-character prefix text colours from offset 8 to the end.
        int tmpLen = spanBuilders.length();
        spanBuilders.append(getResources().getText(R.string.about_user_protocol_link));
        spanBuilders.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.about_user_protocol_color)), tmpLen, spanBuilders.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_url.setText(spanBuilders);

        new DialogBuilder(getContext()).setMessage(dialogMessage).setView(aboutView).show();
    }

    @Override
    public void onClick(View v) {
        // Only the protocol link view opens the agreement; every other view falls through to
        // DialogPreference.onClick, which calls showDialog.
        if (v.getId() == R.id.protocol_link) {
            Intent detailIntent = new Intent(context, FNDetailFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_EXTRA_CATEGORY_TITLE", context.getResources().getString(R.string.about_user_protocol_title));
            // Title and URL are nested in a Bundle under the extra "bundle", which
            // FNDetailFragmentActivity reads to load the asset page.
            bundle.putString("INTENT_EXTRA_CATEGORY_URL", "file:///android_asset/user_protocol.html");
            detailIntent.putExtra("bundle", bundle);
            context.startActivity(detailIntent);
        } else
            super.onClick(v);
    }
}
