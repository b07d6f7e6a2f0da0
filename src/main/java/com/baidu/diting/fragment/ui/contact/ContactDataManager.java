/*
 * Keeps the home list's recommended contacts and call logs for one DataRequestType and pushes
 * combined, converted items into a ContactListAdapter. onCallLogsReset subscribes to the timeline
 * bus, the global bus, call-list changes and SIM name changes, and on the first registration
 * requests data through TimeLineManager; onCallLogsChanged removes all four subscriptions. Ready
 * events store raw lists under a lock on each list. Deep copies are then converted through
 * convertData and merged by buildItems before the fragment is told about empty or non-empty state.
 * Recommends are stored after conversion but call logs before it, so every refresh re-converts a
 * fresh copy of the call logs.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.timeline.TimeLineManager;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.db.bean.ContactInfo;
import com.baidu.diting.timeline.event.CallLogResetEvent;
import com.baidu.diting.timeline.event.CallLogsReadyEvent;
import com.baidu.diting.timeline.event.ContactsReadyEvent;
import com.baidu.diting.timeline.event.MissedCallLogsReadyEvent;
import com.baidu.diting.timeline.event.RecommendResetedEvent;
import com.baidu.diting.timeline.interfaces.ICallogObserverAdapter;
import com.baidu.diting.timeline.interfaces.IHomePageFragment;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.event.DataInitFinishEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * TODO:主页面的数据管理类，管理推荐和通话记录
 *
 */
