/*
 * Shows an about dialog with the app's version name and a user protocol link, opened from a
 * settings row. showDialog inflates the about layout, fills in the version from the package
 * manager, builds the link text with a colored tail and shows it in a DialerAlertDialog. The link
 * TextView uses this object as its click listener, so onClick receives link taps as well as other
 * clicks. A link tap opens FNDetailFragmentActivity on the bundled protocol page; any other click
 * records a statistics event and is passed to the superclass.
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

import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.findnumber.FNDetailFragmentActivity;

/**
 * 反馈对话框入口preference
 */
public class FeedbackAbsDialogPreference extends AbsDialogPreference {

    /**
     * Local asset page handed to FNDetailFragmentActivity as the category URL when the link is
     * tapped.
     */
    public static final String PROTOCOL_URL = "file:///android_asset/user_protocol.html";

    /**
     * The constructor's Context; onClick uses it to build the intent, start the activity and fire
     * the statistics event.
     */
    private Context context;

    public FeedbackAbsDialogPreference(Context context) {
        super(context);
        this.context = context;
    }

    public FeedbackAbsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FeedbackAbsDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 显示关于对话框（版本号和用户协议链接）
     */
    @Override
    protected void showDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.about, null);
        TextView versionContent = (TextView) dialogView.findViewById(R.id.version_content);
        // If the package lookup fails, the stack trace is printed and the version TextView keeps
        // the layout's own text, but the dialog is still shown.
        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info =
                    manager.getPackageInfo(getContext().getPackageName(), 0);
            String version = getContext().getString(R.string.setting_about_version_name, info.versionName);
            versionContent.setText(version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView protocolText = (TextView) dialogView.findViewById(R.id.protocol_link);
        protocolText.setOnClickListener(this);
        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getText(
                R.string.about_user_protocol));
        // des marks where the link text starts, so the color span covers only the appended link.
        // For example, a 6-character prefix plus a 4-character link gives a span from 6 to 10.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
        int des = builder.length();
        builder.append(getResources().getText(R.string.about_user_protocol_link));
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c6)), des,
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(builder);

        new DialerAlertDialog.Builder(getContext()).setTitle(mDialogTitle)
                .setView(dialogView)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Only the protocol link id opens the page; the title and URL travel inside a nested
        // Bundle stored under the extra key "bundle".
        if (v.getId() == R.id.protocol_link) {
            Intent intent = new Intent(context, FNDetailFragmentActivity.class);
            Bundle extras = new Bundle();
            extras.putString("INTENT_EXTRA_CATEGORY_TITLE",
                    context.getResources().getString(R.string.about_user_protocol_title));
            extras.putString("INTENT_EXTRA_CATEGORY_URL", PROTOCOL_URL);
            intent.putExtra("bundle", extras);
            context.startActivity(intent);
        } else {
            StatWrapper.event(context, "id_more_about_dx", "data", 1);
            super.onClick(v);
        }
    }
}
