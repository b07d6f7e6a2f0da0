/*
 * Vertical LinearLayout holding a header at child 0 and a content view at child 1, whose height is
 * animated between 0 and collapsedHeight to collapse or expand the row. setExpanded and
 * setCollapsed either start a ViewExpandAnimation, which writes the content's layout height on
 * each frame, or jump straight to the final height when asked not to animate or while one is
 * pending. currentAnimation holds the pending animation and gates both paths. Start and end go to
 * header and content when they implement the list's listener interfaces, and every end reaches
 * userAnimationListener first.
 */
package com.daldato.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.baidu.android.theme.Themeable;
import com.daldato.common.DefaultAnimationListener;

class DXExpandableListItem extends LinearLayout implements Themeable {
    /**
     * Animation default states, collapsed.
     */
    private static final int DEFAULT_STATE = 0;

    /**
     * Length in ms of both animations, and also the start offset of a delayed expand.
     */
    static final int ANIMATION_DURATION = 150;

    private Handler handler;

    /**
     * Height the content reaches when expanded, set by setContentView; collapsed content has
     * height 0.
     */
    private int collapsedHeight;

    private View header;

    private View content;

    /**
     * Non-null from the start of an animation until its end listener or an immediate set clears
     * it.
     */
    private Animation currentAnimation;

    /**
     * Told of every end, animated or cut short; it is called without a null check, so it must be
     * set before any animation ends or an immediate call clears a pending one.
     */
    private Animation.AnimationListener userAnimationListener;

    private final Runnable expandStartRunnable = new Runnable() {

        @Override
        public void run() {
            dispatchExpandStart();
        }
    };

    private final Runnable collapseStartRunnable = new Runnable() {

        @Override
        public void run() {
            dispatchCollapseStart();
        }
    };

