/*
 * Shows one badge as a name label and an icon. The constructors inflate badge_item_view into this
 * frame, onFinishInflate then finds the two child views, and the setters fill them, with the icon
 * loaded through IconLoader at the "middle" size. The setters depend on onFinishInflate, which
 * runs when this view is itself inflated from XML.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.util.IconLoader;

public class BadgeItemView extends FrameLayout {
    private TextView badgeNameView;
    private ImageView badgeIconView;

    public BadgeItemView(Context context) {
        this(context, null);
    }

    public BadgeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.badge_item_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        badgeNameView = (TextView) findViewById(R.id.badge_name);
        badgeIconView = (ImageView) findViewById(R.id.badge);
    }

    /**
     * The URL is passed through unchanged. badgeIconView is null until onFinishInflate has run.
     */
    public void setBadgeIcon(String iconUrl) {
        IconLoader.load(getContext(), iconUrl, "middle", badgeIconView);
    }

    public void setBadgeName(String name) {
        badgeNameView.setText(name);
    }
}
