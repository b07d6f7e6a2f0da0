/*
 * Shows the missed-call list in a ContactListView backed by a ContactListAdapter, which a
 * ContactDataManager configured for missed call logs fills. Tapping a row dials its number, with
 * an IP-dial rewrite when enabled, and then posts a keyboard ClearEvent. Tapping a row's arrow
 * opens an expand panel that back presses can close. The data manager receives the fragment and
 * the adapter receives it as an IHomePageFragment, so setEmptyState can switch between the list
 * and the empty view. The missed-call notification is cleared on every resume.
 */
package com.baidu.diting.timeline.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.android.debug.DebugLog;
import com.baidu.android.theme.ThemeFragment;
import com.baidu.diting.fragment.ui.contact.ContactDataManager;
import com.baidu.diting.fragment.ui.contact.ContactExpandController;
import com.baidu.diting.fragment.ui.contact.ContactListAdapter;
import com.baidu.diting.fragment.ui.contact.ContactListView;
import com.baidu.diting.fragment.ui.contact.ContactReportHelper;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.db.bean.ContactInfo;
import com.baidu.diting.timeline.interfaces.IHomePageFragment;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.ipdial.IpDialUtils;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.utils.ContactUtils;
import com.daldato.dxbb.utils.MissedCallNotificationUtils;
import com.daldato.dxbb.view.keyboard.event.ClearEvent;

public class MissedCallFragment extends ThemeFragment implements IHomePageFragment {
    /**
     * Must match the extra name HomePageContactMenu uses when it starts this fragment's host
     * activity.
     */
    public static final String fromTypeKey = "FROM_TYPE_KEY";

    private ContactListView listView;
    private View emptyView;
    private ContactListAdapter adapter;
    private ContactDataManager dataManager;
    private Activity activity;
    private ContactExpandController expandController;
    /**
     * Replaced in initViews by the host intent's extra; 2 is the fallback whenever that extra is
     * missing.
     */
    private int fromType = 2;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle saved) {
        View view = layoutInflater.inflate(R.layout.diting_missed_call_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("onResume");
        // Runs on every resume, so returning to the list also clears any missed-call notification
        // that arrived while it was hidden.
        MissedCallNotificationUtils.clearMissedCallNotification(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Notifies the data manager through its call-log-changed callback once the view is gone;
        // dataManager is set in initViews, which onCreateView always runs.
        dataManager.onCallLogsChanged();
    }

    private void initViews(View view) {
        activity = getActivity();
        // The expand controller needs a support FragmentManager, so other hosts leave it null and
        // arrow clicks, theme changes and back presses skip it.
        if (activity instanceof FragmentActivity) {
            expandController = new ContactExpandController(activity,
                ((FragmentActivity) activity).getSupportFragmentManager(),
                (ViewGroup) view.findViewById(R.id.rootview)
            );
        }

        fromType = activity.getIntent().getIntExtra(fromTypeKey, 2);
        emptyView = view.findViewById(R.id.empty_view);
        listView = (ContactListView) view.findViewById(R.id.missed_list);

        listView.setParentType(fromType);
        adapter = new ContactListAdapter(activity);
        // The manager is bound to this adapter and given the missed call type and this fragment
        // before onCallLogsReset is invoked.
        dataManager = new ContactDataManager(activity, adapter,
            ContactDataManager.DataRequestType.MISSED_CALLLOG);
        dataManager.setCallType(CallLogModel.CallType.MISSED);
        dataManager.setFragment(this);
        dataManager.onCallLogsReset();

        // Both the expand panel and the report require a non-null controller. The report casts the
        // entry to ContactInfo, so any other BaseContactInfo subtype would throw here.
        adapter.setOnArrowClickListener(new ContactListAdapter.OnArrowClickListener() {
            @Override
            public void onArrowClick(BaseContactInfo callLogInfo) {
                if (expandController != null) {
                    expandController.show(callLogInfo, listView, dataManager);
                    ContactReportHelper.reportArrowClick(getActivity(), fromType,
                            (ContactInfo)callLogInfo, adapter);
                }
            }
        });

        adapter.setHomePageFragment(this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Rewrites the number with the IP-dial transformation only when that feature is
            // enabled, then places the call.
            private void dialNumber(String number) {
                String dialNumber = number;

                if (IpDialUtils.isIpDialEnabled()) {
                    dialNumber = IpDialUtils.applyIpDial(number);
                }
                ContactUtils.call(getActivity(), dialNumber);
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The click is reported, with a ContactInfo cast, before any dialing. RECOMMEND
                // entries dial their own number and CALLLOG entries dial their call-log number. A
                // CALLLOG entry without a model returns early and skips the ClearEvent, while any
                // other type dials nothing but still clears the keyboard.
                BaseContactInfo info = adapter.getContactInfo(i);

                ContactReportHelper.reportClick(getActivity(), fromType, (ContactInfo)info, adapter);

                BaseContactInfo.ContactType type = info.getType();
                if (type == BaseContactInfo.ContactType.RECOMMEND) {
                    dialNumber(info.getNumber());
                } else if (type == BaseContactInfo.ContactType.CALLLOG) {
                    CallLogModel model = info.getCallLog();
                    if (model == null) {
                        return;
                    }
                    dialNumber(model.getNumber());
                }

                // Clear the input in Keyboard.
                EventBusFactory.keyboardBus.post(ClearEvent.create());
            }
        });
    }

    /**
     * Keeps exactly one of the empty view and the list visible; the other is set to GONE so it
     * takes no space.
     */
    @Override
    public void setEmptyState(boolean state) {
        if (state) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHomePageShown(boolean state) {
        // MissedCallFragment not handle this.
        return;
    }

    @Override
    public void onThemeChanged() {
        if (expandController != null) {
            expandController.applyTheme();
        }
    }

    /**
     * Returns true only when an open expand panel was closed, meaning the back press has been used
     * up.
     */
    public boolean consumeBackPress() {
        if (expandController != null && expandController.isShowing()) {
            expandController.dismiss();
            return true;
        }
        return false;
    }
}
