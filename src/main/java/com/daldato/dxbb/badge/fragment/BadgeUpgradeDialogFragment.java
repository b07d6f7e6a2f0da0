/*
 * Shows a level-up dialog as soon as the host activity is created. The dialog's title carries the
 * badge score, and its progress bar uses a drawable chosen by level. A score label is placed along
 * the bar, and a tip cites the report and help counts. Clicking OK opens BadgeActivity, every
 * handled click dismisses the dialog, and on dismiss an UpgradeDismissListener built from this
 * fragment and the activity is called.
 */
package com.daldato.dxbb.badge.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.BadgeActivity;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialogBuilder;

/**
 * 徽章升级对话框
 */
public class BadgeUpgradeDialogFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showUpgradeDialog();
    }

    private ProgressBar progressBar;
    private TextView rankView;
    private TextView tipsTitleView;
    private CustomDialog dialog;

    /**
     * Indexed in parallel with badge_levels_array; the level loop indexes this array by that
     * array's index, so it needs at least as many entries as there are levels.
     */
    private int[] levelDrawables = new int[] {
            R.drawable.unknown_number_report_rank_progress_bar_layerlist_level1,
            R.drawable.unknown_number_report_rank_progress_bar_layerlist_level2,
            R.drawable.unknown_number_report_rank_progress_bar_layerlist_level3
    };

    private void showUpgradeDialog() {
        FragmentActivity context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.badge_rank_upgrade_dialog_view, null);

        //升级
        TextView progressTitle = (TextView) view.findViewById(R.id.badge_rank_title);
        progressTitle.setText(getString(R.string.badge_upgrade_tip, AppSettings.getBadgeScore()));
        progressBar = (ProgressBar) view.findViewById(R.id.badge_rank_progress);
        rankView = (TextView) view.findViewById(R.id.badge_rank);
        updateProgress(view);

        //升级理由：举报数和帮助数
        tipsTitleView = (TextView) view.findViewById(R.id.rank_tips_title);
        tipsTitleView.setText(getString(R.string.badge_upgrade_content_tip,
                String.valueOf(AppSettings.getReportCount()), String.valueOf(AppSettings.getHelpCount())));

        ((FrameLayout) view.findViewById(R.id.share_to_sina)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.ok)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(this);

        dialog = new DialogBuilder(context).setView(view).create();
        dialog.setAnimationStyle(0);
        dialog.setOnDismissListener(new UpgradeDismissListener(this, context));
        dialog.show();
    }


    private void updateProgress(View view) {
        int score = AppSettings.getBadgeScore();
        int[] levels = getResources().getIntArray(R.array.badge_levels_array);
        // The level-1 drawable is kept when the score is below every threshold.
        int drawable = levelDrawables[0];
        // Scanning from the highest threshold down picks the highest level reached. If thresholds
        // were {0, 10, 20}, a score of 15 fails at index 2, matches at index 1, and gets the
        // level-2 drawable.
        for (int i = levels.length - 1; i >= 0; i--) {
            if (score >= levels[i]) {
                drawable = levelDrawables[i];
                break;
            }
        }

        progressBar.setProgressDrawable(getResources().getDrawable(drawable));

        // The bar and the label text use the raw score; the cap below only affects the label's
        // margin.
        progressBar.setProgress(score);
        rankView.setText(String.valueOf(score));

        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.outer_border_frame);
        // The first child of the frame is taken as the rank label. It is removed and then re-added
        // at index 0 with new params, so that the new margin applies.
        View rankEntity = container.getChildAt(0);

        container.removeView(rankEntity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A 0,0 spec is UNSPECIFIED, so the measured width is the bar's desired width; the dialog
        // has not been laid out yet.
        progressBar.measure(0, 0);
        int maxProgress = progressBar.getMax();

        // 按分数计算等级标签在进度条上的左边距
        if (score > 18) {
            // Scores above 18 become 17, while 18 itself is kept.
            score = 17;
        }
        // The integer division runs first. For a width of 300 and a max of 100, the step is 3, and
        // a score of 10 gives 10 * 3 * 5 = 150 px; a bar narrower than its max gives a step of 0.
        int leftPadding = score * (progressBar.getMeasuredWidth() / maxProgress) * 5;
        params.setMargins(leftPadding, 0, 0, 0);

        container.addView(rankEntity, 0, params);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                Activity parent = getActivity();
                // Uses the parent activity as the context, and BadgeActivity is opened on OK only.
                parent.startActivity(new Intent(parent, BadgeActivity.class));
                break;
            default:
                break;
        }

        // Reached for OK, cancel and the share frame alike.
        dialog.dismiss();
    }
}
