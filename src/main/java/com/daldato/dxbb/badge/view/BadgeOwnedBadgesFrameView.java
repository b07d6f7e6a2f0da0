/*
 * A panel with three badge slots and a view-all button. Once the panel is inflated from XML,
 * onFinishInflate binds the slots and the button by id and makes this view the button's click
 * listener. onClick then starts BadgeAwardFragment through the view's own context.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.fragment.BadgeAwardFragment;

public class BadgeOwnedBadgesFrameView extends RelativeLayout implements View.OnClickListener {
    private BadgeItemView firstBadgeView;
    private BadgeItemView secondBadgeView;
    private BadgeItemView thirdBadgeView;
    private ImageButton viewAllButton;

    public BadgeOwnedBadgesFrameView(Context context) {
        super(context);
    }

    public BadgeOwnedBadgesFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeOwnedBadgesFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstBadgeView = (BadgeItemView) findViewById(R.id.badge1);
        secondBadgeView = (BadgeItemView) findViewById(R.id.badge2);
        thirdBadgeView = (BadgeItemView) findViewById(R.id.badge3);
        viewAllButton = (ImageButton) findViewById(R.id.view_all_badges);
        // Only the view-all button gets this listener, so onClick is reached only for that id, and
        // the switch has a single case.
        viewAllButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_all_badges:
            // The Intent names its target by class, and the view's context both builds it and
            // starts it.
            Context context = getContext();
            context.startActivity(new Intent(context, BadgeAwardFragment.class));
            break;
        }
    }

}
