/*
 * Drives the dialer home screen: a keypad-fed search box, a list of matching contacts and a call
 * log list, with dialogs for clearing or blacklisting logs. Key presses arrive as bus events and
 * edit the search box; text changes update visibility at once, then queue one search whose results
 * come back through a Handler and fill the search-result list. The lifecycle order matters: views
 * and the sound manager exist after onCreateView, the search manager after onActivityCreated, and
 * the bus handlers are registered only between onResume and onPause. Background tasks delete logs
 * or blacklist numbers and report the outcome with toasts.
 */
package com.baidu.diting.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.android.TipsProviderManager;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.task.AsyncTask;
import com.baidu.android.theme.ThemeFragment;
import com.baidu.android.theme.ThemeUtil;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.commons.tipprovider.ITipProvider;
import com.baidu.diting.event.ContactPanelEvents;
import com.baidu.diting.event.HandlerHolder;
import com.baidu.diting.event.KeyboardEvents;
import com.baidu.diting.fragment.ui.contact.ContactDataManager;
import com.baidu.diting.fragment.ui.contact.ContactListAdapter;
import com.baidu.diting.fragment.ui.contact.ContactListView;
import com.baidu.diting.fragment.ui.contact.ContactReportHelper;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.interfaces.IHomePageFragment;
import com.baidu.diting.ui.widget.DialerView;
import com.baidu.duphone.jni.SearchManager;
import com.daldato.common.widget.DXFormattedEditText;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.SoundManager;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.event.OnSearchTextChangedEvent;
import com.daldato.dxbb.event.SearchEvent;
import com.daldato.dxbb.firewall.FirewallProviderManager;
import com.daldato.dxbb.fragment.DialerFragmentCallback;
import com.daldato.dxbb.fragment.setting.DefaultDialerSettingFragment;
import com.daldato.dxbb.ipdial.IpDialUtils;
import com.daldato.dxbb.model.CallLogDataStore;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.model.StrangerCallDataStore;
import com.daldato.dxbb.preference.SingleFragmentActivity;
import com.daldato.dxbb.stranger.MarkStrangeNumberManager;
import com.daldato.dxbb.utils.ContactUtils;
import com.daldato.dxbb.view.adapter.CallLogDetailAdapter;
import com.daldato.dxbb.view.keyboard.event.ClearEvent;
import com.daldato.dxbb.view.keyboard.event.PressKeyEvent;
import com.daldato.dxbb.view.keyboard.event.VibrateEvent;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Set;

