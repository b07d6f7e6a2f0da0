/*
 * Singleton that holds the detected SIM interface, the last count of available SIMs and the cached
 * SIM display names. init must run first: it creates the bus, the main-looper handler, the thread
 * pool and the listener list, and the other methods use these without null checks.
 * updateSimCardAsync runs detection on a pool thread under the INSTANCE monitor. When the
 * available count changes, it messages the handler, which posts a SimStateChangeEvent on the bus
 * on the main thread. Names are resolved from memory, then preferences, then the operator derived
 * from the IMSI. The setters persist each name and notify the registered listeners.
 */
package com.baidu.diting.dualsim;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.StopWatch;
import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.dualsim.events.SimStateChangeEvent;
import com.baidu.diting.dualsim.models.ISimInterface;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.Operator;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 双卡管理单例.
 *
 */
public enum DualSimManager implements Handler.Callback {

    /**
     * 单例对象.
     */
    INSTANCE;

    /**
     * The only message sent to mHandler; handleMessage does not inspect what.
     */
    private static final int MESSAGE_SIM_UPDATED = 0;

    /**
     * Preference key for the primary SIM's custom name; getSimFullName reads it when the in-memory
     * name is empty.
     */
    private static final String KEY_PRIMARY_SIM_NAME = "DualSimManager.key_primary_sim_name";


    private static final String KEY_SECOND_SIM_NAME = "DualSimManager.key_second_sim_name";

    private Context mContext;

    /**
     * Detected once and then reused; it stays null while detection finds nothing, and callers then
     * get default names or an empty string.
     */
    private ISimInterface mSimCard;

    private ExecutorService mThreadPool;

    private Bus mBus;

    private Handler mHandler;

    /**
     * Serialises loadCallLog bodies; loadingCalllog lets a second caller return at once instead of
     * waiting on this lock.
     */
    private Object loadCallLogLock = new Object();

    private List<OnSimCardNameChangeListener> mSimCardNameChangListeners;

    private AtomicBoolean loadingCalllog = new AtomicBoolean(false);

    /**
     * The setters assign short and full names together, and getSimShortName only reads the
     * full-name fields.
     */
    private String mPrimarySimShortName;

    private String mSecondSimShortName;

    private String mPrimaryFullName;

    private String mSecondSimFullName;

    /**
     * Starts at 1, so a first detection finding one SIM sends no event, while finding two sends
     * one.
     */
    private int mLastSimAvailableCount = 1;

    /**
     * Set after the first updateSimCard, even when detection failed, so updateSimCardIfNotInit
     * runs detection at most once unless the async update runs again.
     */
    private boolean inited = false;

    /**
     * 初始化.
     * @param context 上下文
     */
    public void init(Context context) {
        StopWatch watch = new StopWatch();
        watch.getElapsedTime();
        mContext = context;
        mBus = new Bus();
        // Bound to the main looper, so handleMessage and the bus post run on the main thread
        // whichever thread sends the message.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mThreadPool = Executors.newCachedThreadPool();
        mSimCardNameChangListeners = new ArrayList<OnSimCardNameChangeListener>();
        watch.getLapTime();
        watch.stop();
    }

    public interface OnSimCardNameChangeListener {
        void onSimCardNameChanged(boolean firstSim, String operator);
    }

    /**
     * 添加SIM名称变更监听器.
     * @param l 监听器
     */
    public void addSimCardNameChangeListener(OnSimCardNameChangeListener l) {
        // Guarded by the list's own monitor, the same one notifySimCardNameChanged holds, so adds
        // and removes wait while listeners are notified.
        synchronized (mSimCardNameChangListeners) {
            mSimCardNameChangListeners.add(l);
        }
    }

    /**
     * 移除SIM名称变更监听器.
     * @param l 监听器
     */
    public void removeSimCardNameChangeListener(OnSimCardNameChangeListener l) {
        synchronized (mSimCardNameChangListeners) {
            mSimCardNameChangListeners.remove(l);
        }
    }

