/*
 * Renders the action buttons under an expanded dialer list row and turns their clicks into events
 * posted on the EventBus. bindData reads a number, name, contact id and call type from a
 * SearchSuggestion or a CallLogItem, caches them in fields and chooses which buttons are visible;
 * onClick later builds each event from those same fields. Views are looked up in onFinishInflate,
 * so binding and clicks need inflation first. Button backgrounds are themed after inflation and
 * again when focus returns under a new theme id, and a horizontal swipe of the button strip snaps
 * it back to the start.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.android.theme.ThemeApplicable;
import com.baidu.android.theme.ThemeManager;
import com.baidu.android.theme.ThemeUtils;
import com.baidu.diting.commons.StatsReporter;
import com.baidu.diting.event.CallNumberEvent;
import com.daldato.common.widget.ExpandableSubView;
import com.daldato.common.widget.ObservableHorizontalScrollView;
import com.daldato.common.widget.ScrollChangedListener;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.bus.EventBus;
import com.daldato.dxbb.enums.ListItemClickBehavior;
import com.daldato.dxbb.enums.ViewType;
import com.daldato.dxbb.events.AddContactEvent;
import com.daldato.dxbb.events.CopyNumberEvent;
import com.daldato.dxbb.events.DeleteCallLogEvent;
import com.daldato.dxbb.events.DeleteNumberCallLogEvent;
import com.daldato.dxbb.events.ReportNumberEvent;
import com.daldato.dxbb.events.SearchNumberEvent;
import com.daldato.dxbb.events.SendSmsEvent;
import com.daldato.dxbb.events.ShareCardEvent;
import com.daldato.dxbb.events.ViewCallHistoryEvent;
import com.daldato.dxbb.events.ViewContactEvent;
import com.daldato.dxbb.findnumber.NumberFinder;
import com.daldato.dxbb.helper.ContactHelper;
import com.daldato.dxbb.model.CallLogItem;
import com.daldato.dxbb.model.CallLogModel.CallType;
import com.daldato.dxbb.model.StrangerRecords;
import com.daldato.dxbb.stranger.util.NumberUtils;
import com.daldato.dxbb.view.DataBindable;
import com.daldato.dxcomponents.FeedbackReporter;
import com.daldato.phonelocation.PhoneLocationUtil;
import com.daldato.search.model.ContactSuggestion;
import com.daldato.search.model.SearchSuggestion;

/**
 * Di tab call log list item sub view
 */