public class MainDialerFragment extends ThemeFragment implements ITipProvider.IDataChangeListener, IHomePageFragment,
        DialerFragmentCallback {

    /**
     * Bundle key set to true by openDefaultDialerSetting when it launches the settings screen.
     */
    public static final String gotoDefaultDialerSetting = "goto_default_dialer_setting";
    static final String specialDialCode = "*##*";
    /**
     * Delay in milliseconds before postDelayedRefresh runs refreshRunnable.
     */
    static final int refreshDelayMs = 500;

    DialerView dialerView;
    SoundManager soundManager;
    /**
     * Only one listener is kept; registerResetListener replaces any earlier one, and showDialer
     * notifies it after each reset.
     */
    OnDialerResetListener resetListener;
    SearchManager searchManager;

    private View rootView;
    private View headerLine;
    private ContactListView dialerList;
    private ContactListView callLogList;
    private View callLogEmpty;
    private View callLogHint;
    private View callLogLine;
    private View loadingView;

    private DXFormattedEditText searchInput;

    private ContactListAdapter dialerAdapter;
    private ContactListAdapter callLogAdapter;

    private TitleBarMenuController titleBarMenu;
    private ContactDataManager contactDataManager;
    /**
     * Used only inside onResume to hold the restored search text while it is shown and re-posted.
     */
    private String pendingSearchText;
    /**
     * Starts true, so search results that arrive before any text is typed are dropped. It is
     * updated on each text change before the matching search is queued.
     */
    private boolean isSearchEmpty = true;

    @Override
    public void onThemeChanged() {
        dialerView.onThemeChanged();
        ThemeUtil.setViewBackground(themeResources, rootView.findViewById(R.id.titlebar),
                R.drawable.theme_public_main_action_bar_background, "更多TitleBar");
        titleBarMenu.refreshContactMenu();
    }

    /**
     * The divider above the search results is shown only when the result adapter holds at least
     * one entry.
     */
    public void updateHeaderLineVisibility() {
        if(dialerAdapter.getCount() == 0) {
            headerLine.setVisibility(View.GONE);
        } else {
            headerLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Messages
     * carry a List in obj and are applied only while the search box is non-empty. That way a late
     * result for old text cannot refill the list after the input was cleared.
     */
    Handler searchResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isSearchEmpty) {
                dialerAdapter.setContactList((List) msg.obj);
                updateHeaderLineVisibility();
                updateDialerVisibility();
            }
        }
    };

    @Override
    public void setEmptyState(boolean isEmpty) {
        // Once the call log state is known the loading spinner is hidden either way. When the log
        // is empty, the hint replaces the divider line.
        loadingView.setVisibility(View.GONE);
        if (isEmpty) {
            setCallLogLineVisible(false);
            callLogHint.setVisibility(View.VISIBLE);
        } else {
            setCallLogLineVisible(true);
            callLogHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHomePageShown(boolean shown) {

    }

    private SearchEventHandler searchEventHandler = new SearchEventHandler();
    private KeyboardEventHandler keyboardEventHandler = new KeyboardEventHandler();
    DitingDialerFragmentEventHandler eventHandler = new DitingDialerFragmentEventHandler(this);

    @Override
    public void onDataChanged() {
        DebugLog.debug("onDataChange");
        // Fires when the feedback tip provider changes; the fragment joined it as a listener in
        // onCreateView and leaves in onDestroyView.
        titleBarMenu.registerTipListener();
    }

    /**
     * Registered on the keyboard bus only between onResume and onPause, so key events while paused
     * are not handled here.
     */
    public class KeyboardEventHandler {
        public void playKeySound(int key) {
            // soundManager is created in onCreateView, so key tones are skipped only when a key
            // event comes before that.
            if (soundManager != null)
                soundManager.playTone(key);
        }

        @Subscribe
        public void onPressKey(final PressKeyEvent event) {
            // The text edit is posted instead of run inline, so the search box is changed on the
            // HandlerHolder thread while sound and vibration are triggered right away.
            HandlerHolder.post(new Runnable() {

                @Override
                public void run() {
                    if (event.isCombo()) {
                        replaceSearchSelection(event.getModifier(), event.getKeyCode());
                    } else {
                        appendSearchCharacter(event.getKeyCode());
                    }
                }
            });

            DXbbLog.logDebug(TAG, "onPressKey");
            // A secondary code of -1 means the press plays no tone.
            if (event.getSecondaryCode() != -1) {
                playKeySound(event.getSecondaryCode());
            }
            if (event.isRepeat()) {
                EventBusFactory.keyboardBus.post(VibrateEvent.create());
            }
        }

        @Subscribe
        public void onPressCall(KeyboardEvents.PressCallEvent event) {
            DXbbLog.logDebug(TAG, "onPressCall");
            // Sends the current raw search text as the number to call; this handler does not check
            // whether the text is empty.
            EventBusFactory.globalBus.post(KeyboardEvents.CallEvent.create(MainDialerFragment.this.getSearchText()));
        }

        @Subscribe
        public void onDualSimPressCall(KeyboardEvents.DualSimPressCallEvent event) {
            DXbbLog.logDebug(TAG, "onDualSimPressCall");
            EventBusFactory.globalBus
                    .post(KeyboardEvents.DualSimCallEvent.create(MainDialerFragment.this.getSearchText(),
                            event.isPressed()));
        }
    }

    /**
     * Handles text changes on the global bus in two steps: a UI update posted first, then a single
     * shared search task. Both go through HandlerHolder, and the UI runnable is posted first, so
     * isSearchEmpty is already current when a result reaches searchResultHandler.
     */
    public class SearchEventHandler {

        /**
         * 输入时搜索机制
         */
        SearchTask searchTask = new SearchTask();

        @Subscribe
        public void onSearchTextChanged(final OnSearchTextChangedEvent event) {

            HandlerHolder.post(new Runnable() {

                @Override
                public void run() {
                    String query = event.getText();
                    // Cleared input resets the result list, shows the call log and hides the
                    // search box. Non-empty input hides the call log section and leaves the list
                    // to the coming search result.
                    isSearchEmpty = TextUtils.isEmpty(query);
                    dialNumber(event.getText());
                    MainDialerFragment.this.setSearchInputShown(!isSearchEmpty);
                    if (isSearchEmpty) {
                        dialerAdapter.setContactList(null);
                        updateHeaderLineVisibility();
                        updateDialerVisibility();
                        setCallLogVisible(true);
                    } else {
                        setCallLogVisible(false);
                    }
                }
            });

            // Removing the pending task before re-posting it means a burst of text changes runs
            // only one search, for the newest text. For example, typing "1" then "12" before the
            // task runs leaves one queued search, for "12".
            HandlerHolder.removeCallbacks(searchTask);
            searchTask.setQuery(event.getText());
            HandlerHolder.post(searchTask);
        }

        /**
         * One instance is reused for every query; setQuery overwrites the previous text, which is
         * why the task must be taken off the queue before it is changed.
         */
        private class SearchTask implements Runnable {

            private String query;

            void setQuery(String query) {
                this.query = query;
            }

            @Override
            public void run() {
                searchNumber(query);
            }
        }
    }

    /**
     * 重置/重新显示拨号盘
     */
    final Runnable refreshRunnable = new Runnable() {
        public void run() {
            showDialer();
        }
    };

    final Handler mainHandler = new Handler();

    void updateDialerVisibility() {
        // Tells the dialer view whether the search-result adapter is empty, so it can change its
        // layout to match.
        if (dialerAdapter.getCount() == 0) {
            dialerView.onNoSearchResult();
        } else {
            dialerView.onHasSearchResult();
        }
    }

    /**
     * 延迟刷新拨号盘
     */
    void postDelayedRefresh() {
        // Each call posts another run; earlier pending runs are not removed, so several calls
        // within 500 ms reset the dialer several times.
        mainHandler.postDelayed(refreshRunnable, refreshDelayMs);
    }

    void searchNumber(String number) {
        DebugLog.debug(number);
        if (number.equals("***###***")) {

        }
        // Results are not returned here; they arrive later as messages on searchResultHandler,
        // which onActivityCreated passed to the search manager.
        searchManager.search(number);
    }

    /**
     * 拨号盘滑界面滑动监听事件
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                EventBusFactory.globalBus.post(KeyboardEvents.CollapseKeyboardEvent.create());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Picks the confirmation text for the current call log filter; any filter not listed, such as
     * the default view, gets the "clear all" message. The filter must not be null, because a
     * switch on a null enum throws NullPointerException.
     */
    static int getClearConfirmResId(CallLogFilter filter) {
        switch (filter) {
            case INCOMING:
                return R.string.clear_call_log_by_filter_incoming_confirm;
            case OUTGOING:
                return R.string.clear_call_log_by_filter_outgoing_confirm;
            case MISSED:
                return R.string.clear_call_log_by_filter_missed_confirm;
            case NONAME:
                return R.string.clear_call_log_by_filter_noname_confirm;
            case RINGONCE:
                return R.string.clear_call_log_by_filter_ringonce_confirm;
            default:
                return R.string.clear_call_log_by_filter_all_confirm;
        }
    }

    @Override
    public void clearInput() {
        // Does nothing while the dialer view reports it is busy. The filter is read when the
        // dialog is built, so the OK button clears logs for the filter shown in the message even
        // if the preference changes before the click.
        if (!dialerView.isBusy()) {
            final FragmentActivity activity = getActivity();
            final CallLogFilter filter = Preferences.getCallLogFilter();
            DialerAlertDialog dialog = new DialerAlertDialog.Builder(activity)
                    .setTitleResource(R.string.alertdialog_menu_hint)
                    .setMessageResource(getClearConfirmResId(filter))
                    .putPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs on a background task; toasts before and after are
                            // shown by BaseClearCallLogsTask.
                            new ClearCallLogsByFilterTask(filter).execute(new String[0]);
                        }
                    })
                    .putNegativeButtonRes(R.string.cancel, null).getDialog();
            new DialerDialogFragment(dialog).show(getFragmentManager(), "dialog");
        }
    }

    void confirmAddRingonceToBlacklist() {
        if (!dialerView.isBusy()) {
            final CallLogFilter filter = Preferences.getCallLogFilter();
            DialerAlertDialog dialog = new DialerAlertDialog.Builder(getActivity())
                    .setTitleResource(R.string.alertdialog_menu_hint)
                    .setMessageResource(R.string.stranger_dialog_add_ringonce_to_blacklist)
                    .putPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On OK, the logs of the current filter are cleared first. Then every
                            // stored incoming stranger number, if any, is blacklisted and marked
                            // in a second background task. The two tasks are started independently
                            // and are not ordered with each other.
                            new ClearCallLogsByFilterTask(filter).execute(new String[0]);

                            Set<String> ringonceNumbers = StrangerCallDataStore.getIncomingNumbers(getActivity());
                            if (ringonceNumbers != null && !ringonceNumbers.isEmpty()) {
                                new AddToBlackListAndRepotRingonceTask(ringonceNumbers).execute(new Void[0]);
                            }
                        }
                    })
                    .putNegativeButtonRes(R.string.cancel, null).getDialog();
            new DialerDialogFragment(dialog).show(getFragmentManager(), "dialog");
        }
    }

    String getLatestCallNumber() {
        CallLogModel latestLog = CallLogManager.INSTANCE.getLatestCallLog(4);
        // Returns an empty string instead of null when the manager finds no log, so callers can
        // use the result as text directly.
        return latestLog != null ? latestLog.getNumber() : "";
    }

    @Override
    public void showDialer() {
        // Resets the dialer view before telling the registered listener, so the listener sees the
        // reset state.
        dialerView.reset();
        if (resetListener != null) {
            resetListener.onDialerReset();
        }
    }

    @Override
    public boolean isDialing() {
        return dialerView.isDialing();
    }

    @Override
    public void dialNumber(String number) {
        // Passes the text to the dialer view; it does not place a call. Placing calls is done by
        // BaseOnItemClickListener's own dialNumber.
        dialerView.setSearchText(number);
    }

    @Override
    public void registerResetListener(OnDialerResetListener resetListener) {
        this.resetListener = resetListener;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void hideDialer() {

        // Removes this fragment with commitAllowingStateLoss, so it can run after state is saved.
        // Any exception from the transaction is swallowed.
        try {
            if (this != null && isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void setDialpadVisible(boolean visible) {
        // Only hiding triggers the delayed reset; showing the dialpad does nothing here.
        if (!visible) {
            postDelayedRefresh();
        }
    }

    void showCallLogDetail(List<CallLogModel> logs) {
        // An empty list only shows a toast. Otherwise the first log supplies the dialog title: its
        // name, or its number when the name is null. If that value is "-1", the title becomes the
        // "unknown number" string; for example, name null and number "-1" gives "unknown number".
        if (logs.size() == 0) {
            showNoRecordToast();
        } else {
            CallLogModel log = logs.get(0);
            String name = log.getName() != null ? log.getName() : log.getNumber();
            if ("-1".equals(name)) {
                name = getResources().getString(R.string.unknown_number);
            }
            DialerAlertDialog dialog = new DialerAlertDialog.Builder(getActivity())
                    .setTitleText(name)
                    .showAdapter(new CallLogDetailAdapter(getActivity(), logs), null)
                    .putPositiveButtonRes(R.string.call_log_detail_ok, null)
                    .getDialog();
            new DialerDialogFragment(dialog).show(getFragmentManager(), "dialog");
        }
    }

    void showNoRecordToast() {
        Toast.makeText(getActivity(), R.string.call_log_no_record, Toast.LENGTH_SHORT).show();
    }

    public void openDefaultDialerSetting() {
        // Opens the default-dialer setting page in the generic single-fragment activity, which
        // gets the fragment class name under "fragment" and a bundle holding the flag and the
        // action bar title.
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", DefaultDialerSettingFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean(gotoDefaultDialerSetting, true);
        bundle.putString("actionbarTitle", getResources().getString(R.string.setting_as_default_dialer_title));
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    void showDeletingToast() {
        Toast.makeText(getActivity(), R.string.toast_being_deleted, Toast.LENGTH_SHORT).show();
    }

    void showDeleteSuccessToast() {
        Toast.makeText(getActivity(), R.string.toast_delete_success, Toast.LENGTH_SHORT).show();
    }

    void showBlockSuccessToast() {
        Toast.makeText(getActivity(), R.string.toast_add_to_block_list_success, Toast.LENGTH_SHORT).show();
    }

    void showMarkedToast() {
        Toast.makeText(getActivity(), R.string.toast_marked_success_content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views, then the sound manager, then joins the feedback tip provider, which
        // calls back into onDataChanged.
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.diting_fragment_first, container, false);
        initViews(rootView);
        soundManager = new SoundManager(getActivity());

        TipsProviderManager.INSTANCE.getFeedBackProvider().addListener(this);

        return rootView;
    }

    private void initViews(View rootView) {
        dialerView = (DialerView) rootView.findViewById(R.id.dialer);
        searchInput = (DXFormattedEditText) rootView.findViewById(R.id.autofit_text);

        // The search box is emptied and hidden before the lists are wired, so the screen opens
        // with the call log view.
        clearSearchInput();
        setSearchInputShown(false);

        final FragmentActivity context = getActivity();

        headerLine = rootView.findViewById(R.id.header_line);
        dialerList = (ContactListView) rootView.findViewById(R.id.dialer_list);
        dialerList.setParentType(3);
        dialerAdapter = new ContactListAdapter(context);
        dialerList.setAdapter(dialerAdapter);
        dialerList.setOnScrollListener(scrollListener);

        dialerAdapter.setOnArrowClickListener(new ContactListAdapter.OnArrowClickListener() {

            @Override
            public void onArrowClick(BaseContactInfo contactInfo) {
                ContactReportHelper.reportArrowClick(getActivity(), 3, contactInfo, dialerAdapter);
                EventBusFactory.globalBus.post(KeyboardEvents.CollapseKeyboardEvent.create());
                EventBusFactory.globalBus.post(ContactPanelEvents.ShowPanelEvent.create(contactInfo, dialerList, null,
                        true));
            }
        });

        // The search-result list and the call log list each get their own adapter and click
        // listener. The list type passed here is the same value given to setParentType and to the
        // arrow-click report for that list.
        dialerAdapter.setOnItemClickListener(new BaseOnItemClickListener(dialerAdapter)
                .setListType(3));

        callLogEmpty = rootView.findViewById(R.id.calllog_empty);
        callLogLine = rootView.findViewById(R.id.calllog_line);
        loadingView = rootView.findViewById(R.id.loading);
        callLogHint = rootView.findViewById(R.id.calllog_hint);
        callLogList = (ContactListView) rootView.findViewById(R.id.dialer_call_list);
        callLogList.setParentType(1);
        callLogAdapter = new ContactListAdapter(context);
        callLogAdapter.setHomePageFragment(this);
        contactDataManager = new ContactDataManager(context, callLogAdapter,
                ContactDataManager.DataRequestType.ALL_CALLLOG);
        contactDataManager.setFragment(this);
        // Call log loading is started before the adapter is attached. The emptiness check below
        // then decides whether the loading spinner shows, and setEmptyState hides it later.
        contactDataManager.onCallLogsReset();

        callLogList.setAdapter(callLogAdapter);
        callLogList.setOnScrollListener(scrollListener);

        callLogAdapter.setOnArrowClickListener(new ContactListAdapter.OnArrowClickListener() {

            @Override
            public void onArrowClick(BaseContactInfo contactInfo) {
                ContactReportHelper.reportArrowClick(getActivity(), 1, contactInfo, callLogAdapter);

                EventBusFactory.globalBus.post(KeyboardEvents.CollapseKeyboardEvent.create());
                EventBusFactory.globalBus.post(ContactPanelEvents.ShowPanelEvent.create(contactInfo, callLogList,
                        contactDataManager));
            }
        });

        callLogAdapter.setOnItemClickListener(new BaseOnItemClickListener(callLogAdapter)
                .setListType(1));
        if (callLogAdapter.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            callLogHint.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }

        titleBarMenu = new TitleBarMenuController(getActivity(), rootView, callLogList, 4);
    }

    /**
     * Turns a tap on a list row into a real phone call. After a tap that passes the null checks,
     * the keypad input is cleared on the keyboard bus, even for row types that place no call.
     */
    private class BaseOnItemClickListener implements AdapterView.OnItemClickListener {

        private ContactListAdapter adapter;
        private int listType;

        public BaseOnItemClickListener(ContactListAdapter adapter) {
            this.adapter = adapter;
        }

        public BaseOnItemClickListener setListType(int listType) {
            this.listType = listType;
            return this;
        }

        /**
         * Shadows the fragment's dialNumber inside this class: it places a call through
         * ContactUtils instead of filling the search text. When IP dialing is enabled, the number
         * is first rewritten by IpDialUtils.
         */
        private void dialNumber(String num) {
            String realNumber = num;
            if (IpDialUtils.isIpDialEnabled()) {
                realNumber = IpDialUtils.applyIpDial(num);
            }
            ContactUtils.call(getActivity(), realNumber);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A missing adapter or a position with no contact info ends the tap silently, with no
            // report and no input clear.
            if (adapter == null) {
                return;
            }

            BaseContactInfo contactInfo = adapter.getContactInfo(position);

            if (contactInfo == null) {
                return;
            }

            ContactReportHelper.reportClick(getActivity(), listType, contactInfo, adapter);

            BaseContactInfo.ContactType type = contactInfo.getType();
            // Only recommended contacts and call log rows dial. Call log rows use the number from
            // their log and stop early when the log is missing; other types only report the click
            // and clear the input.
            if (type == BaseContactInfo.ContactType.RECOMMEND) {
                dialNumber(contactInfo.getNumber());
            } else if (type == BaseContactInfo.ContactType.CALLLOG) {
                CallLogModel log = contactInfo.getCallLog();
                if (log == null) {
                    return;
                }
                dialNumber(log.getNumber());
            }
            EventBusFactory.keyboardBus.post(ClearEvent.create());
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity();
        // The search manager is fetched here rather than in onCreateView, and onStart calls start
        // on it, so this must run first.
        searchManager = SearchManager.getInstance();
        searchManager.setHandler(searchResultHandler);
    }

    @Override
    public void onStart() {
        super.onStart();
        searchManager.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("onResume");
        // The bus handlers are registered here and unregistered in onPause, so they only receive
        // events while the fragment is resumed. The tone generator is also re-initialised each
        // time because onPause releases it.
        EventBusFactory.globalBus.register(eventHandler);
        EventBusFactory.keyboardBus.register(keyboardEventHandler);
        EventBusFactory.globalBus.register(searchEventHandler);
        final Activity activity = getActivity();
        soundManager.initToneGenerator();
        dialerView.refresh();

        boolean needRestoreSearch = true;
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        // A dial or view intent with a tel URI fills the search box. For example, "tel:123" gives
        // the scheme-specific part "123", which is shown selected and passed to the dialer view.
        if (Intent.ACTION_DIAL.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null && "tel".equals(data.getScheme())) {
                String number = data.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(number)) {
                    setSearchTextAndShow(number);
                    dialNumber(number);
                }
                // Clearing the data stops the same intent from refilling the box on the next
                // resume, and it skips the restore step below.
                intent.setData(null);
                needRestoreSearch = false;
            }
        }

        if (needRestoreSearch) {
            // Otherwise any text still in the box is shown again with all of it selected, and
            // re-posted as a SearchEvent on the global bus.
            pendingSearchText = getSearchText();
            if (!TextUtils.isEmpty(pendingSearchText)) {
                setSearchTextAndShow(pendingSearchText);
                EventBusFactory.globalBus.post(SearchEvent.of(pendingSearchText));
                pendingSearchText = null;
            }
        }

        titleBarMenu.registerTipListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusFactory.globalBus.unregister(eventHandler);
        EventBusFactory.keyboardBus.unregister(keyboardEventHandler);
        EventBusFactory.globalBus.unregister(searchEventHandler);
        // Releases the tone generator; onResume re-initialises it, so key sounds work only while
        // resumed.
        soundManager.release();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting on stop means the dialer comes back in its reset state after the screen is
        // left.
        showDialer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contactDataManager.onCallLogsChanged();

        TipsProviderManager.INSTANCE.getFeedBackProvider().removeListener(this);
    }

    public void appendSearchCharacter(int keyCode) {
        // Called from the posted runnable in onPressKey for plain key presses.
        searchInput.insertChar(keyCode);
    }

    public void replaceSearchSelection(int key1, int key2) {
        // Used for combo key events, with the event's modifier and key code as the two arguments.
        searchInput.replaceRange(key1, key2);
    }

    public String getSearchText() {
        // Reads the raw text from the formatted edit text, converted to a String; used for calls,
        // the restore on resume and the call log divider check.
        return searchInput.getRawText().toString();
    }

    public void clearSearchInput() {
        searchInput.clear();
    }

    public void setSearchInputShown(boolean show) {
        searchInput.setShown(show);
    }

    public void setSearchTextAndShow(String text) {
        searchInput.setRawText(text);
        // The whole text is selected after it is set, and the box is forced visible even when it
        // had been hidden.
        searchInput.selectAll();
        searchInput.setShown(true);
    }

    private void setCallLogVisible(boolean visible) {
        // Showing the section also shows the empty view and the title bar; the divider then
        // depends on whether the call log adapter has rows. Hiding it hides the divider as well.
        if (visible) {
            callLogList.setVisibility(View.VISIBLE);
            callLogEmpty.setVisibility(View.VISIBLE);
            titleBarMenu.setTitleBarVisibility(View.VISIBLE);
            if (callLogAdapter.isEmpty()) {
                setCallLogLineVisible(false);
            } else {
                setCallLogLineVisible(true);
            }
        } else {
            callLogList.setVisibility(View.GONE);
            callLogEmpty.setVisibility(View.GONE);
            titleBarMenu.setTitleBarVisibility(View.GONE);
            setCallLogLineVisible(false);
        }
    }

    private void setCallLogLineVisible(boolean visible) {
        // The divider is drawn only when asked for and the search box is empty; for example, with
        // "12" typed it stays hidden even if the call log has rows.
        if (visible && TextUtils.isEmpty(getSearchText())) {
            callLogLine.setVisibility(View.VISIBLE);
        } else {
            callLogLine.setVisibility(View.GONE);
        }
    }

    /**
     * Shared toasts for the clear tasks: "deleting" before the background work, and "success" only
     * when doInBackground returns true. A false result shows nothing.
     */
    abstract class BaseClearCallLogsTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            showDeletingToast();
        }

        @Override
        protected void onPostExecute(Object result) {
            onClearResult((Boolean) result);
        }

        protected void onClearResult(Boolean success) {
            if (success) {
                showDeleteSuccessToast();
            }
        }
    }

    class ClearAllCallLogsTask extends BaseClearCallLogsTask {

        List<CallLogModel> logs;

        public ClearAllCallLogsTask(List<CallLogModel> logs) {
            this.logs = logs;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Arguments are cast to String[], so the task must be started with a String array, as
            // clearInput does with an empty one.
            return clearLogs((String[]) params);
        }

        protected Boolean clearLogs(String... params) {
            // A null list counts as failure, so no success toast appears; the list itself is
            // handed to CallLogManager for deletion.
            if (logs == null) {
                return false;
            }

            CallLogManager.INSTANCE.deleteCallLogsByLogs(logs);
            return true;
        }
    }

    class ClearMergedCallLogTask extends BaseClearCallLogsTask {
        MergedCallLogModel mergedLog;

        public ClearMergedCallLogTask(MergedCallLogModel mergedLog) {
            this.mergedLog = mergedLog;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return clearMergedLog((String[]) params);
        }

        protected Boolean clearMergedLog(String... params) {
            // A null merged log gives false; otherwise all logs for its number are deleted through
            // CallLogManager.
            if (mergedLog == null) {
                return false;
            }

            CallLogManager.INSTANCE.deleteCallLogsByNumber(1, mergedLog.getNumber());
            return true;
        }
    }

    class ClearCallLogsByFilterTask extends BaseClearCallLogsTask {
        CallLogFilter filter;

        public ClearCallLogsByFilterTask(CallLogFilter filter) {
            this.filter = filter;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return clearByFilter((String[]) params);
        }

        protected Boolean clearByFilter(String... strings) {
            // A null filter gives false; otherwise the data store deletes every log that matches
            // the filter.
            if (filter == null) {
                return false;
            }
            CallLogDataStore.getInstance(getActivity()).deleteByFilter(filter);
            return true;
        }
    }

    /**
     * Adds each given number to the blacklist and marks it with the fixed ring-once label. On
     * success it shows the block toast and then the marked toast.
     */
    class AddToBlackListAndRepotRingonceTask extends AsyncTask {
        Set<String> numbers;

        public AddToBlackListAndRepotRingonceTask(Set<String> set) {
            numbers = set;
        }

        protected Boolean blacklistAndReport(Void... params) {
            // A null or empty set returns false at once, so neither toast is shown.
            if (numbers == null || numbers.isEmpty()) {
                return false;
            }

            Object[] ringonceNumbers = this.numbers.toArray();
            final FragmentActivity activity = getActivity();
            for (int i = 0; i < ringonceNumbers.length; i++) {
                String number = (String) ringonceNumbers[i];
                FirewallProviderManager.addBlack(activity, number, null);
                MarkStrangeNumberManager.markNumber(activity, number,
                        getResources().getString(R.string.fixed_marked_label_ringonce));
            }
            return true;
        }

        protected void onBlacklistDone(Boolean success) {
            if (success) {
                showBlockSuccessToast();
                showMarkedToast();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Arguments are cast to Void[], so callers must start the task with a Void array, as
            // confirmAddRingonceToBlacklist does.
            return blacklistAndReport((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBlacklistDone((Boolean) result);
        }

    }

}
