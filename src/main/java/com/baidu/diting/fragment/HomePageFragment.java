/*
 * Fragment that shows the home list of recommended contacts and call logs. ContactDataManager in
 * RECOM_CALLLOG mode fills a ContactListAdapter, and a DataSetObserver resizes the list and
 * toggles the call-log empty view on each change. setEmptyState and onHomePageShown switch between
 * the loading, no-data and list layouts. Views are inflated anew in every onCreateView, and the
 * feedback tip listener added there is removed in onDestroyView. Tapping a row dials its number
 * with IP dialing applied and clears the keypad, and tapping an arrow posts a ShowPanelEvent
 * carrying the row, the list and the data manager.
 */
package com.baidu.diting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.android.TipsProviderManager;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.theme.ThemeFragment;
import com.baidu.android.theme.ThemeUtil;
import com.baidu.diting.commons.tipprovider.ITipProvider;
import com.baidu.diting.event.ContactPanelEvents;
import com.baidu.diting.fragment.ui.contact.ContactDataManager;
import com.baidu.diting.fragment.ui.contact.ContactListAdapter;
import com.baidu.diting.fragment.ui.contact.ContactListView;
import com.baidu.diting.fragment.ui.contact.ContactReportHelper;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.db.bean.ContactInfo;
import com.baidu.diting.timeline.interfaces.IHomePageFragment;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.ipdial.IpDialUtils;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.utils.ContactUtils;
import com.daldato.dxbb.view.keyboard.event.ClearEvent;

/**
 * 从联系人中取数据， 放到一个listView中显示
 */
