/*
 * create picks the subclass by type and appends the button to a NavigationBar; callers then fill
 * in content, tag and report info. Every change of the checked state goes through setChecked,
 * which has the subclass redraw its icon through refreshIcon, and subclasses load drawables from
 * the current theme's resources. performClick keeps a single checked tab, as radio buttons do,
 * while letting a second click on the checked one reach the listener.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.RadioButton;

import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.diting.commons.StatWrapper;

/**
 * A button of the NavigationBar. Like a radio button it is checked by a click and stays checked;
 * a click on the button that is already checked goes to its OnClickListener.
 */
public abstract class BaseNavigationButton extends RadioButton {

    /**
     * A plain tab button: title and icon (DefaultNavigationButton).
     */
    public static final int TYPE_DEFAULT = 0;
    /**
     * The dial tab button, whose icon follows the keyboard (DialerNavigationButton).
     */
    public static final int TYPE_DIALER = 1;

    protected String tag;

    private String reportId;
    private String reportLabel;
    private int reportCount;

    public BaseNavigationButton(Context context) {
        super(context);
        // Dropping the radio circle and the background leaves only the compound icon and the text
        // that subclasses set.
        setButtonDrawable(null);
        setBackgroundDrawable(null);
        setGravity(Gravity.CENTER);
    }

    /**
     * Makes a button of the given type and adds it at the end of the bar.
     */
    public static BaseNavigationButton create(int type, Context context, NavigationBar navigationBar) {
        BaseNavigationButton button;
        if (type == TYPE_DIALER) {
            button = new DialerNavigationButton(context);
        } else {
            button = new DefaultNavigationButton(context);
        }
        navigationBar.addButton(button);
        return button;
    }

    /**
     * This overloads View.setTag(Object) for String arguments, and getTag returns only this field,
     * so a tag set through the Object overload is not seen here.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return this.tag;
    }

    /**
     * The statistics event sent each time the button becomes the checked one.
     */
    public void setReportInfo(String reportId, String reportLabel, int count) {
        this.reportId = reportId;
        this.reportLabel = reportLabel;
        this.reportCount = count;
    }

    /**
     * Called by the tab adapter once the tab of this button is shown.
     */
    public void onChecked() {
        // Without setReportInfo no event is sent.
        if (reportId != null) {
            StatWrapper.event(getContext(), reportId, reportLabel, reportCount);
        }
    }

    /**
     * A click on the unchecked button only checks it; a click on the checked one is a click.
     */
    @Override
    public boolean performClick() {
        if (!isChecked()) {
            setChecked(true);
            // The listener is skipped for this click; returning true marks it handled.
            return true;
        }
        // RadioButton's own toggle never unchecks, so the button stays checked and the
        // OnClickListener runs.
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        refreshIcon();
    }

    protected Resources getThemeResources() {
        return CurrentThemeHolder.getInstance(getContext()).getThemeResources();
    }

    /**
     * Places the icon above the text at its intrinsic size; a null drawable leaves the current
     * compound drawables untouched.
     */
    protected void setIconDrawable(Drawable drawable) {
        if (null != drawable) {
            setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * Shows the icon (and text colour) for the current state, taken from the current theme.
     */
    public abstract void refreshIcon();
}
