/*
 * Looks up a label for a phone number from a local label database and a cloud mark store, and
 * caches the results in memory keyed by number. The synchronous getters all go through loadModel,
 * which reads the cache and then the local database, and only once the database is initialised and
 * not yet merged. requestLabel is asynchronous: listeners queue per number in pendingListeners, a
 * single LoadPhoneLabelTask per number runs the local-then-cloud lookup, and notifyLoaded hands
 * the result to every queued listener and clears both maps. removeLoadListener cancels a number's
 * task once its listener list is empty. Both maps are guarded by the pendingListeners lock.
 * loadMarkedLabels separately fetches report types from the server and stores them as a JSON
 * string in preferences.
 */
package com.daldato.dxbb.utils;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.dao.CloudNumberMarkEntity;
import com.baidu.diting.dao.CloudNumberMarkEntityLoader;
import com.baidu.diting.ui.widget.DialerListItemContentView.OnPhoneLabelLoadListener;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.PhoneLabelDatabase;
import com.daldato.dxbb.model.PhoneLabelModel;
import com.daldato.dxbb.stranger.StrangeNumberServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PhoneLabelUtils {

    private static final String LOG_TAG = "PhoneLabelUtils";

    /**
     * Holds up to 500 numbers, since LruCache counts each entry as size 1 unless sizeOf is
     * overridden. It is read and written without the pendingListeners lock.
     */
    private static LruCache<String, PhoneLabelModel> modelCache = new LruCache<String, PhoneLabelModel>(500);

    /**
     * Holds weak references, so a listener that has been garbage collected is skipped when results
     * are delivered. It is only touched while holding its own monitor.
     */
    private static Map<String, List<WeakReference<OnPhoneLabelLoadListener>>> pendingListeners = new LinkedHashMap<String, List<WeakReference<OnPhoneLabelLoadListener>>>();

    /**
     * Keeps at most one running task per number. It is guarded by the pendingListeners lock, not
     * by its own.
     */
    private static Map<String, LoadPhoneLabelTask> loadingTasks = new HashMap<String, LoadPhoneLabelTask>();

    public static boolean hasLabel(Context context, String phoneNumber) {
        return !TextUtils.isEmpty(getLabel(context, phoneNumber));
    }

    /**
     * The label comes from loadModel, so this is false whenever the database is uninitialised or
     * the number has no cached or local entry.
     */
    public static boolean isRingOnceLabel(Context context, String phoneNumber) {
        String markedLabel = getLabel(context, phoneNumber);
        return !TextUtils.isEmpty(markedLabel)
                && markedLabel.equals(context.getResources().getString(R.string.fixed_marked_label_ringonce));
    }

    public static int getLabelType(Context context, String number) {
        PhoneLabelModel model = loadModel(context, number);

        // Falls back to type 0 when there is no model, which includes the case where the label
        // database is not initialised yet.
        return model != null ? model.getType() : 0;
    }

    public static String getLabel(Context context, String number) {
        PhoneLabelModel model = loadModel(context, number);

        return model != null ? model.getLabel() : null;
    }

    /**
     * The cloud store is consulted only when loadModel yields no model. Only in that case can its
     * mark name be returned; in every other case the result is null.
     */
    public static String getCloudLabel(Context context, String number) {
        // First query local db
        PhoneLabelModel model = loadModel(context, number);

        if (model == null) {
            // Query cloud db
            CloudNumberMarkEntity cloudNumberMarkEntity = CloudNumberMarkEntityLoader.getInstance().queryEntity(number);

            if (cloudNumberMarkEntity != null) {
                return cloudNumberMarkEntity.getMarkName();
            }

        }

        return null;
    }

    /**
     * Returns null before the database is initialised. After a merge, only the cache is consulted.
     * A hit from the database is cached, but a miss is not, so every call repeats the query for an
     * unknown number.
     */
    private static PhoneLabelModel loadModel(Context context, String number) {
        PhoneLabelModel model = null;
        if (Preferences.isPhoneLabelDatabaseInit()) {
            model = getCachedModel(number);

            if (model == null && Preferences.isPhoneLabelDatabaseMerge() == false) {
                model = PhoneLabelDatabase.getInstance(context).query(number);
            }
            if (model != null) {
                cacheModel(number, model);
            }
        }
        return model;
    }

    /**
     * Scans from the end, so if the same listener was added more than once, only its most recent
     * entry is removed. References that have already been cleared stay in the list.
     */
    public static void removeLoadListener(Context context, String number, OnPhoneLabelLoadListener listener) {

        synchronized (pendingListeners) {
            if (pendingListeners.containsKey(number)) {
                List<WeakReference<OnPhoneLabelLoadListener>> listeners = pendingListeners.get(number);
                // finding and removing the listener
                int length = listeners.size();
                for (int i = length - 1; i >= 0; i--) {
                    WeakReference<OnPhoneLabelLoadListener> weakRefListener = listeners.get(i);
                    // Listeners are matched by identity, not by equals.
                    if (weakRefListener.get() != null && weakRefListener.get() == listener) {
                        listeners.remove(weakRefListener);
                        break;
                    }
                }

                // Cleared weak references still count toward the size, so a list holding only dead
                // references does not cancel the task. The empty list itself stays in
                // pendingListeners and is reused by a later requestLabel call.
                if (listeners.size() == 0) {
                    if (loadingTasks.containsKey(number)) {
                        LoadPhoneLabelTask loadingTask = loadingTasks.get(number);
                        // cancel(false) asks the task to stop without interrupting a lookup that
                        // is already running.
                        loadingTask.cancel(false);
                        loadingTasks.remove(number);
                    }
                }
            }
        }
    }

    /**
     * Forgets the task for this number, then delivers the result, which may be null, to each
     * listener still reachable and forgets the listeners. Callbacks run while the lock is held.
     */
    private static void notifyLoaded(String number, PhoneLabelModel model) {
        synchronized (pendingListeners) {
            if (loadingTasks.containsKey(number)) {
                loadingTasks.remove(number);
            }

            if (pendingListeners.containsKey(number)) {
                List<WeakReference<OnPhoneLabelLoadListener>> listeners = pendingListeners.get(number);
                // Both map entries are removed before any callback runs. As a result, a listener
                // that calls requestLabel again for the same number (the lock is reentrant on this
                // thread) starts a fresh list and a fresh task.
                pendingListeners.remove(number);
                for (WeakReference<OnPhoneLabelLoadListener> listener : listeners) {
                    OnPhoneLabelLoadListener phoneLabelLoadListener = listener.get();
                    if (phoneLabelLoadListener != null) {
                        phoneLabelLoadListener.onPhoneLabelLoaded(number, model);
                    }
                }
            }
        }
    }

    /**
     * Never reaches the database. It answers only from memory, and returns null for empty numbers
     * and for IP-dial-prefixed numbers.
     */
    public static PhoneLabelModel getCachedLabelModel(Context context, String number) {
        // If the phone label database have not init, the return value also null
        if (Preferences.isPhoneLabelDatabaseInit() && isQueryable(number)) {
            return getCachedModel(number);
        }
        return null;
    }

    /**
     * Query the label of phone number. This is a asynchronous method.
     * 
     * @param context current context.
     * @param number the phone number to query.
     * @param listener the listener to listen the result. You can be notified
     *            even the result is not found.
     */
    public static void requestLabel(Context context, String number, OnPhoneLabelLoadListener listener) {
        DebugLog.debug(number);

        // In this branch and the next one, the listener is never called.
        if (Preferences.isPhoneLabelDatabaseInit() == false) {
            // If the phone label database have not init, return directly
            return;
        }

        if (!isQueryable(number)) {
            // If the number is not queryable, return directly
            return;
        }
        PhoneLabelModel model = getCachedModel(number);

        // On a cache hit, or once the database is merged, the listener is called immediately on
        // the calling thread. The model may be null when the database is merged and the number is
        // not cached.
        if (model == null && Preferences.isPhoneLabelDatabaseMerge() == false) {
            synchronized (pendingListeners) {
                if (!pendingListeners.containsKey(number)) {
                    pendingListeners.put(number, new ArrayList<WeakReference<OnPhoneLabelLoadListener>>());
                }
                // Listeners are not de-duplicated, so adding the same one twice makes it notified
                // twice.
                pendingListeners.get(number).add(new WeakReference<OnPhoneLabelLoadListener>(listener));
                // Later requests for a number that is already loading only join the listener list.
                if (!loadingTasks.containsKey(number)) {
                    loadingTasks.put(number, new LoadPhoneLabelTask(context));
                    loadingTasks.get(number).execute(number);
                }
            }
        } else {
            listener.onPhoneLabelLoaded(number, model);
        }
    }

    /**
     * An existing entry is never replaced, so a newer result for the same number is ignored until
     * clearCache runs. A null model is stored as a placeholder with an empty label and type 0.
     */
    private static void cacheModel(String number, PhoneLabelModel model) {
        if (modelCache.get(number) == null) {
            DebugLog.info("saveCache");
            if (model != null) {
                modelCache.put(number, model);
            } else {
                modelCache.put(number, new PhoneLabelModel(number, "", 0));
            }
        }
    }

    private static PhoneLabelModel getCachedModel(String number) {
        // This guard is needed because LruCache throws on a null key.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return modelCache.get(number);
    }

    /**
     * Synchronous local-then-cloud lookup with no caching.
     */
    public static PhoneLabelModel queryLabelModel(Context context, String number) {
        PhoneLabelModel model = PhoneLabelDatabase.getInstance(context).query(number);

        if (model == null) {
            // Query cloud db
            CloudNumberMarkEntity cloudNumberMarkEntity = CloudNumberMarkEntityLoader.getInstance().queryEntity(number);

            if (cloudNumberMarkEntity != null) {
                Integer type = cloudNumberMarkEntity.getType();
                String mark = cloudNumberMarkEntity.getMarkName();
                Integer total = cloudNumberMarkEntity.getCount();

                // A null type or count from the cloud entry becomes 0.
                PhoneLabelModel phoneLabelModel = new PhoneLabelModel(type == null ? 0 : type, number, mark,
                        total == null ? 0 : total);

                model = phoneLabelModel;
            }
        }

        return model;
    }

    private static boolean isQueryable(String number) {
        return !TextUtils.isEmpty(number) && !isExcludedNumber(number);
    }

    /**
     * Numbers are excluded only while IP dialing is enabled.
     */
    private static boolean isExcludedNumber(String number) {
        // Numbers dialed with the IP dial prefix are not queried
        if (Preferences.isIpDialEnabled() && number.startsWith(Preferences.getIpDialPrefix())) {
            return true;
        }

        return false;
    }

    /**
     * Stores the number during doInBackground so that onPostExecute can report it, so each
     * instance serves a single number.
     */
    private static class LoadPhoneLabelTask extends AsyncTask<String, Void, PhoneLabelModel> {

        private Context context;
        private String number;

        public LoadPhoneLabelTask(Context context) {
            this.context = context;
        }

        @Override
        protected PhoneLabelModel doInBackground(String... params) {
            return loadLabel(params);
        }

        protected PhoneLabelModel loadLabel(String... params) {
            PhoneLabelModel model = null;
            // Read later by publishLabel on the posting thread.
            number = params[0];

            DebugLog.debug("TSK:loading:" + number);

            // Query local database first
            model = PhoneLabelDatabase.getInstance(context).query(number);

            if (model == null) {
                // Query cloud db
                CloudNumberMarkEntity cloudNumberMarkEntity = CloudNumberMarkEntityLoader.getInstance().queryEntity(number);

                if (cloudNumberMarkEntity != null) {
                    Integer type = cloudNumberMarkEntity.getType();
                    String mark = cloudNumberMarkEntity.getMarkName();
                    Integer total = cloudNumberMarkEntity.getCount();

                    PhoneLabelModel phoneLabelModel = new PhoneLabelModel(type == null ? 0 : type, number, mark,
                            total == null ? 0 : total);

                    model = phoneLabelModel;
                }
            }

            return model;
        }

        @Override
        protected void onPostExecute(PhoneLabelModel model) {
            publishLabel(model);
        }

        /**
         * Listeners are notified before the result is cached. A listener that calls
         * getCachedLabelModel from inside its callback therefore still sees null. Misses and null
         * labels are not cached, so the next request queries again.
         */
        protected void publishLabel(PhoneLabelModel model) {
            DebugLog.debug("TSK:task end " + number);
            notifyLoaded(number, model);
            // cache model
            if (model != null && model.getLabel() != null) {
                DebugLog.debug(model.getLabel());
                cacheModel(number, model);
            }
        }
    }

    /**
     * Only the model cache is emptied; pending listeners and running tasks are left untouched.
     */
    public static void clearCache() {
        DXbbLog.logError(LOG_TAG, "clear cache data");

        modelCache.evictAll();
    }

    public static void loadMarkedLabels() {
        DXbbLog.logError(LOG_TAG, "loadMarkedLabel");

        new QueryMarkedLabelTask().execute();
    }

    /**
     * A null server response leaves the previously stored JSON unchanged.
     */
    private static class QueryMarkedLabelTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(Void... params) {
            return fetchMarkedLabels(params);
        }

        @Override
        protected void onPostExecute(JSONArray reportTypes) {
            saveMarkedLabels(reportTypes);
        }

        protected JSONArray fetchMarkedLabels(Void... params) {
            return StrangeNumberServer.fetchReportTypes();
        }

        protected void saveMarkedLabels(JSONArray reportTypes) {
            if (reportTypes != null) {
                Preferences.setMarkedLabelCachedJsonArray(reportTypes.toString());
            }
        }
    }
}
