/*
 * Badge row for a settings screen, created only from XML because both constructors need an
 * AttributeSet. When inflation finishes, it binds three BadgeItemView children and a view-all
 * button, calls BadgeManager.init and then starts a BadgeLoadTask that is given this view.
 * loadBadges can be called again later to run a new task. Tapping the view-all button starts an
 * activity from the view's context.
 */
package com.daldato.dxbb.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.BadgeManager;
import com.daldato.dxbb.badge.fragment.BadgeAwardFragment;
import com.daldato.dxbb.badge.view.BadgeItemView;

public class WidgetSettingBagdeItem extends RelativeLayout implements View.OnClickListener {
    ImageButton viewAllButton;

    public WidgetSettingBagdeItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Badge slots bound in onFinishInflate; they are null until inflation has finished.
     */
    BadgeItemView firstBadge;

    BadgeItemView secondBadge;

    BadgeItemView thirdBadge;

    public WidgetSettingBagdeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstBadge = (BadgeItemView) findViewById(R.id.badge1);
        secondBadge = (BadgeItemView) findViewById(R.id.badge2);
        thirdBadge = (BadgeItemView) findViewById(R.id.badge3);
        viewAllButton = (ImageButton) findViewById(R.id.view_all_badges);
        viewAllButton.setOnClickListener(this);

        // Runs before loadBadges, so the manager is initialised before the first load task starts.
        BadgeManager.init(getContext());

        loadBadges();
    }

    public void loadBadges() {
        new BadgeLoadTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_all_badges:
                Context context = getContext();
                Intent intent = new Intent(context, BadgeAwardFragment.class);
                context.startActivity(intent);
                break;
        }
    }
}
