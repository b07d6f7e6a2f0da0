/*
 * Holds a horizontal row of BaseNavigationButton views and keeps at most one of them checked, like
 * a radio group. Every button added through addButton shares one child listener. That listener
 * records the checked id, unchecks the previous button and forwards each change to the bar's own
 * listener. setCheckedId goes down the same path by checking a button. setCheckedStateForView
 * raises a flag so that an uncheck the bar makes itself is neither handled nor reported again.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.android.theme.ThemeUtil;
import com.daldato.dxbb.R;

/**
 * The bottom bar of the main screen: a row of navigation buttons of which exactly one is checked,
 * like a radio group. Buttons are found by the tag each one carries.
 */
public class NavigationBar extends LinearLayout {

    /**
     * Told when a button of the bar becomes checked or unchecked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(BaseNavigationButton button, boolean isChecked);
    }

    /**
     * Id of the checked button, or View.NO_ID when none is checked; only the child listener and
     * setCheckedId change it.
     */
    private int checkedId = View.NO_ID;

    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Set while the bar itself unchecks the previous button, so that change is not reported back.
     */
    private boolean protectFromCheckedChange = false;

    /**
     * Runs for every checked-state change of every added button. Example: with button A (id 5)
     * checked, tapping B (id 7) unchecks A silently, sets checkedId to 7 and reports B as checked;
     * A's uncheck is never reported.
     */
    private final CompoundButton.OnCheckedChangeListener childListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (protectFromCheckedChange) {
                        return;
                    }
                    if (isChecked) {
                        if (checkedId != View.NO_ID && checkedId != buttonView.getId()) {
                            setCheckedStateForView(checkedId, false);
                        }
                        checkedId = buttonView.getId();
                    } else if (checkedId == buttonView.getId()) {
                        // Only the checked button unchecking itself clears the id; an uncheck of
                        // any other button leaves checkedId alone.
                        checkedId = View.NO_ID;
                    }
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckedChanged((BaseNavigationButton) buttonView,
                                isChecked);
                    }
                }
            };

    public NavigationBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds a button at the end of the bar, all buttons sharing the width equally.
     */
    void addButton(BaseNavigationButton button) {
        // Buttons without an id get a generated one, since checkedId and the findViewById lookups
        // work only by id.
        if (button.getId() == View.NO_ID) {
            button.setId(View.generateViewId());
        }
        button.setOnCheckedChangeListener(childListener);
        // Width 0 with weight 1 splits the bar's width equally among all the buttons.
        addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * The id of the button whose tag equals tag, or View.NO_ID when no button carries it.
     */
    public int getIdByTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseNavigationButton
                    && tag != null && tag.equals(((BaseNavigationButton) child).getTag())) {
                return child.getId();
            }
        }
        return View.NO_ID;
    }

    public int getCheckedId() {
        return checkedId;
    }

    /**
     * Checks the button with this id and unchecks the one checked before. The listener hears of
     * the newly checked button.
     */
    public void setCheckedId(int id) {
        // Choosing the button that is already checked does nothing, so the listener is not told a
        // second time.
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        // NO_ID clears the selection. The uncheck goes through setCheckedStateForView, so the
        // listener does not hear of it.
        if (id == View.NO_ID) {
            if (checkedId != View.NO_ID) {
                setCheckedStateForView(checkedId, false);
                checkedId = View.NO_ID;
            }
            return;
        }
        // Checking the button fires childListener, which unchecks the previous one, updates
        // checkedId and notifies the listener; an id that is not a navigation button of this bar
        // changes nothing.
        View view = findViewById(id);
        if (view instanceof BaseNavigationButton) {
            ((BaseNavigationButton) view).setChecked(true);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View view = findViewById(viewId);
        if (view instanceof BaseNavigationButton) {
            // The flag makes childListener ignore this change. It is cleared right after, because
            // setChecked reports the change synchronously.
            protectFromCheckedChange = true;
            ((BaseNavigationButton) view).setChecked(checked);
            protectFromCheckedChange = false;
        }
    }

    /**
     * Takes the bar background and every button's icons again from the current theme.
     */
    public void refreshTheme() {
        // The bar takes its background from the current theme resources first; then each button
        // refreshes its own icon.
        ThemeUtil.setViewBackground(CurrentThemeHolder.getInstance(getContext()).getThemeResources(),
                this, R.drawable.theme_navigation_bar_background, "NavigationBar");
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseNavigationButton) {
                ((BaseNavigationButton) child).refreshIcon();
            }
        }
    }
}
