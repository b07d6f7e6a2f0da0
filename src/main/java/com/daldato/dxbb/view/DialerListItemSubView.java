/*
 * Shows the expanded action panel under a dialer list row and wires each of its buttons to an
 * event posted on the bus. bind first sets source from the bound object's type, then the extract
 * helpers, which all branch on source, pull a name, number, call time and call type from a
 * SearchResult or a CallLogEntry, and those values decide which buttons are visible. onClick maps
 * the tapped button id to one event, adding an action log for search rows and a call statistic for
 * the call button. The panel callbacks reset the horizontal scroll when the panel opens and play a
 * hint arrow animation while it moves.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldato.common.theme.ThemeManager;
import com.daldato.common.widget.ObservableHorizontalScrollView;
import com.daldato.common.widget.PanelOpenListener;
import com.daldato.common.widget.ScrollChangedListener;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.bus.ActionLogDispatcher;
import com.daldato.dxbb.bus.EventDispatcher;
import com.daldato.dxbb.data.CallLogEntry;
import com.daldato.dxbb.data.CallType;
import com.daldato.dxbb.data.NumberTags;
import com.daldato.dxbb.event.CallEvent;
import com.daldato.dxbb.event.CallHistoryEvent;
import com.daldato.dxbb.event.ContactCardEvent;
import com.daldato.dxbb.event.ContactIntents;
import com.daldato.dxbb.event.CopyNumberEvent;
import com.daldato.dxbb.event.DeleteCallLogEvent;
import com.daldato.dxbb.event.DeleteNumberLogsEvent;
import com.daldato.dxbb.event.KcCallEvent;
import com.daldato.dxbb.event.ReportNumberEvent;
import com.daldato.dxbb.event.SearchNumberEvent;
import com.daldato.dxbb.event.SmsIntents;
import com.daldato.dxbb.event.ViewContactEvent;
import com.daldato.dxbb.findnumber.NumberLookup;
import com.daldato.dxbb.image.AvatarLoader;
import com.daldato.dxbb.stranger.db.StrangerLookup;
import com.daldato.dxbb.type.DisplayMode;
import com.daldato.dxbb.type.ListMode;
import com.daldato.dxcomponents.ActionLog;
import com.daldato.dxcomponents.StatisticsReporter;
import com.daldato.extension.PluginManager;
import com.daldato.lookup.NumberLocator;
import com.daldato.search.model.ContactResult;
import com.daldato.search.model.SearchResult;

public class DialerListItemSubView extends RelativeLayout implements
        View.OnClickListener, PanelOpenListener, ListItemCallbacks {

    private ObservableHorizontalScrollView scrollView;

    private Button kcButton;

    private Button callAddButton;

    private Button viewContactButton;

    private Button smsButton;

    private Button historyButton;

    private Button cardButton;

    private Button copyButton;

    private Button clearButton;

    private Button reportButton;

    private Button searchButton;

    private Button callButton;

    /**
     * Stays 0 for search rows because extractTime reads time only from call-log entries; the
     * report-button rule treats a nonzero value as coming from the call log.
     */
    private long callTime;

    /**
     * Defaults to OUTGOING for search rows, which keeps the search button hidden for them.
     */
    private CallType callType;

    /**
     * Holds the value from extractName, a display name, while the phone number goes to
     * normalizedNumber; whether it is empty picks the add-contact or view-contact button.
     */
    private String number;

    private String normalizedNumber;

    /**
     * Shown and animated from onPanelMoving.
     */
    ImageView hintArrow;

    private ListMode source;

    /**
     * Created at field initialisation with this view, and attached to the scroll view in
     * onFinishInflate when one exists.
     */
    private ScrollChangedListener scrollListener = new HintArrowScrollListener(this);

    public DialerListItemSubView(Context context) {
        super(context);
    }

    public DialerListItemSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        scrollView = (ObservableHorizontalScrollView) findViewById(R.id.scroll_view);
        // The scroll view may be absent from the layout, so it is null-checked here and in
        // onPanelOpened; the buttons below are used without checks.
        if (scrollView != null) {
            scrollView.setOnScrollChangedListener(scrollListener);
        }

        kcButton = (Button) findViewById(R.id.call_kc);
        kcButton.setOnClickListener(this);

        callAddButton = (Button) findViewById(R.id.call_add);
        callAddButton.setOnClickListener(this);

        viewContactButton = (Button) findViewById(R.id.call_view_contact);
        viewContactButton.setOnClickListener(this);

        smsButton = (Button) findViewById(R.id.call_sms);
        smsButton.setOnClickListener(this);

        historyButton = (Button) findViewById(R.id.call_history);
        historyButton.setOnClickListener(this);

        cardButton = (Button) findViewById(R.id.call_card);
        cardButton.setOnClickListener(this);

        copyButton = (Button) findViewById(R.id.call_copy);
        copyButton.setOnClickListener(this);

        clearButton = (Button) findViewById(R.id.call_clear);
        clearButton.setOnClickListener(this);

        reportButton = (Button) findViewById(R.id.call_report_number);
        reportButton.setOnClickListener(this);

        searchButton = (Button) findViewById(R.id.call_search);
        searchButton.setOnClickListener(this);

        callButton = (Button) findViewById(R.id.call);
        callButton.setOnClickListener(this);

        hintArrow = (ImageView) findViewById(R.id.hint_arrow);

        applyTheme();
    }

    private void applyTheme() {
        if (!isInEditMode()) {
            ThemeManager tm = ThemeManager.getInstance(getContext());
            setBackgroundDrawable(tm.getDrawable("expanded_list_item_bg"));
        }
    }

    /**
     * For search rows a name is returned only when the result's type string is "CONTACT", after
     * casting the object to ContactResult; every other search type yields null, which later makes
     * bind show the add-contact button.
     */
    private String extractName(Object obj) {
        String name = null;

        if (source == ListMode.SEARCH) {
            ContactResult contact;
            SearchResult result = (SearchResult) obj;

            if (result.getType().equals("CONTACT")) {
                contact = (ContactResult) obj;
                name = contact.getName().toString();
            }
        } else {
            CallLogEntry log = (CallLogEntry) obj;
            name = log.getName();
        }

        return name;
    }

    /**
     * Search rows read the result's number and convert it to a String; call-log rows read the
     * entry's number directly.
     */
    private String extractNumber(Object obj) {
        String number = null;

        if (source == ListMode.SEARCH) {
            SearchResult result = (SearchResult) obj;
            if (result != null) {
                number = result.getNumber().toString();
            }
        } else {
            CallLogEntry log = (CallLogEntry) obj;
            number = log.getNumber();
        }

        return number;
    }

    /**
     * Returns 0 for search rows, since only call-log entries carry a time.
     */
    private long extractTime(Object obj) {
        long time = 0;

        if (source != ListMode.SEARCH) {
            CallLogEntry log = (CallLogEntry) obj;
            time = log.getTime();
        }

        return time;
    }

    /**
     * Returns OUTGOING for search rows; call-log rows use the entry's own type.
     */
    private CallType extractType(Object obj) {
        CallType type = CallType.OUTGOING;

        if (source != ListMode.SEARCH) {
            CallLogEntry log = (CallLogEntry) obj;
            type = log.getType();
        }

        return type;
    }

    @Override
    public void bind(Object obj) {
        // source must be set before the extract helpers run, since each of them branches on it and
        // casts obj accordingly.
        if (obj instanceof SearchResult) {
            source = ListMode.SEARCH;
        } else {
            source = ListMode.CALL_LOG;
        }

        Context context = getContext();
        boolean isExpandMode = AppSettings.getDisplayMode() == DisplayMode.EXPAND;

        number = extractName(obj);
        normalizedNumber = extractNumber(obj);
        callTime = extractTime(obj);
        callType = extractType(obj);

        // Add contact or view contact
        if (TextUtils.isEmpty(number)) {
            callAddButton.setVisibility(View.VISIBLE);
            viewContactButton.setVisibility(View.GONE);
        } else {
            callAddButton.setVisibility(View.GONE);
            viewContactButton.setVisibility(View.VISIBLE);
        }

        // The KC button needs both the setting enabled and the plugin package installed; failing
        // either hides it.
        if (AppSettings.isKcPluginEnabled()) {
            if (PluginManager.getInstance(context).isInstalled("com.daldato.dxbb.plugin.kc")) {
                kcButton.setVisibility(View.VISIBLE);
            } else {
                kcButton.setVisibility(View.GONE);
            }
        } else {
            kcButton.setVisibility(View.GONE);
        }

        // Call and Search button
        if (CallType.OUTGOING != callType
                && NumberLocator.canSearch(number, normalizedNumber, NumberLookup.getInstance(context).query(
                        normalizedNumber))) {
            // In EXPAND mode the call button is hidden in both branches, as the main row's menu
            // button already dials there. Outgoing calls, and therefore every search row, fall to
            // the else branch and never get the search button.
            if (isExpandMode) {
                callButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            } else {
                callButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (isExpandMode) {
                callButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
            } else {
                callButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }
        }

        // Report button
        if (!TextUtils.isEmpty(number) && normalizedNumber.length() <= 5) {
            reportButton.setVisibility(View.GONE);
        } else if (callTime != 0
                && !StrangerLookup.contains(normalizedNumber)
                && TextUtils.isEmpty(NumberLookup.getInstance(context)
                        .query(normalizedNumber))
                && CallType.INCOMING == callType) {
            reportButton.setVisibility(View.VISIBLE);
        } else if (callType != CallType.MISSED
                && NumberTags.isTagged(context, normalizedNumber)) {
            reportButton.setVisibility(View.VISIBLE);
        } else if (AvatarLoader.hasAvatar(context, normalizedNumber)
                || StrangerLookup.contains(normalizedNumber)
                || NumberTags.isTagged(context, normalizedNumber)) {
            reportButton.setVisibility(View.VISIBLE);
        } else {
            reportButton.setVisibility(View.GONE);
        }
    }

    /**
     * Always false in this class; its value is passed into the KC, add-contact, SMS and card
     * events so a subclass can change them by overriding it.
     */
    protected boolean isSelectionMode() {
        return false;
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) getTag(R.id.position);
        // A missing position tag becomes -1, which is what logAction then receives.
        if (position == null) {
            position = -1;
        }

        final boolean selectionMode = isSelectionMode();

        Object event = null;

        switch (v.getId()) {
            case R.id.call_kc:
                event = KcCallEvent.create(normalizedNumber, selectionMode);
                break;
            case R.id.call_search:
                event = SearchNumberEvent.create(normalizedNumber);
                logAction(9,
                        position);
                break;
            case R.id.call:
                event = CallEvent.create(normalizedNumber);
                logAction(1,
                        position);
                logCallStat();
                break;
            case R.id.call_add:
                event = ContactIntents.create(normalizedNumber, selectionMode);
                break;
            case R.id.call_view_contact:
                event = ViewContactEvent.create(normalizedNumber);
                logAction(2,
                        position);
                break;
            case R.id.call_sms:
                event = SmsIntents.create(normalizedNumber, selectionMode);
                logAction(3,
                        position);
                break;
            case R.id.call_report_number:
                event = ReportNumberEvent
                        .create(normalizedNumber, callType == CallType.RINGONCE);
                logAction(8,
                        position);
                break;
            case R.id.call_history:
                event = CallHistoryEvent.create(normalizedNumber);
                logAction(4,
                        position);
                break;
            case R.id.call_clear:
                // A row tagged with a call-log model deletes just that entry; without one, every
                // log for the number is deleted.
                CallLogEntry log = (CallLogEntry) getTag(R.id.call_log_model);
                if (log != null) {
                    event = DeleteCallLogEvent.create(log);
                } else {
                    event = DeleteNumberLogsEvent.create(normalizedNumber);
                }
                logAction(7,
                        position);
                break;
            case R.id.call_card:
                // The card event is the only one that also receives the display name held in
                // number.
                event = ContactCardEvent.create(number, normalizedNumber,
                        selectionMode);
                logAction(5,
                        position);
                break;
            case R.id.call_copy:
                event = CopyNumberEvent
                        .create(normalizedNumber);
                logAction(6,
                        position);
                break;
            default:
                // do nothing
                return;
        }

        if (event != null) {
            EventDispatcher.post(event);
        }
    }

    @Override
    public void onPanelOpened(View v) {
        if (scrollView != null) {
            // Each opening scrolls back to the left edge so the first buttons are in view.
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onPanelMoving(View v) {
        // While the hint is not marked as shown, every move resets the background and starts the
        // animation again. The background drawable must be an AnimationDrawable for the cast below
        // to work.
        if (!AppSettings.isHintShown()) {
            hintArrow.setBackgroundResource(R.drawable.hint_arrow);
            hintArrow.setVisibility(View.VISIBLE);
            AnimationDrawable bg = (AnimationDrawable) hintArrow
                    .getBackground();
            bg.start();
        }
    }

    private void logCallStat() {
        if (source == ListMode.SEARCH) {
            // log outgoing call
            StatisticsReporter.getInstance(getContext()).report(1004);
        } else {
            StatisticsReporter.getInstance(getContext()).report(1003);
        }
    }

    /**
     * Action logs are posted only for search rows; call-log rows log nothing.
     */
    private void logAction(int type, int position) {
        if (source == ListMode.SEARCH) {
            ActionLogDispatcher.post(ActionLog.create(type, position));
        }
    }
}
