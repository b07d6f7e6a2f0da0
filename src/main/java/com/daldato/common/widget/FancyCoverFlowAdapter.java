package com.daldato.common.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Subclasses supply item views through getCoverFlowItem2. This adapter wraps each item in a
 * FancyCoverFlowItemWrapper that carries the cover flow's reflection settings.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The parent must be a FancyCoverFlow.
        FancyCoverFlow coverFlow = (FancyCoverFlow)parent;
        FancyCoverFlowItemWrapper fancyCoverFlowItemWrapper;

        View coverFlowItem = null;

        if (convertView != null) {
            fancyCoverFlowItemWrapper = (FancyCoverFlowItemWrapper)convertView;
            // The old item is taken from the recycled wrapper and offered for reuse.
            // removeAllViews detaches it so it can be added again below.
            coverFlowItem = fancyCoverFlowItemWrapper.getChildAt(0);
            fancyCoverFlowItemWrapper.removeAllViews();
        } else {
            fancyCoverFlowItemWrapper = new FancyCoverFlowItemWrapper(parent.getContext());
        }

        coverFlowItem = getCoverFlowItem2(position, coverFlowItem, parent);
        if (coverFlowItem == null) {
            // A null item fails here with a clear message instead of later inside addView.
            throw new NullPointerException(
                    "getCoverFlowItem() was expected to return a view, but null was returned.");
        }

        boolean reflectionEnabled = coverFlow.isReflectionEnabled();
        fancyCoverFlowItemWrapper.setReflectionEnabled(reflectionEnabled);

        if (reflectionEnabled) {
            fancyCoverFlowItemWrapper.setReflectionGap(coverFlow.getReflectionGap());
            fancyCoverFlowItemWrapper.setHeightFraction(coverFlow.getReflectionRatio());
        }

        fancyCoverFlowItemWrapper.addView(coverFlowItem);
        // The wrapper takes the item's layout params, so the cover flow sizes the wrapper as it
        // would size the item.
        fancyCoverFlowItemWrapper.setLayoutParams(coverFlowItem.getLayoutParams());

        return fancyCoverFlowItemWrapper;
    }

    /**
     * Obtains a view, which can be a cached view to reuse it.
     * @param position The relative position of item which is requested, it is
     *            consistent with adapter
     * @param view to reuse if possible. or null
     * @param parent the cover flow the view belongs to
     * @return a view (can not be null)
     */
    public abstract View getCoverFlowItem2(int position, View view, ViewGroup parent);

}
