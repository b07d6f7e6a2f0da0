/*
 * Reads a BadgeModel from the fragment arguments once the host activity exists, picks a message
 * string from the badge's kind and target count, and shows that message with the badge icon and
 * name in a custom dialog. If the arguments or the badge are missing, nothing is shown. Clicking
 * OK starts BadgeAwardFragment, and every click that reaches onClick dismisses the dialog. On
 * dismiss, a DialogDismissListener built from this fragment and the activity is called.
 */
package com.daldato.dxbb.badge.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.model.BadgeModel;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.utils.ImageLoader;

/**
 * 徽章获得对话框，徽章数据通过参数 "badge_model" 传入。
 */
public class BadgeAwardDialogFragment extends BaseFragment implements View.OnClickListener {
    private ImageView badgeIcon;
    /**
     * Assigned only in showAwardDialog; onClick dereferences it, so clicks can only be handled
     * after the dialog was built.
     */
    private CustomDialog dialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        BadgeModel badge = args.getParcelable("badge_model");
        if (badge == null) {
            return;
        }

        String name = badge.getName();
        String iconUrl = badge.getIcon();
        int target = badge.getTargetNo();
        String kind = badge.getKind();
        // Stays empty when kind is null or none of the five kinds below; comparing from the
        // literal side keeps a null kind from throwing.
        String tips = "";
        if ("Counter".equals(kind)) {
            // Target 1 uses the "first" wording with only the name; target 5 passes "5" and the
            // name into the counter wording.
            if (target == 1) {
                tips = getString(R.string.badge_award_frist, name);
            } else {
                tips = getString(R.string.badge_award_counter, String.valueOf(target), name);
            }
        } else if ("Freq".equals(kind)) {
            tips = getString(R.string.badge_award_freq, name);
        } else if ("Helper".equals(kind)) {
            // Helper and Tag always pass the count, with no special wording for a target of 1.
            tips = getString(R.string.badge_award_help, String.valueOf(target), name);
        } else if ("Share".equals(kind)) {
            if (target == 1) {
                tips = getString(R.string.badge_award_share_frist, name);
            } else {
                tips = getString(R.string.badge_award_share, String.valueOf(target), name);
            }
        } else if ("Tag".equals(kind)) {
            tips = getString(R.string.badge_award_tag, String.valueOf(target), name);
        }
        showAwardDialog(name, iconUrl, tips);
    }

    private void showAwardDialog(String badgeName, String iconUrl, String tips) {
        FragmentActivity context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view is handed to the dialog, not attached to a
        // container.
        View view = inflater.inflate(R.layout.badge_rank_award_badges_dialog_view, null);
        // 设置徽章图标
        badgeIcon = (ImageView) view.findViewById(R.id.badge_rank_progress);
        ImageLoader.display(getActivity(), iconUrl, "big", badgeIcon);
        TextView contentTips = (TextView) view.findViewById(R.id.rank_tips_content);
        contentTips.setText(tips);

        // 设置标题和徽章名称
        TextView progressTitle = (TextView) view.findViewById(R.id.badge_rank_title);
        progressTitle.setText(getString(R.string.badge_dialog_award_title));
        TextView sinaShare = (TextView) view.findViewById(R.id.badge_rank_name);
        sinaShare.setText(getString(R.string.badge_dialog_award_name, badgeName));

        ((FrameLayout) view.findViewById(R.id.share_to_sina)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.ok)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(this);

        dialog = new DialogBuilder(context).setView(view).create();
        dialog.setAnimationStyle(0);
        dialog.setOnDismissListener(new DialogDismissListener(this, context));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // BadgeAwardFragment extends FragmentActivity, so it is started as an activity
                // through an Intent built on the application context.
                startActivity(new Intent(getActivity().getApplicationContext(),
                        BadgeAwardFragment.class));
                break;
            default:
                break;
        }
        // Reached for OK, cancel and the share frame alike, so every handled click closes the
        // dialog.
        dialog.dismiss();
    }
}
