/*
 * Home-page fragment hooks for switching to an empty view and for being shown.
 */
package com.baidu.diting.timeline.interfaces;

public interface IHomePageFragment {
    void setEmptyState(boolean state);
    void onHomePageShown(boolean isRecommendFragment);
}