public class DialerListItemSubView extends RelativeLayout implements View.OnClickListener, ThemeApplicable,
        ExpandableSubView, DataBindable {

    /**
     * Optional horizontal strip holding the buttons; when present, its scroll listener resets it
     * to the left edge.
     */
    private ObservableHorizontalScrollView scrollView;
    private Button addButton, viewContactButton;
    private Button smsButton, historyButton, cardButton;
    private Button copyButton, clearButton, reportButton;
    private Button searchButton, callButton;

    /**
     * Values cached by bindData and read by onClick; they keep the last bound row's values until
     * the next bind.
     */
    private String number;
    private String name;
    private long contactId;
    private CallType callType;

    /**
     * Arrow animated by showHintArrow while the hint-shown setting is false.
     */
    ImageView hintArrow;

    /**
     * Set by bindData from the runtime type of the data, and read by each get helper below and by
     * reportSubViewAction to decide how to cast the data or which code to report.
     */
    private ViewType viewType;

    // theme
    protected int themeId = 0;
    /**
     * themeId starts at 0 and is compared with ThemeManager's current id in onWindowFocusChanged;
     * resources keeps the themed Resources fetched there, though applyTheme fetches its own.
     */
    protected Resources resources = null;

    public DialerListItemSubView(Context context) {
        super(context);
    }

    public DialerListItemSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every button id must exist in the layout because each lookup result is dereferenced at once,
     * while a missing scroll_view only skips the scroll listener. applyTheme runs last so all ten
     * buttons are already assigned when their backgrounds are set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (ObservableHorizontalScrollView) findViewById(R.id.scroll_view);
        if(scrollView != null) {
            scrollView.setOnScrollChangedListener(scrollListener);
        }

        addButton = (Button) findViewById(R.id.call_add);
        addButton.setOnClickListener(this);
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

    /**
     * Re-themes only when ThemeManager reports an id different from the cached one, so regaining
     * focus under the same theme does nothing; since themeId starts at 0, the first focus change
     * re-themes unless the current id is also 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Context context = getContext();
        if (context != null && themeId != ThemeManager.getInstance(context).getThemeId()) {
            themeId = ThemeManager.getInstance(context).getThemeId();
            ThemeUtils.setCurrentModule(DialerListItemSubView.class.getSimpleName());
            resources = ThemeManager.getInstance(context).getResources();
            applyTheme();
        }
    }

    /**
     * In search mode only a suggestion whose type string equals "CONTACT" yields a number, read
     * from the ContactSuggestion cast of the same object; any other type gives null, which
     * bindData treats as an empty number and so shows the add button. In call log mode the item's
     * own number is returned.
     */
    private String getNumber(Object data) {
        String num = null;
        if (viewType == ViewType.SEARCH) {
            SearchSuggestion dxSearchSuggestion = (SearchSuggestion) data;
            boolean inContact = dxSearchSuggestion.getType().equals("CONTACT");
            if(inContact) {
                ContactSuggestion dxSearchContact = (ContactSuggestion) data;
                num = dxSearchContact.getNumber().toString();
            } else {
                num = null;
            }
        } else {
            CallLogItem callLog = (CallLogItem)data;
            num = callLog.getNumber();
        }
        return num;
    }

    /**
     * In search mode the suggestion's name is converted with toString; in call log mode the item's
     * name is returned as is. The casts rely on viewType matching the data, which bindData ensures
     * by setting it first.
     */
    private String getName(Object data) {
        String name = null;
        if (viewType == ViewType.SEARCH) {
            SearchSuggestion dxSearchSuggestion = (SearchSuggestion) data;
            name = dxSearchSuggestion != null ? dxSearchSuggestion.getName().toString() : null;
        } else {
            CallLogItem callLog = (CallLogItem)data;
            name = callLog.getName();
        }
        return name;
    }

    /**
     * Search suggestions carry no contact id here, so 0 is returned; call log items supply their
     * own.
     */
    private long getContactId(Object data) {
        long contactId = 0;
        if (viewType == ViewType.SEARCH) {
            contactId = 0;
        } else {
            CallLogItem callLog = (CallLogItem)data;
            contactId = callLog.getContactId();
        }
        return contactId;
    }

    /**
     * Search suggestions are treated as OUTGOING calls, which makes bindData hide the search
     * button for them and rules out the INCOMING-only report branch.
     */
    private CallType getCallType(Object data) {
        CallType callType = null;
        if (viewType == ViewType.SEARCH) {
            callType = CallType.OUTGOING;
        } else {
            CallLogItem callLog = (CallLogItem)data;
            callType = callLog.getCallType();
        }
        return callType;
    }

    /**
     * For the five buttons it manages (add, view contact, call, search, report), each check sets
     * visibility in both branches, so nothing carries over from a previous bind; the other buttons
     * are left as they are.
     */
    @Override
    public void bindData(Object data) {
        if(data instanceof SearchSuggestion) {
            viewType = ViewType.SEARCH;
        } else {
            viewType = ViewType.CALL_LOG;
        }

        // viewType must be assigned before these calls, since each helper casts the data according
        // to it.
        Context context = getContext();
        number = getNumber(data);
        name = getName(data);
        contactId = getContactId(data);
        callType = getCallType(data);

        // "add" when nothing is bound to the entry, "view contact" otherwise
        boolean hasName = TextUtils.isEmpty(number);
        // hasName is true exactly when number is null or empty; that case shows add and hides view
        // contact, and any non-empty number does the reverse.
        if (hasName) {
            addButton.setVisibility(View.VISIBLE);
            viewContactButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.GONE);
            viewContactButton.setVisibility(View.VISIBLE);
        }

        // with the expand click behavior the call button is hidden
        boolean canClickSearch = ListItemClickBehavior.EXPAND == AppSettings.getListItemClickBehavior();
        // The two checks are independent: search is visible only for non-OUTGOING rows that
        // PhoneLocationUtil deems searchable, and call is visible only when the click behavior is
        // not EXPAND. For example, an INCOMING searchable row under EXPAND shows search and hides
        // call.
        if (CallType.OUTGOING != callType &&
            PhoneLocationUtil.isSearchable(number, name, NumberFinder.getInstance(context).findName(name))) {
            if (canClickSearch) {
                callButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            } else {
                callButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (canClickSearch) {
                callButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
            } else {
                callButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }
        }

        // reporting is only offered for unbound entries longer than five characters
        // that the number finder does not know
        boolean canMarkDefinitelyNotStranger =
            !TextUtils.isEmpty(number) || name.length() <= 5 ||
                    !TextUtils.isEmpty(NumberFinder.getInstance(context).findName(name));

        // With an empty number, a 6-character name and no NumberFinder match,
        // canMarkDefinitelyNotStranger is false and the cases below are tried; a 5-character name
        // stops at the length test. name must be non-null whenever number is empty, since its
        // length is read.
        boolean canReportNumber = false;
        if (!canMarkDefinitelyNotStranger) {
            // Any one branch is enough: the first needs a non-zero contact id, an unmarked name
            // and an INCOMING call; the second any non-MISSED call found in StrangerRecords; the
            // last a name ContactHelper recognizes, NumberUtils marks, or StrangerRecords
            // contains, regardless of call type.
            if (contactId != 0 && !NumberUtils.isMarkedNumber(name)
                && CallType.INCOMING == callType) {
                canReportNumber = true;
            } else if (callType != CallType.MISSED && StrangerRecords.contains(context, name)) {
                canReportNumber = true;
            } else if (ContactHelper.isRecognizedNumber(context, name) || NumberUtils.isMarkedNumber(name) ||
                    StrangerRecords.contains(context, name)) {
                canReportNumber = true;
            }
        }

        reportButton.setVisibility(canReportNumber ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false here; the value is passed to the add, SMS and share-card events, and a
     * subclass can override it.
     */
    protected boolean isOverlayMode() {
        return false;
    }

    /**
     * Maps the tapped button to one event built from the fields cached by the last bindData; most
     * events receive name rather than number, and only share card gets both. Each case except call
     * records a stats event first, while call sends a feedback report instead.
     */
    @Override
    public void onClick(View view) {
        Integer position = (Integer) getTag(R.id.position);
        if(position == null) {
            position = -1;
        }

        boolean overlay = isOverlayMode();
        Object event = null;
        switch (view.getId()) {
            case R.id.call_search:
                StatsReporter.onEvent(getContext(), "sub_click_search", "label_sub_click_search", 1);
                event = SearchNumberEvent.create(name);
                break;
            case R.id.call:
                event = CallNumberEvent.create(name);
                // report
                reportSubViewAction();
                break;
            case R.id.call_add:
                StatsReporter.onEvent(getContext(), "sub_click_add", "label_sub_click_add", 1);
                event = AddContactEvent.create(name , overlay);
                break;
            case R.id.call_view_contact:
                StatsReporter.onEvent(getContext(), "sub_click_contact", "label_sub_click_contact", 1);
                event = ViewContactEvent.create(name);
                break;
            case R.id.call_sms:
                StatsReporter.onEvent(getContext(), "sub_click_sms", "label_sub_click_sms", 1);
                event = SendSmsEvent.create(name, overlay);
                break;
            case R.id.call_report_number:
                StatsReporter.onEvent(getContext(), "sub_click_report", "label_sub_click_report", 1);
                event = ReportNumberEvent.create(name, callType == CallType.RINGONCE);
                break;
            case R.id.call_history:
                StatsReporter.onEvent(getContext(), "sub_click_history", "label_sub_click_history", 1);
                event = ViewCallHistoryEvent.create(name);
                break;
            // Deletes the single entry when the view carries a CallLogItem under the
            // call_log_model tag; otherwise posts a name-based delete event.
            case R.id.call_clear:
                StatsReporter.onEvent(getContext(), "sub_click_clear", "label_sub_click_clear", 1);
                CallLogItem callLogModel = (CallLogItem)getTag(R.id.call_log_model);
                if (callLogModel != null) {
                    event = DeleteCallLogEvent.create(callLogModel);
                } else {
                    event = DeleteNumberCallLogEvent.create(name);
                }
                break;
            case R.id.call_card:
                StatsReporter.onEvent(getContext(), "sub_click_card", "label_sub_click_card", 1);
                event = ShareCardEvent.create(number, name, overlay);
                break;
            case R.id.call_copy:
                StatsReporter.onEvent(getContext(), "sub_click_copy", "label_sub_click_copy", 1);
                event = CopyNumberEvent.create(name);
                break;
            // Unhandled ids return before anything is posted.
            default:
                return;
        }
        if (event != null) {
            EventBus.post(event);
        }
    }

    /**
     * Snaps the button strip back to its left edge; scrollListener calls this only after a move
     * larger than five pixels, so small jitter leaves the strip where it is.
     */
    @Override
    public void onScrollChanged(View scrollableView) {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Starts the animation only while AppSettings says the hint has not been shown; this method
     * does not update that setting, so repeated calls restart the animation until it changes.
     */
    @Override
    public void showHintArrow(View arrowHint) {
        if(!AppSettings.isHintArrowShown()) {
            hintArrow.setBackgroundResource(R.drawable.hint_arrow);
            hintArrow.setVisibility(View.VISIBLE);
            // The cast holds only if hint_arrow is an animation-list drawable, and it works
            // because the background is set just above before getBackground is read.
            AnimationDrawable animationDrawable = (AnimationDrawable) hintArrow.getBackground();
            animationDrawable.start();
        }
    }

    /**
     * Sends one feedback code for rows bound from search suggestions and another for call log
     * rows; onClick calls it only for the call button.
     */
    private void reportSubViewAction() {
        if (viewType == ViewType.SEARCH) {
            FeedbackReporter.getInstance(getContext()).report(1004);
        } else {
            FeedbackReporter.getInstance(getContext()).report(1003);
        }
    }

    /**
     * Skipped in a layout editor preview, where isInEditMode is true. Otherwise every button gets
     * the same themed background from ThemeManager's current resources, under this class's simple
     * name as the theme module.
     */
    @Override
    public void applyTheme() {
        if (isInEditMode()) {
            return;
        }

        ThemeUtils.setCurrentModule(DialerListItemSubView.class.getSimpleName());
        Resources res = ThemeManager.getInstance(getContext()).getResources();
        // set backgroup resource of each subview's button
        ThemeUtils.applyBackground(res, addButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");
        ThemeUtils.applyBackground(res, viewContactButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");
        ThemeUtils.applyBackground(res, smsButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");
        ThemeUtils.applyBackground(res, historyButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");
        ThemeUtils.applyBackground(res, cardButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");
        ThemeUtils.applyBackground(res, copyButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");
        ThemeUtils.applyBackground(res, clearButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");
        ThemeUtils.applyBackground(res, reportButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");
        ThemeUtils.applyBackground(res, searchButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");
        ThemeUtils.applyBackground(res, callButton, R.drawable.theme_public_contact_subview_icon_bg, "二级菜单");

    }

    // AutoScrollview listener
    private ScrollChangedListener scrollListener = new ScrollChangedListener() {
        // Treats a horizontal move of more than five pixels either way as a scroll: from l=10 to
        // 14 (delta 4) nothing happens, while from 10 to 17 (delta 7) or to 3 (delta -7) the strip
        // is reset to 0.
        @Override
         public void onScrollChanged(View scrollableView, int l, int t, int oldl, int oldt) {
            if(l - oldl > 5 || l - oldl < - 5) { //we think 5 pixes is not a scroll
                if (scrollListener != null)
                    DialerListItemSubView.this.onScrollChanged(scrollableView);
            }
        }
    };
}
