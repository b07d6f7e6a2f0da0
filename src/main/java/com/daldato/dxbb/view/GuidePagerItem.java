/*
 * Guide page that fills its texts and feature list from the bundled JSON named
 * "new_version_feature" once it has been inflated. Each entry of the "features" array becomes a
 * TextView with a named drawable on its left and is appended to the feature container. Tapping the
 * close button posts the current plugin state holder on the ActionRouter bus.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.diting.commons.CommonsUtil;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.action.PluginStateHolder;
import com.daldato.dxbb.common.util.DrawableLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuidePagerItem extends RelativeLayout implements View.OnClickListener {
    private Button closeButton;
    private TextView welcomeView;
    private TextView appNameView;
    private TextView versionView;
    private LinearLayout featureList;
    private TextView summaryTitleView;
    private TextView summaryView;

    public GuidePagerItem(Context context) {
        super(context);
    }

    public GuidePagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuidePagerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeButton = (Button) findViewById(R.id.close);
        // The close button is the only child given this view as its click listener, so onClick is
        // only reached from it.
        closeButton.setOnClickListener(this);
        welcomeView = (TextView) findViewById(R.id.title_welcome);
        appNameView = (TextView) findViewById(R.id.title_app_name);
        versionView = (TextView) findViewById(R.id.title_version);
        summaryTitleView = (TextView) findViewById(R.id.title_summary);
        summaryView = (TextView) findViewById(R.id.summary);
        featureList = (LinearLayout) findViewById(R.id.feature_list);

        JSONObject json = CommonsUtil.loadJson(getContext(), "new_version_feature");
        // optString yields an empty string for a missing key, so an absent text leaves a blank
        // view rather than failing.
        welcomeView.setText(json.optString("title_hints_welcome"));
        appNameView.setText(json.optString("title_hints_app_name"));
        versionView.setText(json.optString("title_hints_version"));
        summaryTitleView.setText(json.optString("new_feature_title_summary"));
        summaryView.setText(json.optString("new_version_summary"));
        closeButton.setText(json.optString("start_new_version"));

        // optJSONArray returns null when "features" is missing or is not an array; addFeatures
        // checks for that.
        addFeatures(getContext(), json.optJSONArray("features"));
    }

    /**
     * Builds one row per feature in JSON order. If features is null, nothing is added and the list
     * stays empty.
     */
    private void addFeatures(Context context, JSONArray features) {
        if (features != null) {
            Resources resources = getResources();
            // The dimensions are read once and shared by every row. getDimensionPixelOffset
            // truncates to whole pixels.
            int leftMargin = resources
                    .getDimensionPixelOffset(R.dimen.new_feature_item_left_margin);
            int paddingTop = resources
                    .getDimensionPixelOffset(R.dimen.new_version_feature_text_padding);
            int rawPadding = resources
                    .getDimensionPixelOffset(R.dimen.new_feature_item_drawable_padding);

            int length = features.length();
            for (int i = 0; i < length; i++) {
                JSONObject feature = features.optJSONObject(i);
                String drawableName = feature.optString("drawable");
                String message = feature.optString("message");

                TextView view = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = leftMargin;
                // The "padding" dimension is applied as a top margin, which spaces each row from
                // the one above it.
                layoutParams.topMargin = paddingTop;
                view.setLayoutParams(layoutParams);
                int textColor = Color.parseColor("#1a1a1a");
                view.setTextColor(textColor);
                // The size is given in sp, so it follows the user's font scale.
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                view.setText(message);
                view.setCompoundDrawablePadding(rawPadding);
                // The drawable is looked up by the name given in the JSON through DrawableLoader.
                Drawable drawable = DrawableLoader.load(context, drawableName);
                // Left slot only, with rawPadding between the icon and the message.
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                featureList.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored; whatever PluginStateHolder currently holds is posted.
        ActionRouter.bus.post(PluginStateHolder.getCurrent());
    }
}
