/*
 * Offers five distance tabs for a search, from no limit to 5 km. Only one tab is marked checked at
 * a time. A tap posts a DistanceEvents with that tab's distance in km, and reset checks the ignore
 * tab again without posting anything.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.diting.event.EventCenter;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.event.DistanceEvents;

public class FNSearchDistanceFrame extends FrameLayout implements View.OnClickListener {

    private FNDistanceTabView ignoreTab;
    private FNDistanceTabView halfKmTab;
    private FNDistanceTabView oneKmTab;
    private FNDistanceTabView twoKmTab;
    private FNDistanceTabView fiveKmTab;

    /**
     * Chains to the two-argument constructor; tabs are wired only once the layout has been
     * inflated.
     */
    public FNSearchDistanceFrame(Context context) {
        this(context, null);
    }

    public FNSearchDistanceFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ignoreTab = (FNDistanceTabView) findViewById(IdRes.distance_ignore);
        ignoreTab.setTabTitle(StringResources.search_distance_ignore);
        ignoreTab.setOnClickListener(this);

        halfKmTab = (FNDistanceTabView) findViewById(IdRes.distance_half_km);
        halfKmTab.setTabTitle(StringResources.search_distance_half_km);
        halfKmTab.setOnClickListener(this);

        oneKmTab = (FNDistanceTabView) findViewById(IdRes.distance_1_km);
        oneKmTab.setTabTitle(StringResources.search_distance_1_km);
        oneKmTab.setOnClickListener(this);

        twoKmTab = (FNDistanceTabView) findViewById(IdRes.distance_2_km);
        twoKmTab.setTabTitle(StringResources.search_distance_2_km);
        twoKmTab.setOnClickListener(this);

        fiveKmTab = (FNDistanceTabView) findViewById(IdRes.distance_5_km);
        fiveKmTab.setTabTitle(StringResources.search_distance_5_km);
        fiveKmTab.setOnClickListener(this);

        // The ignore tab starts out checked, and reset returns to this same state.
        updateCheckedTab(IdRes.distance_ignore);
    }

    public void reset() {
        updateCheckedTab(IdRes.distance_ignore);
    }

    /**
     * Marks only the tab whose id equals the argument as checked. An id that matches no tab leaves
     * all five unchecked.
     */
    private void updateCheckedTab(int id) {
        ignoreTab.setTabChecked(id == IdRes.distance_ignore);
        halfKmTab.setTabChecked(id == IdRes.distance_half_km);
        oneKmTab.setTabChecked(id == IdRes.distance_1_km);
        twoKmTab.setTabChecked(id == IdRes.distance_2_km);
        fiveKmTab.setTabChecked(id == IdRes.distance_5_km);
    }

    /**
     * Maps the tapped tab's id to a distance in km, so the 2 km tab posts 2.0f. Any other id, the
     * ignore tab included, keeps the default 0.0f. The event is posted before the checked tab is
     * updated.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        float distance = 0.0f;

        if (id == IdRes.distance_half_km) {
            distance = 0.5f;
        } else if (id == IdRes.distance_1_km) {
            distance = 1.0f;
        } else if (id == IdRes.distance_2_km) {
            distance = 2.0f;
        } else if (id == IdRes.distance_5_km) {
            distance = 5.0f;
        }
        EventCenter.BUS.post(DistanceEvents.create(distance));
        updateCheckedTab(id);
    }
}
