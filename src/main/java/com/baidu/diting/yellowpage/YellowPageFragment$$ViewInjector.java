/*
 * Wires the fragment's views to its fields and sends clicks on four of them to handleOnClick.
 * inject looks each id up in source and stores the view in the matching field, so it has to run
 * after the layout exists. reset clears the six fields again when the view hierarchy is torn down.
 */
package com.baidu.diting.yellowpage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.baidu.diting.yellowpage.view.HotShopItems;
import com.daldato.dxbb.R;

public class YellowPageFragment$$ViewInjector {
	/**
	 * The third argument of each findRequiredView call only names the binding for the error that
	 * ButterKnife raises when the id is missing, so a missing view fails here rather than leaving
	 * a null field.
	 */
	public static void inject(final ButterKnife.Finder finder, final YellowPageFragment target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.city, "field 'mCityTextView' and method 'handleOnClick'");
		target.mCityTextView = (TextView) view;
		// Each anonymous listener forwards the clicked view unchanged, so handleOnClick has to
		// tell the sources apart by view id.
		view.setOnClickListener(
			new View.OnClickListener() {
				@Override public void onClick(
					android.view.View clickedView
				) {
					 target.handleOnClick(clickedView);
				}
			});
		view = finder.findRequiredView(source, R.id.search_layout, "field 'mSearchLayout' and method 'handleOnClick'");
		target.mSearchLayout = view;
		view.setOnClickListener(
			new View.OnClickListener() {
				@Override public void onClick(
					android.view.View clickedView
				) {
					 target.handleOnClick(clickedView);
				}
			});
		view = finder.findRequiredView(source, R.id.yp_hot_layout, "field 'mHotLayout'");
		target.mHotLayout = (LinearLayout) view;
		view = finder.findRequiredView(source, R.id.yp_navigation_layout, "field 'mNavLayout'");
		target.mNavLayout = (LinearLayout) view;
		view = finder.findRequiredView(source, R.id.hot_items, "field 'hotItems'");
		target.hotItems = (HotShopItems) view;
		view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
		target.mLoadingView = view;
		// et_search and favorite_btn are bound for clicks only and get no field, so reset has
		// nothing to clear for them.
		view = finder.findRequiredView(source, R.id.et_search, "method 'handleOnClick'");
		view.setOnClickListener(
			new View.OnClickListener() {
				@Override public void onClick(
					android.view.View clickedView
				) {
					 target.handleOnClick(clickedView);
				}
			});
		view = finder.findRequiredView(source, R.id.favorite_btn, "method 'handleOnClick'");
		view.setOnClickListener(
			new View.OnClickListener() {
				@Override public void onClick(
					android.view.View clickedView
				) {
					 target.handleOnClick(clickedView);
				}
			});
	}

	/**
	 * Clears exactly the six fields that inject set and leaves the click listeners on the views
	 * themselves.
	 */
	public static void reset(YellowPageFragment target) {
		target.mCityTextView = null;
		target.mSearchLayout = null;
		target.mHotLayout = null;
		target.mNavLayout = null;
		target.hotItems = null;
		target.mLoadingView = null;
	}
}