    /**
     * 异步更新SIM卡信息.
     * @param context 上下文
     */
    public void updateSimCardAsync(final Context context) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // Locking INSTANCE serialises this with updateSimCardIfNotInit, so two detections
                // never run at once.
                synchronized (INSTANCE) {
                    updateSimCard(context);
                }
            }
        });
    }

    private void updateSimCard(Context context) {
        SystemUtils.checkOnMainThread();
        // Detection runs only while no interface exists; later calls reuse it and only recount
        // available SIMs.
        if (mSimCard == null) {
            mSimCard = SimCardDetector.detect(context, false);
        }
        if (mSimCard != null) {
            int count = mSimCard.countAvailableSim();
            // For example, if the last count is 1 and the new count is 2, it stores 2 and sends
            // one message; a later count of 2 sends nothing.
            if (mLastSimAvailableCount != count) {
                mLastSimAvailableCount = count;
                mHandler.sendEmptyMessage(MESSAGE_SIM_UPDATED);
            }
        }
        inited = true;
        //report device info, possible unsupport manufactures
        DualSimInfoCollector.getInstance().uploadInfoIfNeeded(mSimCard);
    }

    /**
     * Runs detection synchronously on the caller's thread, and only before the first update has
     * completed.
     */
    public void updateSimCardIfNotInit(Context context) {
        synchronized (INSTANCE) {
            if (!inited) {
                updateSimCard(context);
            }
        }
    }

    /**
     * 获取双卡信息.
     * @return 双卡信息
     */
    public ISimInterface getSimCard() {
        return mSimCard;
    }

    /**
     * 是否为双卡模式.
     * @return 是否为双卡模式
     */
    public boolean isDualMode() {
        // Dual mode needs a detected interface and at least two available SIMs at the last count.
        return (mSimCard != null && (mLastSimAvailableCount >= 2));
    }

    /**
     * 加载通话记录.
     */
    public void loadCallLog() {
        SystemUtils.checkOnMainThread();
        // If a load is already in progress, the call returns immediately rather than queueing a
        // second load.
        if (!loadingCalllog.get()) {
            synchronized (loadCallLogLock) {
                loadingCalllog.set(true);
                if (mSimCard != null) {
                    mSimCard.loadCallLogsSimInfo(mContext);
                }
                loadingCalllog.set(false);
            }
        }
    }

    /**
     * 获取通话记录所在SIM卡.
     * @param id 通话记录ID
     * @return SIM卡名称
     */
    public String getCallLogSim(long id) {
        // A SIM index of 0 maps to the first SIM, and any other value maps to the second; outside
        // dual mode the result is "".
        if (mSimCard != null && isDualMode()) {
            boolean firstSim = (mSimCard.getSimByCallLogId(id) == 0);
            return getSimShortName(firstSim);
        } else {
            return "";
        }
    }

    /**
     * 获取SIM卡运营商.
     * @param firstSim 是否是第一个SIM卡
     * @return 运营商
     */
    public Operator getOperator(boolean firstSim) {
        // SIM index 0 is the first card and 1 is the second. This requires a detected interface,
        // because with mSimCard null getIMSI throws NullPointerException.
        int sim = firstSim ? 0 : 1;

        String imsi = mSimCard.getIMSI(sim, mContext);
        if (TextUtils.isEmpty(imsi)) {
            // fall back to the operator when the IMSI is empty.
            imsi = mSimCard.getOperator(firstSim ? 0 : 1);
        }

        // An IMSI or operator string with no known prefix, or a null one, yields Operator.UNKNOWN.
        return DualUtils.getOperator(imsi);
    }

    /**
     * 设置SIM卡卡名.
     * @param customName 名称
     */
    public void setPrimaryCustomName(String customName) {
        // An empty name is replaced by the operator's full name, or by "" when no SIM interface
        // exists or the operator is unknown.
        if (TextUtils.isEmpty(customName)) {
            customName = mSimCard == null ? "" : DualUtils.getFullName(mContext,
                    INSTANCE.getOperator(true), "");
        }
        if (customName != null) {
            // Persists the name, sets both the full and short fields, then notifies listeners
            // synchronously on the caller's thread.
            DFPreferenceManager.putString(KEY_PRIMARY_SIM_NAME, customName);
            mPrimaryFullName = customName;
            mPrimarySimShortName = customName;
            notifySimCardNameChanged(true, customName);
        }
    }

    /**
     * 设置SIM卡卡名.
     * @param customName 名称
     */
    public void setSecondCustomName(String customName) {
        // Mirrors setPrimaryCustomName for the second SIM, using its own preference key and
        // fields.
        if (TextUtils.isEmpty(customName)) {
            customName = mSimCard == null ? "" : DualUtils.getFullName(mContext,
                    INSTANCE.getOperator(false), "");
        }
        if (customName != null) {
            DFPreferenceManager.putString(KEY_SECOND_SIM_NAME, customName);
            mSecondSimFullName = customName;
            mSecondSimShortName = customName;
            notifySimCardNameChanged(false, customName);
        }
    }

    /**
     * 获取SIM卡卡名的完整形式.在应用内部使用此名称.
     * @param firstSim 是否是第一个SIM卡
     * @return SIM卡名称
     */
    public String getSimFullName(boolean firstSim) {
        // Lookup order is the non-empty in-memory name, then the stored preference, then a name
        // derived from the IMSI. For example, with nothing cached or stored and an IMSI starting
        // "46001", it returns the Unicom full name and caches it. A stored empty string passes the
        // non-null check and is returned as is.
        String cardName = null;
        if (firstSim && !TextUtils.isEmpty(mPrimaryFullName)) {
            cardName = mPrimaryFullName;
        } else if (!firstSim && !TextUtils.isEmpty(mSecondSimFullName)) {
            cardName = mSecondSimFullName;
        } else if (firstSim && DFPreferenceManager.getString(KEY_PRIMARY_SIM_NAME, null) != null) {
            mPrimaryFullName = DFPreferenceManager.getString(KEY_PRIMARY_SIM_NAME, null);
            cardName = mPrimaryFullName;
        } else if (!firstSim && DFPreferenceManager.getString(KEY_SECOND_SIM_NAME, null) != null) {
            mSecondSimFullName = DFPreferenceManager.getString(KEY_SECOND_SIM_NAME, null);
            cardName = mSecondSimFullName;
        } else {
            // These resource defaults are returned uncached when no SIM interface exists, so a
            // later call can still derive the operator name.
            cardName = firstSim ? mContext.getResources().getString(R.string.card1_default_name) : mContext
                    .getResources().getString(R.string.card2_default_name);
            if (mSimCard != null) {
                int sim = firstSim ? 0 : 1;

                String imsi = mSimCard.getIMSI(sim, mContext);
                if (TextUtils.isEmpty(imsi)) {
                    // fall back to the operator when the IMSI is empty.
                    imsi = mSimCard.getOperator(firstSim ? 0 : 1);
                }
                if (firstSim) {
                    // getFullName keeps the default card name when the operator is unknown, so the
                    // cached value is never null.
                    mPrimaryFullName = DualUtils.getFullName(mContext, imsi, mContext
                            .getResources().getString(R.string.card1_default_name));
                    cardName = mPrimaryFullName;
                } else {
                    mSecondSimFullName = DualUtils.getFullName(mContext, imsi, mContext
                            .getResources().getString(R.string.card2_default_name));
                    cardName = mSecondSimFullName;
                }
            }
        }
        return cardName;
    }

    /**
     * 获取SIM卡名称的简短形式.
     * @param firstSim 是否是第一个SIM卡
     * @return SIM卡名称
     */
    public String getSimShortName(boolean firstSim) {
        // The short form currently returns exactly the full name.
        return getSimFullName(firstSim);
    }

    public Bus getBus() {
        return mBus;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message posts a fresh SimStateChangeEvent, and returning true marks it as handled.
        mBus.post(SimStateChangeEvent.create());
        return true;
    }

    /**
     * Called by both setters; listeners run in registration order while the list monitor is held.
     */
    private void notifySimCardNameChanged(boolean firstSIms, String operator) {
        synchronized (mSimCardNameChangListeners) {
            for (OnSimCardNameChangeListener l : mSimCardNameChangListeners) {
                l.onSimCardNameChanged(firstSIms, operator);
            }
        }
    }

}