public class ContactDataManager extends BaseDataManager implements CallLogManager.OnListChangeListener,
        DualSimManager.OnSimCardNameChangeListener, ICallogObserverAdapter {
    /**
     * Holds already converted recommends. The list is never reassigned; its contents are replaced
     * inside synchronized blocks that use the list itself as the lock.
     */
    private List<BaseContactInfo> recommendList = new ArrayList<BaseContactInfo>();
    /**
     * Holds raw, unconverted call logs; each refresh converts a deep copy, and this object also
     * serves as the lock for reads and writes.
     */
    private List<BaseContactInfo> callLogList = new ArrayList<BaseContactInfo>();
    /**
     * Guards against double subscription; set by onCallLogsReset and cleared by onCallLogsChanged.
     */
    private boolean registered;
    /**
     * Makes the automatic initDatas in onCallLogsReset happen only on the first registration.
     */
    private boolean initialized;

    private IHomePageFragment fragment;
    private DataInitHandler dataInitHandler = new DataInitHandler();
    private Context context;
    private ContactListAdapter adapter;
    private DataRequestType requestType;
    private TimeLineEventHandler timeLineEventHandler = new TimeLineEventHandler();

    public void setFragment(IHomePageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Picks which lists are requested and shown. SEARCH requests nothing in initDatas and only
     * shows call logs delivered by CallLogsReadyEvent.
     */
    public enum DataRequestType {
        RECOM_CALLLOG, ALL_CALLLOG, MISSED_CALLLOG, SEARCH
    }

    public ContactDataManager(Context context, ContactListAdapter adapter,
                              DataRequestType requestType) {
        this.context = context;
        this.adapter = adapter;
        this.requestType = requestType;
    }

    @Override
    public void onListChanged() {
        initDatas();
    }

    /**
     * Removes every subscription made in onCallLogsReset; the flag makes repeated calls do
     * nothing.
     */
    @Override
    public void onCallLogsChanged() {
        if (registered) {

            registered = false;
            EventBusFactory.timelineBus.unregister(timeLineEventHandler);
            CallLogManager.INSTANCE.removeListChangeListener(this);
            EventBusFactory.globalBus.unregister(dataInitHandler);
            DualSimManager.INSTANCE.removeSimCardNameChangeListener(this);
        }

    }

    /**
     * Only call logs are refreshed, because conversion re-reads each item's SIM name.
     */
    @Override
    public void onSimCardNameChanged(boolean simFlag, String simName) {
        refreshCallLogs(null);
    }

    /**
     * Subscriptions are made before the first initDatas, so the handlers are already registered
     * when the requested data is delivered.
     */
    @Override
    public void onCallLogsReset() {
        DXbbLog.logMessage("registerObserver:" + "isRegistered[" + registered + "]|isInit[" + initialized + "]");
        if (!registered) {
            registered = true;

            EventBusFactory.timelineBus.register(timeLineEventHandler);
            CallLogManager.INSTANCE.addListChangeListener(this);
            EventBusFactory.globalBus.register(dataInitHandler);
            DualSimManager.INSTANCE.addSimCardNameChangeListener(this);

            if (!initialized) {
                initDatas();
                initialized = true;
            }

        }

    }

    /**
     * RECOM_CALLLOG asks for recommends and all call logs, MISSED_CALLLOG only for missed ones,
     * and ALL_CALLLOG for all call logs; SEARCH asks for nothing.
     */
    public void initDatas() {
        DXbbLog.logMessage("initDatas:" + requestType.name());
        if (requestType == DataRequestType.RECOM_CALLLOG) {
            TimeLineManager.INSTANCE.getAllRecommends();
            TimeLineManager.INSTANCE.getAllCallLogs();
        } else if (requestType == DataRequestType.MISSED_CALLLOG) {
            TimeLineManager.INSTANCE.getMissedCallLogs();
        } else if (requestType == DataRequestType.ALL_CALLLOG) {
            TimeLineManager.INSTANCE.getAllCallLogs();
        }
    }

    /**
     * Returns true when the incoming list or either stored list is null, which makes the event
     * handlers drop the event; otherwise it only logs the sizes.
     */
    private boolean isInvalid(List<BaseContactInfo> list) {
        boolean result = false;

        DXbbLog.logMessage("isInvalid:" + "list[" + (list == null) + "]|mCllLogData["
                + (callLogList == null) + "]|mRecmData[" + (recommendList == null)
                + "]");
        if (list == null || callLogList == null || recommendList == null) {
            result = true;
        } else {
            DXbbLog.logMessage("isInvalid:" + "list[" + list.size() + "]|mCllLogData["
                            + callLogList.size() + "]|mRecmData[" + recommendList.size()
                            + "]");
        }

        return result;

    }

    public int getCallLogCount() {
        return countCallLogs();
    }

    public int getRecommendCount() {
        return countRecommends();
    }

    /**
     * First half of a chain: converts recommends, stores them, then refreshCallLogs rebuilds the
     * whole adapter list and runs onComplete. On conversion failure nothing is stored and
     * onComplete never runs.
     */
    private void refreshRecommends(final List<BaseContactInfo> list, final Runnable onComplete) {
        convertData(list, new IConvertDataCallback() {

            @Override
            public void onConvertSucceeded(List<BaseContactInfo> list) {
                setRecommends(list);
                refreshCallLogs(onComplete);
            }

            @Override
            public void onConvertFailed() {
            }
        });
    }


    /**
     * Converts a deep copy taken under the lock, so conversion, which edits items in place, never
     * changes the stored raw call logs. If copying fails the copy is null, convertData does
     * nothing, and no callback runs, onComplete included.
     */
    private void refreshCallLogs(final Runnable onComplete) {
        List<BaseContactInfo> callLogDataCopy = null;

        synchronized (callLogList) {
            try {
                callLogDataCopy = deepCopy(callLogList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        convertData(callLogDataCopy, new IConvertDataCallback() {

            @Override
            public void onConvertSucceeded(List<BaseContactInfo> callLogs) {
                // Recommends are already converted, so a shallow snapshot is enough here.
                List<BaseContactInfo> recommendsCopy = null;
                if (recommendList != null) {
                    synchronized (recommendList) {
                        recommendsCopy = new ArrayList<>(recommendList);
                    }
                }

                // The adapter gets a freshly built list, and the fragment callbacks in onComplete
                // run only after it.
                adapter.setContactList(buildItems(callLogs, recommendsCopy));

                if (null != onComplete) {
                    onComplete.run();
                }

            }

            @Override
            public void onConvertFailed() {
            }
        });
    }

    /**
     * For RECOM_CALLLOG the list is a recommend header (or empty-recommend header) plus the
     * recommends, then a call-log header (titled only when call logs exist) plus the call logs.
     * For example, 2 recommends and 3 call logs give 7 items, and none of either gives 2 headers.
     * Other request types get the call logs alone.
     */
    private List<BaseContactInfo> buildItems(List<BaseContactInfo> callLogs,
                                             List<BaseContactInfo> recommends) {
        List<BaseContactInfo> temp = new ArrayList<>();
        if (requestType == DataRequestType.RECOM_CALLLOG) {
            if (recommends != null && recommends.size() > 0) {
                BaseContactInfo recommendHeaderInfo = new ContactInfo(
                        BaseContactInfo.ContactType.RECOMMEND_HEADERVIEW);
                recommendHeaderInfo.setDividerTitle(context.getResources().getString(
                        R.string.homepage_recommend_title));
                temp.add(recommendHeaderInfo);
                temp.addAll(recommends);

            } else {
                BaseContactInfo recommendHeaderInfo = new ContactInfo(
                        BaseContactInfo.ContactType.RECOMMEND_EMPTY_HEADERVIEW);
                recommendHeaderInfo.setDividerTitle(context.getResources().getString(
                        R.string.homepage_no_recommend_hint));
                temp.add(recommendHeaderInfo);
            }
            if (callLogs != null && callLogs.size() > 0) {
                BaseContactInfo callLogHeaderInfo = new ContactInfo(BaseContactInfo.ContactType.CALLLOG_HEADERVIEW);
                callLogHeaderInfo.setDividerTitle(context.getResources().getString(
                        R.string.homepage_calllog_title));
                temp.add(callLogHeaderInfo);
                temp.addAll(callLogs);
            } else {
                BaseContactInfo callLogHeaderInfo = new ContactInfo(BaseContactInfo.ContactType.CALLLOG_HEADERVIEW);
                callLogHeaderInfo.setDividerTitle(null);
                temp.add(callLogHeaderInfo);
            }

        } else {
            // callLogs is non-null here because convertData only reports success for a non-null
            // list.
            temp.addAll(callLogs);
        }
        return temp;
    }

    private void clearCallLogs() {
        List<BaseContactInfo> newCallLogs = new ArrayList<>();
        setCallLogs(newCallLogs);
    }

    /**
     * The size is read under the same lock setCallLogs uses, so it never sees a half-replaced
     * list.
     */
    private int countCallLogs() {
        if (callLogList == null) {
            return 0;
        }

        synchronized (callLogList) {
            return callLogList.size();
        }
    }

    /**
     * Replaces the contents rather than the reference, keeping the list usable as the lock object.
     */
    private void setCallLogs(List<BaseContactInfo> newCallLogs) {
        if (callLogList != null) {
            synchronized (callLogList) {
                callLogList.clear();
                callLogList.addAll(newCallLogs);
            }
        }
    }

    private int countRecommends() {
        if (recommendList == null) {
            return 0;
        }
        synchronized (recommendList) {
            return recommendList.size();
        }
    }

    private void setRecommends(List<BaseContactInfo> newRecommends) {
        if (recommendList != null) {
            synchronized (recommendList) {
                recommendList.clear();
                recommendList.addAll(newRecommends);
            }
        }
    }

    /**
     * Subscribed to the timeline bus while registered; each ready handler drops null lists and
     * filters by request type.
     */
    public class TimeLineEventHandler {
        @Subscribe
        public void onMissedCallLogsReady(final MissedCallLogsReadyEvent event) {
            DebugLog.debug("get missed event");

            if (isInvalid(event.missedCallLogs)) {
                return;
            }

            DXbbLog.logMessage("onMissedCallLogsReady:" + requestType.name());

            // Missed call logs are used only by a MISSED_CALLLOG manager; other managers ignore
            // this event.
            if (requestType == DataRequestType.MISSED_CALLLOG) {
                DebugLog.debug("missed calllog ready, list size = " + event.missedCallLogs.size());
                setCallLogs(event.missedCallLogs);

                // Empty state is set after the adapter update, judged from the size of the event's
                // list.
                refreshCallLogs(new Runnable() {

                    @Override
                    public void run() {
                        if (fragment != null) {
                            if (event.missedCallLogs.size() == 0) {
                                fragment.setEmptyState(true);
                            } else {
                                fragment.setEmptyState(false);
                            }
                        }
                    }
                });

                DXbbLog.logMessage("onCallLogsReady:"
                        + "mFragment[" + (fragment == null) + "]");

            }

        }

        @Subscribe
        public void onContactsReady(final ContactsReadyEvent event) {
            if (isInvalid(event.contacts)) {
                return;
            }
            // Recommends are taken for every request type, but buildItems only shows them for
            // RECOM_CALLLOG.
            List<BaseContactInfo> recommendCopy = null;

            // The deep copy is taken under the event list's own lock, so conversion leaves the
            // event's items untouched; a failed copy means no refresh and no onHomePageShown call.
            synchronized (event.contacts) {
                try {
                    recommendCopy = deepCopy(event.contacts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshRecommends(recommendCopy, new Runnable() {

                @Override
                public void run() {
                    if (fragment != null) {
                        if (event.contacts.size() == 0) {
                            fragment.onHomePageShown(true);
                        } else {
                            fragment.onHomePageShown(false);
                        }
                    }
                }
            });

            // Page-view statistic keyed on the first item's data type: 0 is counted under the
            // local event name, 1 under the server one, and other values are not counted.
            if (event.contacts.size() > 0) {
                ContactInfo contactInfo = (ContactInfo) event.contacts.get(0);
                if (contactInfo.getDataType() == 0) {
                    StatWrapper.event(context, "hp_local_pv", "label_hp_local_pv", 1);
                } else if (contactInfo.getDataType() == 1) {
                    StatWrapper.event(context, "hp_server_pv", "label_hp_server_pv", 1);
                }
            }
        }

        @Subscribe
        public void onCallLogsReady(final CallLogsReadyEvent event) {
            DebugLog.debug("Call Log ready");

            if (isInvalid(event.callLogs)) {
                return;
            }

            DXbbLog.logMessage("onCallLogsReady:" + requestType.name());

            // Every type except MISSED_CALLLOG, SEARCH included, takes the full call-log list.
            if (requestType != DataRequestType.MISSED_CALLLOG) {
                DebugLog.debug("Call Log data size = " + event.callLogs.size());
                setCallLogs(event.callLogs);

                refreshCallLogs(new Runnable() {

                    @Override
                    public void run() {
                        if (fragment != null) {

                            if (event.callLogs.size() == 0) {
                                fragment.setEmptyState(true);
                            } else {
                                fragment.setEmptyState(false);
                            }
                        }
                    }
                });

                DXbbLog.logMessage("onCallLogsReady:"
                        + "mFragment[" + (fragment == null) + "]");
            }
        }

        @Subscribe
        public void onRecommendResetedEvent(RecommendResetedEvent event) {
            DebugLog.debug("Call data reset");
            // Requests recommends again without touching the call logs.
            TimeLineManager.INSTANCE.getAllRecommends();
        }

        @Subscribe
        public void onResetCallLogs(CallLogResetEvent event) {
            DebugLog.debug("Reset data");
            initDatas();
        }
    }

    /**
     * Subscribed to the global bus while registered. On the init-finished event it reconverts the
     * stored recommends from a deep copy and, through refreshRecommends, refreshes the call logs
     * too.
     */
    private class DataInitHandler {
        @Subscribe
        public void onFinishInit(final DataInitFinishEvent event) {
            List<BaseContactInfo> recommendCopy = null;
            // Falls back to refreshing the call logs alone when no recommend list exists.
            if (recommendList == null) {
                refreshCallLogs(null);
                return;
            }

            synchronized (recommendList) {
                try {
                    recommendCopy = deepCopy(recommendList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshRecommends(recommendCopy, null);
        }
    }
}
