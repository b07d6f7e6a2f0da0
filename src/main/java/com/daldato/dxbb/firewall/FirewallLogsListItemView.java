/*
 * Row view for the firewall logs list that shows a pressed-shadow overlay while the row is
 * expanded. DXExpandableListView drives the expand and collapse callbacks. The shadow becomes
 * visible when expansion starts and is hidden only when collapse ends, so it stays up through the
 * whole span from collapse start to collapse end.
 */
package com.daldato.dxbb.firewall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldato.common.widget.DXExpandableListView;
import com.daldato.dxbb.R;

public class FirewallLogsListItemView extends RelativeLayout implements DXExpandableListView.ListItemCollapseListener,
		DXExpandableListView.ListItemExpandListener {

	private View pressedShadow;

	private View anchorView;

	public FirewallLogsListItemView(Context context) {
		super(context);
	}

	public FirewallLogsListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FirewallLogsListItemView(Context context, AttributeSet attrs,
									int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The shadow is looked up after inflation, so the row layout must contain
		// R.id.pressed_shadow. Without it, the expand and collapse callbacks throw
		// NullPointerException.
		pressedShadow = findViewById(R.id.pressed_shadow);
	}

	@Override
	public void onCollapseStart(View child) {
	}

	@Override
	public void onCollapseEnd(View child) {
		pressedShadow.setVisibility(View.GONE);
	}

	@Override
	public void onExpandStart(View child) {
		pressedShadow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onExpandEnd(View child) {
	}
}