public class HomePageFragment extends ThemeFragment implements View.OnClickListener,
        ITipProvider.IDataChangeListener, IHomePageFragment {

    /**
     * Reassigned on every onCreateView; onThemeChanged looks up the title bar through it.
     */
    private View rootView;
    private View loadingView;
    private View callLogEmptyHintView;
    
    /**
     * Shown in place of the list when there is nothing to show; onClick handles its add-contact
     * and call buttons.
     */
    private View noDataLayout;
    private View noDataAddContactView;
    private View noDataCallView;
    /**
     * Shown under the list when there are recommendations but no call logs.
     */
    private View callLogEmptyView;

    private ContactListView contactListView;
    private ContactListAdapter contactListAdapter;
    /**
     * Loads the rows into contactListAdapter, and is also handed to each ShowPanelEvent so the
     * panel can work on the same data.
     */
    private ContactDataManager contactDataManager;
    private Activity activity;
    private TitleBarMenuController titleBarMenuController;

    /**
     * Runs on every adapter change. With 3 recommendations and 0 call logs, the list wraps its
     * content and the call-log empty view shows beneath it; any other counts make the list fill
     * its parent and hide that view.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        
        @Override
        public void onChanged() {
            super.onChanged();
            
            if (contactListAdapter.getRecommendCount() > 0
                    && contactListAdapter.getCallLogCount() == 0) {
                ViewGroup.LayoutParams params = contactListView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contactListView.setLayoutParams(params);
                callLogEmptyView.setVisibility(View.VISIBLE);
            } else {
                ViewGroup.LayoutParams params = contactListView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                contactListView.setLayoutParams(params);
                callLogEmptyView.setVisibility(View.GONE);
            }
        }
    };
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 每次重新创建rootView
        rootView = inflater.inflate(R.layout.diting_fragment_homepage, container, false);
        initViews(rootView);
        // Registered here and removed in onDestroyView, so the registration follows the lifetime
        // of the view.
        TipsProviderManager.INSTANCE.getFeedBackProvider().addListener(this);
        return rootView;
    }

    /**
     * 初始化全部控件
     */
    private void initViews(View rootView) {
        noDataLayout = rootView.findViewById(R.id.homepage_nodata_layout);
        noDataAddContactView = rootView.findViewById(R.id.nodata_add_contact);
        noDataAddContactView.setOnClickListener(this);
        noDataCallView = rootView.findViewById(R.id.nodata_call);
        noDataCallView.setOnClickListener(this);
        
        callLogEmptyView = rootView.findViewById(R.id.call_log_empty_view);

        loadingView = rootView.findViewById(R.id.loading);
        callLogEmptyHintView = rootView.findViewById(R.id.callog_empty_hint);
        
        contactListView = (ContactListView) rootView.findViewById(R.id.homepage_list);
        contactListView.setParentType(0);
        // Cached for onClick, which uses it for the contact intent and the DXbbActivity check.
        activity = this.getActivity();
        contactListAdapter = new ContactListAdapter(activity);
        contactListAdapter.setHomePageFragment(this);
        contactDataManager = new ContactDataManager(activity, contactListAdapter,
                ContactDataManager.DataRequestType.RECOM_CALLLOG);
        contactDataManager.setFragment(this);
        // The observer is registered before onCallLogsReset, so adapter changes from that load
        // reach it.
        contactListAdapter.registerDataSetObserver(dataObserver);
        contactDataManager.onCallLogsReset();
        contactListAdapter.setOnArrowClickListener(new ContactListAdapter.OnArrowClickListener() {

            @Override
            public void onArrowClick(BaseContactInfo contactInfo) {
                ContactReportHelper.reportArrowClick(getActivity(),
                        0,
                        (ContactInfo) contactInfo, contactListAdapter);
                EventBusFactory.globalBus.post(ContactPanelEvents.ShowPanelEvent.create(contactInfo,
                        contactListView, contactDataManager));
            }
        });
        contactListView.setAdapter(contactListAdapter);

        contactListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The IP prefix is applied whenever IP dialing is enabled; there is no option to skip
            // it here.
            private void dialNumber(String number) {
                if (IpDialUtils.isIpDialEnabled()) {
                    number = IpDialUtils.applyIpDial(number);
                }
                ContactUtils.call(getActivity(), number);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A RECOMMEND row dials its own number and a CALLLOG row dials its log's number. A
                // CALLLOG row with no log returns before the keypad is cleared, and any other type
                // dials nothing but still clears the keypad.
                BaseContactInfo contactInfo = contactListAdapter.getContactInfo(position);
                ContactReportHelper.reportClick(getActivity(), 0,
                        contactInfo, contactListAdapter);
                BaseContactInfo.ContactType type = contactInfo.getType();
                if (type == BaseContactInfo.ContactType.RECOMMEND) {
                    String number = contactInfo.getNumber();
                    dialNumber(number);
                } else if (type == BaseContactInfo.ContactType.CALLLOG) {
                    CallLogModel callLog = contactInfo.getCallLog();
                    if (callLog == null) {
                        return;
                    }
                    dialNumber(callLog.getNumber());
                }
                
                EventBusFactory.keyboardBus.post(ClearEvent.create());
            }
        });
        DXbbLog.logMessage("DataManager calllog size:" + contactListAdapter.getCallLogCount());
        // Checked once after setup: zero call logs shows the loading view and hides the empty
        // hint. Every branch of setEmptyState later hides the loading view.
        if (contactListAdapter.getCallLogCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            callLogEmptyHintView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }

        initTitleBarMenu(rootView);
    }

    private void initTitleBarMenu(View view) {
        titleBarMenuController = new TitleBarMenuController(getActivity(), view, contactListView,
                2);
    }
    
    @Override
    public void onThemeChanged() {
    	// The title bar background is restyled from the theme resources before the contact menu is
    	// refreshed.
    	ThemeUtil.setViewBackground(themeResources, rootView.findViewById(R.id.titlebar),
    			R.drawable.theme_public_main_action_bar_background, "更多TitleBar");
        titleBarMenuController.refreshContactMenu();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("onResume");

        // The tip listener is registered on every resume and again in onDataChanged.
        titleBarMenuController.registerTipListener();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        
        // Only the change to hidden calls onHidden, whose body is empty.
        if (hidden) {
            onHidden();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // ACTION_INSERT with the contact dir type opens a new-contact screen, and
        // startActivitySafely is given the no-contact-app message.
        case R.id.nodata_add_contact:
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.dir/contact");
            String msg = activity.getString(R.string.toast_message_of_no_contact_app);
            SystemUtils.startActivitySafely(activity, intent, msg);
            break;

        case R.id.nodata_call:
            // The call button resets the tabs only when the host is a DXbbActivity; any other host
            // ignores the tap.
            if (activity instanceof DXbbActivity) {
                DXbbActivity dxAct = (DXbbActivity) activity;
                dxAct.resetFragmentTabs();
            }
            break;

        default:
            break;
        }
    }
    
    public void onHidden() {
        
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The data manager is told the call logs changed before the feedback listener is removed.
        contactDataManager.onCallLogsChanged();
        // 注销监听
        TipsProviderManager.INSTANCE.getFeedBackProvider().removeListener(this);
    }

    @Override
    public void setEmptyState(boolean show) {
        // The state comes from the adapter counts alone. No rows shows the no-data layout.
        // Recommendations only shows the list with the call-log empty view. Any call logs show
        // just the list and leave callLogEmptyView as the observer set it.
        if (contactListAdapter.getRecommendCount() == 0
                && contactListAdapter.getCallLogCount() == 0) {
            loadingView.setVisibility(View.GONE);
            callLogEmptyHintView.setVisibility(View.VISIBLE);
            callLogEmptyView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.GONE);
        } else if (contactListAdapter.getRecommendCount() > 0
                && contactListAdapter.getCallLogCount() == 0) {
            loadingView.setVisibility(View.GONE);
            callLogEmptyHintView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            callLogEmptyView.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            callLogEmptyHintView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHomePageShown(boolean isShiftToOtherPage) {
        // false brings the list back. true hides it behind the no-data layout only when there are
        // no call logs; otherwise the views stay as they are.
        if (!isShiftToOtherPage) {
            noDataLayout.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
        } else {
            if (contactListAdapter.getCallLogCount() == 0) {
                callLogEmptyView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDataChanged() {
        // A change from the feedback provider re-registers the title bar's tip listener.
        DebugLog.debug("onDataChange");
        titleBarMenuController.registerTipListener();
    }
}
