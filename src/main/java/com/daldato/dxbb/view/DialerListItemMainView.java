/*
 * Shows the collapsed row of a dialer list item, bound to either a search result or a call-log
 * entry, and turns taps on the row and its menu button into events posted on the bus. bind records
 * the source (SEARCH or CALL_LOG) and, from the display-mode setting, picks actionMode; that state
 * later decides what the menu button does, which icon it shows when the panel opens or closes, and
 * which statistics are reported. Click handlers read the number and position from tags stored on
 * this row. onFinishInflate must have run before bind or any click or panel callback, because they
 * all use the views it looks up.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.daldato.common.theme.ThemeManager;
import com.daldato.common.widget.PanelOpenListener;
import com.daldato.common.widget.PanelStateListener;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.bus.ActionLogDispatcher;
import com.daldato.dxbb.bus.EventDispatcher;
import com.daldato.dxbb.event.CallEvent;
import com.daldato.dxbb.event.LongClickEvent;
import com.daldato.dxbb.event.ToggleExpandEvent;
import com.daldato.dxbb.preference.ListItemClickGuideDialogPreference;
import com.daldato.dxbb.type.DisplayMode;
import com.daldato.dxbb.type.KeypadType;
import com.daldato.dxbb.type.ListMode;
import com.daldato.dxcomponents.ActionLog;
import com.daldato.dxcomponents.StatisticsReporter;
import com.daldato.search.model.SearchResult;

public class DialerListItemMainView extends RelativeLayout implements
        View.OnClickListener, View.OnLongClickListener, PanelStateListener, PanelOpenListener,
        ListItemCallbacks {
    private ImageButton menuButton;

    private View extendsHeader;

    private View pressedShadow;

    /**
     * Set on every bind: CALL when the display mode is EXPAND, MORE otherwise. It decides both the
     * menu button's click action and whether panel open/close swaps the arrow icon.
     */
    private ActionMode actionMode;

    /**
     * SEARCH when the bound object is a SearchResult, CALL_LOG for anything else; used only to
     * choose which statistics and action logs are sent.
     */
    private ListMode source;

    public DialerListItemMainView(Context context) {
        super(context);
    }

    public DialerListItemMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerListItemMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups fill fields that bind, applyTheme and the panel callbacks use without null
        // checks.
        menuButton = (ImageButton) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(this);

        extendsHeader = findViewById(R.id.extends_header);
        pressedShadow = findViewById(R.id.pressed_shadow);

        // The row itself and the menu button share one click listener; onClick tells them apart by
        // view id.
        setOnClickListener(this);
        setOnLongClickListener(this);

        // Runs after the lookups because it sets backgrounds on menuButton and extendsHeader.
        applyTheme();
    }

    @Override
    public void bind(Object obj) {
        // A null or any non-SearchResult object fails the instanceof test, so it goes to
        // CallLogBinder and marks the row as CALL_LOG.
        if (obj instanceof SearchResult) {
            EventCenter.getInstance().bind(this, obj);
            source = ListMode.SEARCH;
        } else {
            CallLogBinder.getInstance().bind(this, obj);
            source = ListMode.CALL_LOG;
        }

        // The setting is read again on every bind, so a changed display mode takes effect as rows
        // are rebound.
        boolean isExpandMode = AppSettings.getDisplayMode() == DisplayMode.EXPAND;
        if (isExpandMode) {
            actionMode = ActionMode.CALL;

            // set dial button icon
            menuButton.setImageResource(R.drawable.list_button_call);
        } else {
            actionMode = ActionMode.MORE;
            // set more button icon
            menuButton.setImageResource(R.drawable.main_page_list_icon_triangle_down_selector);
        }
    }

    private void applyTheme() {
        // Skips theme lookup when the view is drawn in a layout editor preview.
        if (!isInEditMode()) {
            ThemeManager tm = ThemeManager.getInstance(getContext());
            menuButton.setBackgroundDrawable(tm.getDrawable("list_call_button_bg"));
            extendsHeader.setBackgroundDrawable(tm.getDrawable("expanded_list_item_header_bg"));
            setBackgroundDrawable(tm.getDrawable("list_item_bg"));
        }

    }

    @Override
    public void onClick(View v) {

        // Both tags must already be on this row; position is unboxed to int when passed to
        // performItemAction or performDefaultAction.
        String number = (String) getTag(R.id.call_number);
        Integer position = (Integer) getTag(R.id.position);

        switch (v.getId()) {
            case R.id.menu_button:
                performItemAction(v, position, number);
                break;

            default:
                // With open-on-click enabled, a row tap only shows the guide dialog, and the
                // default action runs later only if the user confirms.
                if (AppSettings.isOpenOnClick()) {
                    showClickGuide(getContext(), number, position);
                } else {
                    performDefaultAction(v, number, position);
                }
                break;
        }

        // Runs after every click on either branch, including when only the guide dialog was
        // opened.
        logKeypadMode();
    }

    /**
     * In CALL mode the menu button dials, logs an action with the row position and reports a call
     * statistic; in MORE mode it asks for this row to be expanded or collapsed.
     */
    private void performItemAction(View v, int position, String number) {
        switch (actionMode) {
            case CALL:
                EventDispatcher.post(CallEvent.create(number));
                // log outgoing call
                ActionLogDispatcher.post(ActionLog.create(1,
                        position));

                logCallStat();
                break;

            case MORE:
                EventDispatcher.post(ToggleExpandEvent.create(v, position));
                break;
        }
    }

    /**
     * In OUTGOING_CALL display mode a row tap dials at once; in any other mode it toggles
     * expansion like the MORE button.
     */
    private void performDefaultAction(View v, String number, int position) {
        if (AppSettings.getDisplayMode() == DisplayMode.OUTGOING_CALL) {
            EventDispatcher.post(CallEvent.create(number));

            // log outgoing call
            logCallStat();
            reportPosition(position);
        } else {
            EventDispatcher.post(ToggleExpandEvent.create(v, position));
        }
    }

    private void showClickGuide(Context context, final String number, final int position) {
        // The guide is marked as shown before the dialog appears, whatever the user then picks.
        AppSettings.markClickGuideShown();
        ListItemClickGuideDialogPreference.show(context, null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button carries on to the default action; any other
                        // button closes the dialog without acting.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            performDefaultAction(DialerListItemMainView.this,
                                    number, position);
                        }
                    }
                }, false);
    }

    @Override
    public boolean onLongClick(View v) {
        String number = (String) getTag(R.id.call_number);
        String name = (String) getTag(R.id.call_name);

        EventDispatcher.post(LongClickEvent.create(number, name));
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        return true;
    }

    @Override
    public void onPanelOpened(View v) {
        // Opening shows the header and shadow; in MORE mode the arrow flips to point up, while in
        // CALL mode the call icon stays.
        extendsHeader.setVisibility(View.VISIBLE);
        pressedShadow.setVisibility(View.VISIBLE);
        if (actionMode == ActionMode.MORE) {
            menuButton.setImageResource(R.drawable.main_page_list_icon_triangle_up_selector);
        }
    }

    @Override
    public void onPanelMoving(View v) {

    }

    @Override
    public void onPanelPressed(View v) {

    }

    @Override
    public void onPanelClosed(View v) {
        // Mirrors onPanelOpened: hides header and shadow and flips the MORE arrow back down.
        extendsHeader.setVisibility(View.GONE);
        pressedShadow.setVisibility(View.GONE);
        if (actionMode == ActionMode.MORE) {
            menuButton.setImageResource(R.drawable.main_page_list_icon_triangle_down_selector);
        }
    }

    private void logKeypadMode() {
        // Reported only for search rows, and only for T9 or QWERTY keypads; any other keypad type
        // reports nothing.
        if (source == ListMode.SEARCH) {
            KeypadType type = AppSettings.getKeypadType();
            if (type == KeypadType.T9) {
                StatisticsReporter.getInstance(getContext()).report(1);
            } else if (type == KeypadType.QWERTY) {
                StatisticsReporter.getInstance(getContext()).report(2);
            }
        }
    }

    /**
     * Protected so a subclass can replace it; the reported id differs between search and call-log
     * rows.
     */
    protected void logCallStat() {
        if (source == ListMode.SEARCH) {
            // log outgoing call
            StatisticsReporter.getInstance(getContext()).report(1004);
        } else {
            StatisticsReporter.getInstance(getContext()).report(1003);
        }
    }

    /**
     * Call-log rows post nothing here, so the position is logged only for search rows.
     */
    protected void reportPosition(int position) {
        if (source == ListMode.SEARCH) {
            ActionLogDispatcher.post(ActionLog.create(1,
                    position));
        }
    }

}