    private final Animation.AnimationListener expandAnimationListener = new DefaultAnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The start hooks run after the animation's start offset on the main looper: 0 ms
            // normally, 150 ms for a delayed expand.
            handler.postDelayed(expandStartRunnable, animation.getStartOffset());
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Cleared before the callbacks, so any setExpanded or setCollapsed they trigger does
            // not see this finished animation as still pending.
            currentAnimation = null;
            userAnimationListener.onAnimationEnd(animation);
            dispatchExpandEnd();
        }
    };

    private final Animation.AnimationListener collapseAnimationListener = new DefaultAnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            handler.postDelayed(collapseStartRunnable, animation.getStartOffset());
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            currentAnimation = null;
            userAnimationListener.onAnimationEnd(animation);
            dispatchCollapseEnd();
        }
    };

    public DXExpandableListItem(Context context) {
        this(context, null);
    }

    public DXExpandableListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(context.getMainLooper());
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onThemeChanged() {
        // Only the content hears of theme changes, and only when it implements Themeable.
        if (content != null && content instanceof Themeable) {
            ((Themeable) content).onThemeChanged();
        }
    }

    public void findChildViews() {
        // Picks up header and content from an inflated layout; on a fresh item with no children
        // both come back null.
        header = (ViewGroup) getChildAt(0);
        content = (ViewGroup) getChildAt(1);
    }

    public void setHeaderView(View header) {
        this.header = header;
        // A view that already has a parent, such as this item's own reused header, stays in place
        // instead of being added again.
        if (header.getParent() == null) {
            addView(header, 0);
        }
    }

    public void setContentView(View content, float minHeight) {
        this.content = content;

        if (content.getParent() == null) {
            addView(content, 1);
        }

        // A positive minHeight wins and is truncated, e.g. 120.7 becomes 120; otherwise measure(0,
        // 0), an unspecified spec, yields the content's natural height.
        if (minHeight > 0) {
            collapsedHeight = (int)minHeight;
        } else {
            this.content.measure(0, 0);
            collapsedHeight = this.content.getMeasuredHeight();
        }
    }

    public View getHeaderView() {
        return header;
    }

    public View getContentView() {
        return content;
    }

    void setUserAnimationListener(Animation.AnimationListener animListener) {
        userAnimationListener = animListener;
    }

    private void onExpandStart(View view) {
        if (view instanceof DXExpandableListView.ListItemExpandListener) {
            ((DXExpandableListView.ListItemExpandListener)view).onExpandStart(view);
        }
    }

    /**
     * Header is always notified before content, here and in the other dispatch methods.
     */
    private void dispatchExpandStart() {
        onExpandStart(getHeaderView());
        onExpandStart(getContentView());
    }

    private void onExpandEnd(View view) {
        if (view instanceof DXExpandableListView.ListItemExpandListener) {
            ((DXExpandableListView.ListItemExpandListener)view).onExpandEnd(view);
        }
    }

    private void dispatchExpandEnd() {
        onExpandEnd(getHeaderView());
        onExpandEnd(getContentView());
    }

    private void onCollapseStart(View view) {
        if (view instanceof DXExpandableListView.ListItemCollapseListener) {
            ((DXExpandableListView.ListItemCollapseListener)view).onCollapseStart(view);
        }
    }

    private void dispatchCollapseStart() {
        onCollapseStart(getHeaderView());
        onCollapseStart(getContentView());
    }

    private void onCollapseEnd(View view) {
        if (view instanceof DXExpandableListView.ListItemCollapseListener) {
            ((DXExpandableListView.ListItemCollapseListener)view).onCollapseEnd(view);
        }
    }

    private void dispatchCollapseEnd() {
        onCollapseEnd(getHeaderView());
        onCollapseEnd(getContentView());
    }

    public void setExpanded(boolean animate) {
        setExpanded(animate, false);
    }

    public void setExpanded(boolean animate, boolean delay) {
        // While an animation runs, this call takes the immediate branch. That branch stops the
        // running animation, sets the height and dispatches start and end synchronously.
        if (animate && currentAnimation == null) {
            currentAnimation = createExpandAnimation(true);
            if (delay) {
                // A delayed expand waits one full animation length, 150 ms, before it starts
                // growing.
                currentAnimation.setStartOffset(ANIMATION_DURATION);
            }
            content.startAnimation(currentAnimation);
        } else {
            content.clearAnimation();
            if (currentAnimation != null) {
                // Cleared before its first frame, so it never reported its end.
                userAnimationListener.onAnimationEnd(currentAnimation);
                currentAnimation = null;
            }
            setContentHeight(content, collapsedHeight);
            // The immediate path still fires start then end, so listeners see the same pair as in
            // an animated expand.
            dispatchExpandStart();
            dispatchExpandEnd();
        }
    }

    public void setCollapsed(boolean animate) {
        // Same gate as setExpanded: an animated request while one is pending snaps the content to
        // height 0.
        if (animate && currentAnimation == null) {
            currentAnimation = createExpandAnimation(false);
            content.startAnimation(currentAnimation);
        } else {
            content.clearAnimation();
            if (currentAnimation != null) {
                userAnimationListener.onAnimationEnd(currentAnimation);
                currentAnimation = null;
            }
            setContentHeight(content, DEFAULT_STATE);
            dispatchCollapseStart();
            dispatchCollapseEnd();
        }
    }

    public void cancelAnimation() {
        if (currentAnimation != null) {
            // Acts only when an animation is pending; currentAnimation itself is not cleared here.
            currentAnimation.cancel();
        }
    }

    /**
     * Builds the height animation from 0 to collapsedHeight, reversed when expand is false, with
     * no offset, 150 ms duration and the matching start/end listener.
     */
    private Animation createExpandAnimation(boolean expand) {
        int start = DEFAULT_STATE;
        int end = collapsedHeight;

        if (!expand) {
            start = end;
            end = DEFAULT_STATE;
        }

        Animation animation = new ViewExpandAnimation(content, start, end);
        animation.setStartOffset(0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(expand ? expandAnimationListener : collapseAnimationListener);

        return animation;
    }

    private class ViewExpandAnimation extends Animation {
        private View view;
        private int fromHeight;
        private int toHeight;

        public ViewExpandAnimation(View view, int start, int end) {
            this.view = view;
            fromHeight = start;
            toHeight = end;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in interpolatedTime and truncated toward zero: from 0 to 200 at 0.5 gives
            // 100; from 200 to 0 at 0.25 gives 200 + (int)(-50.0) = 150.
            int height = fromHeight + (int)((toHeight - fromHeight) * interpolatedTime);

            setContentHeight(view, height);
        }
    }

    /**
     * Writes the height into the view's existing layout params and asks the parent to lay out
     * again, so the view needs both layout params and a parent.
     */
    private void setContentHeight(View view , int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
        view.getParent().requestLayout();
    }
}
