/*
 * Singleton that keeps the home index configuration and the recommended app list. It loads both
 * from local storage, or from a bundled asset, on a cached thread pool, and refreshes them from
 * the server at most once a day unless forced. Every result is announced by posting an event on
 * the static bus from the main thread. requestUpdate sends the index and app-list requests; the
 * index response is parsed on a new thread, written to ENTITY_FILE_NAME, and may start a zip
 * download that is checked by MD5 and unpacked into DIR_V. Update times live in
 * DFPreferenceManager keys, and indexLock and appListLock guard the start of each lazy load.
 */
package com.baidu.diting.yellowpage.entity.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.FileUtils;
import com.baidu.android.common.utils.Utils;
import com.baidu.android.debug.DebugFileLog;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.debug.StopWatch;
import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.android.storage.IStorage;
import com.baidu.android.storage.StorageFactory;
import com.baidu.android.volley.VolleyManager;
import com.baidu.duphone.encrypt.MD5Util;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.dao.DaoHelper;
import com.baidu.diting.event.UISyncEvent;
import com.baidu.diting.stats.DTStatsCommon;
import com.baidu.diting.thread.DownloadFileThreadTask;
import com.baidu.diting.thread.ThreadManager;
import com.baidu.diting.yellowpage.commons.FNCityManager;
import com.baidu.diting.yellowpage.events.AppRecommentListAvailableEvent;
import com.baidu.diting.yellowpage.events.FavListSizeChangedEvent;
import com.baidu.diting.yellowpage.events.LatestBrowseShopListEvent;
import com.baidu.diting.yellowpage.events.YellowEntityAvailableEvent;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.api.BaseDuphoneRequest;
import com.google.gson.Gson;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.utils.URIUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YellowPageManagerV2 {

	public static final String TAG = "YellowPageManager";

    public final static String STATUS_KEY = "status";
    public final static String DATA_KEY = "data";

	public static final String DIR_V = "v/";
	/**
	 * Refresh interval passed to isUpdateDue: 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	private static final String UPDATE_TIME_KEY = "YellowPageUpdateTimeV2";
    private static final String APP_LIST_UPDATE_TIME_KEY = "updateAppListTime";
    private static final String HAS_FAVORITE_KEY = "yellopage_has_favorite";
    /**
     * Index JSON written by handleIndexResponse. isDataCached needs both this file and DIR_V to be
     * present.
     */
    private static final String ENTITY_FILE_NAME = "yellow_page_entity_v2_201409171757.js";

	/**
	 * Download target for the zip; onComplete deletes it after trying to unpack it.
	 */
	private static final String TMP_ZIP_NAME = "page.zip.tmp";

    private Context context;
    /**
     * Separate locks, so an index load and an app-list load never wait on each other.
     */
    private Object indexLock = new Object();
    private Object appListLock = new Object();
    private ExecutorService executor;
    private IStorage storage;
    private YellowPageIndexEntityV2 indexEntity;
    private List<YAppEntity> appList;
    /**
     * Set inside indexLock before a background load starts, so repeated calls do not queue a
     * second load; the worker clears it when done.
     */
    private boolean indexLoading;
    private boolean appListLoading = false;
    private String dianpingRoi;
    private Handler mainHandler;

	private static YellowPageManagerV2 instance;
	/**
	 * Otto's default Bus expects posts on the main thread, which is why every post in this class
	 * goes through mainHandler.
	 */
	public static final Bus bus = new Bus();
	private static final Gson gson = new Gson();

    /**
     * Non-null while a zip download runs. downloadZip starts a new download only when this is
     * null, and onComplete clears it.
     */
    private DownloadFileThreadTask downloadTask = null;

	/**
	 * Storage lives in the yellow_page_v2 namespace. initCityData only queues the city import on
	 * the executor, so the constructor does not wait for the import.
	 */
	private YellowPageManagerV2() {
        context = DuphoneApplication.getInstance();
        storage = StorageFactory.getStorage(context, "yellow_page_v2");
        executor = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());
        initCityData();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static YellowPageManagerV2 getInstance() {
        if (instance == null) {
            instance = new YellowPageManagerV2();
        }
        return instance;
	}

    /**
     * 初始化城市数据
     */
    private void initCityData() {
        // The stopwatch times only the queuing of the import, because execute returns at once.
        StopWatch stopWatch = new StopWatch();
        stopWatch.getElapsedTime();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FNCityManager.getInstance(context).importCities(context);
            }
        });
        stopWatch.getLapTime();
        stopWatch.stop();
    }

	/**
	 * True only when both the unpacked DIR_V folder and the saved index file exist; requestUpdate
	 * forces an index fetch otherwise.
	 */
	public boolean isDataCached() {
        return storage.exists(DIR_V) && storage.exists(ENTITY_FILE_NAME);
	}
	
	public IStorage getStorage() {
		return storage;
	}

    /**
     * With no index in memory, starts one background loadIndex and posts
     * YellowEntityAvailableEvent on the main thread when it yields an entity; a null result posts
     * nothing. With an index already in memory, posts it again.
     */
    public void loadIndexAsync() {
        synchronized (indexLock) {
            if (indexEntity == null) {
                if (!indexLoading) {
                    indexLoading = true;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            indexEntity = loadIndex();
                            indexLoading = false;
                            if (indexEntity != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bus.post(YellowEntityAvailableEvent.create(indexEntity));
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                // The cached entity is delivered through a post nested inside another post, so it
                // reaches the bus two main-loop turns later, after anything already queued.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bus.post(YellowEntityAvailableEvent.create(indexEntity));
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Parses the JSON array string saved in Preferences into YAppEntity objects with Gson and
     * posts AppRecommentListAvailableEvent. When a list is already in memory, it just posts that
     * list again.
     */
    public void loadAppList() {
        synchronized (appListLock) {
            if (appList == null) {
                if (!appListLoading) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String data = Preferences.getAppRecommendList();
                            try {
                                // An empty saved string produces no list and no event.
                                if (!TextUtils.isEmpty(data)) {
                                    appList = new ArrayList<YAppEntity>();
                                    JSONArray array = new JSONArray(data);
                                    for (int i = 0; i < array.length(); i++) {
                                        YAppEntity app = gson.fromJson(array.getJSONObject(i).toString(), YAppEntity.class);
                                        appList.add(app);
                                    }
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bus.post(AppRecommentListAvailableEvent.create(appList));
                                        }
                                    });
                                    appListLoading = false;
                                }
                            } catch (Exception e) {
                                // On a parse failure the exception is only logged and no event is
                                // posted.
                                DXbbLog.logWarn(TAG, e.toString());
                            }

                        }
                    });
                }
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bus.post(AppRecommentListAvailableEvent.create(appList));
                    }
                });
            }
        }
    }

    /**
     * Drops the in-memory index and reloads it, so the load reads the saved file afresh.
     */
    public synchronized void resetIndex() {
        indexEntity = null;
        loadIndexAsync();
    }

    /**
     * Prefers the saved index file when isDataCached holds. If reading or parsing fails or yields
     * null, it falls back to the bundled asset_yellow_page.js, and it returns null only when both
     * sources fail.
     */
    private YellowPageIndexEntityV2 loadIndex() {
        YellowPageIndexEntityV2 result = null;
        if (isDataCached()) {
            try {
                String data = storage.readString(ENTITY_FILE_NAME);
                result = gson.fromJson(data, YellowPageIndexEntityV2.class);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            String data = FileUtils.readAssetText(context, "asset_yellow_page.js");
            result = gson.fromJson(data, YellowPageIndexEntityV2.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads shop history from the DAO on the executor, then posts LatestBrowseShopListEvent on the
     * main thread.
     */
    public void loadLatestBrowseShops() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List shops = DaoHelper.getInstance().getShopHistory();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bus.post(LatestBrowseShopListEvent.create(shops));
                    }
                });
            }
        });
    }

    /**
     * Records a browsed shop off the main thread; no callback or event follows.
     */
    public void saveBrowseRecord(final String name, final String tel, final String category) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DaoHelper.getInstance().recordShop(name, tel, category);
            }
        });
    }

    /**
     * Stores the flag and posts FavListSizeChangedEvent in one main-thread task, so the preference
     * is already written when subscribers hear of the change.
     */
    public void setHasFavorite(final boolean value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DFPreferenceManager.putBoolean(HAS_FAVORITE_KEY, value);
                bus.post(FavListSizeChangedEvent.create());
            }
        });
    }

    public boolean hasFavorite() {
        return DFPreferenceManager.getBoolean(HAS_FAVORITE_KEY, false);
    }



    /**
	 * 按需请求首页配置和推荐应用列表
	 */
	public void requestUpdate(boolean force) {
        DebugLog.debug("");
        VolleyManager volleyManager = VolleyManager.getInstance(context);
        String deviceId = DTStatsCommon.getDeviceId2(context);
		// Fetches the index when forced, when a day has passed since UPDATE_TIME_KEY, when cached
		// files are missing, or when KEY_UPDATE_YPHOME is set. That flag is cleared at once, so it
		// triggers a single request.
		if (force || isUpdateDue(UPDATE_TIME_KEY, ONE_DAY_MILLIS) || !isDataCached() || DFPreferenceManager.getBoolean("KEY_UPDATE_YPHOME", false)) {
            DFPreferenceManager.putBoolean("KEY_UPDATE_YPHOME", false);
			BaseDuphoneRequest request = new BaseDuphoneRequest(deviceId, ApiConstants.SEARCH_BASE_URL, "/update/indexconfigv2", new IndexResponseListener(), errorListener);
            DebugLog.debug("发送请求");
			request.addParam("ver", DTStatsCommon.getAppVersion(context));
			volleyManager.addRequest(request);
		} 
		// The app list follows its own daily timer and is also fetched when no saved list exists.
		// Both requests can go out in the same call.
		if (force || isUpdateDue(APP_LIST_UPDATE_TIME_KEY, ONE_DAY_MILLIS) || !hasAppListCache()) {
            BaseDuphoneRequest appListRequest = new BaseDuphoneRequest(deviceId, ApiConstants.SEARCH_BASE_URL, "/app/download", appListListener, errorListener);
            volleyManager.addRequest(appListRequest);
        }
	}

    /**
     * A saved list counts only when its string is non-empty.
     */
    private boolean hasAppListCache() {
        String data = Preferences.getAppRecommendList();
        return !TextUtils.isEmpty(data);
    }

    /**
     * On status 0, saves the data array as the recommended list, stamps APP_LIST_UPDATE_TIME_KEY
     * and calls loadAppList to publish it. Other statuses and parse errors leave the saved list
     * and its timestamp untouched.
     */
    private Response.Listener<String> appListListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            handleAppListResponse(response);
        }

        public void handleAppListResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                int status = object.getInt(STATUS_KEY);
                if (status == 0) {
                    JSONArray array = object.getJSONArray(DATA_KEY);
                    Preferences.setAppRecommendList(array.toString());
                    recordUpdateTime(APP_LIST_UPDATE_TIME_KEY);
                    loadAppList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
	
	/**
	 * Runs at most one download into TMP_ZIP_NAME at a time; a call made while downloadTask is set
	 * is ignored.
	 */
	private void downloadZip(final YellowPageIndexEntityV2 entity) throws IOException {
        if (downloadTask == null) {
            String savePath = storage.getFile(TMP_ZIP_NAME, false).getAbsolutePath();
            downloadTask = new DownloadFileThreadTask(entity.zipUrl, savePath);
            downloadTask.setListener(new DownloadFileThreadTask.IDownloadFileListener() {
                @Override
                public void onProgress(long position, long totalSize) {

                }

                @Override
                public void onComplete(String filePath, boolean success) {
                    // The update time is stamped on every completion, whatever the success flag
                    // says, so the next daily check waits a full day either way.
                    recordUpdateTime(UPDATE_TIME_KEY);
                    DebugFileLog.debug(TAG, "Download succeed!");
                    boolean reUpdate = false;
                    File file = null;
                    try {
                        file = new File(filePath);
                        String targetMD5 = MD5Util.md5File(file.getAbsolutePath());
                        // Unzips into DIR_V only when the file's MD5 equals zipMd5. A mismatch
                        // skips unpacking, and the finally block deletes the temp file in both
                        // cases.
                        if (entity.zipMd5.equals(targetMD5)) {
                            FileUtils.unzip(file.getAbsolutePath(), storage.getFile(DIR_V, false).getAbsolutePath());
                            reUpdate = true;
                            DebugFileLog.debug(TAG, "Decompressed succeed!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                    DebugLog.debug("下载完成：" + reUpdate);
                    // Clearing the task lets the next downloadZip call start a new download.
                    downloadTask = null;
                }


            });
            ThreadManager.startTask(downloadTask);
        }
	}
	
	/**
	 * Due when more than delay ms have passed since the stored time; a missing key reads as 0, so
	 * the first check is always due. With the one-day delay and a time stored at t, a check at t +
	 * 86,400,001 returns true and one at t + 86,400,000 returns false.
	 */
	private boolean isUpdateDue(String key, long delay) {
		boolean update;
		long lastUpdate = DFPreferenceManager.getLong(key, 0L);
		if (System.currentTimeMillis() - lastUpdate > delay) {
			update = true;
		} else {
			update = false;
			DebugLog.debug("不需要更新，6小时内更新过");
		}
		return update;
	}

	private void recordUpdateTime(String key) {
		DFPreferenceManager.putLong(key, System.currentTimeMillis());
	}

    private class IndexResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            handleIndexResponse(response);
        }

        /**
         * Runs on a new thread because it reads files, parses JSON and writes storage. loadIndex
         * runs first so that the previous zipVersion is read before the new file replaces the
         * saved one.
         */
        public void handleIndexResponse(final String response) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    YellowPageIndexEntityV2 entity = null;
                    try {
                        YellowPageIndexEntityV2 oldEntity = loadIndex();
                        JSONObject data = new JSONObject(response);
                        int status = data.getInt(STATUS_KEY);
                        // getJSONObject throws when the data object is missing; the catch below
                        // absorbs it, so nothing is saved.
                        JSONObject jsonData = data.getJSONObject(DATA_KEY);
                        if (status == 0) {
                            String dataString = jsonData.toString();
                            if (!TextUtils.isEmpty(dataString)) {
                                entity = gson.fromJson(dataString, YellowPageIndexEntityV2.class);
                                storage.writeString(ENTITY_FILE_NAME, dataString, false);
                                setHasFavorite(entity.collection.hasFav);
                                DebugLog.debug("写数据");
                                // Clearing the in-memory index makes the next loadIndexAsync read
                                // the new file. The sync event is then posted on yellowPageBus
                                // from the main thread.
                                indexEntity = null;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusFactory.yellowPageBus.post(new UISyncEvent.YellowPageUISyncEvent());
                                    }
                                });
                            }
                        }
                        if (entity != null) {
                            // A higher zipVersion than the previous index, or missing cached
                            // files, triggers the download; otherwise only the update time is
                            // stamped. For example, old 3 and new 4 downloads, while old 4 and new
                            // 4 with files present just records the time.
                            if (entity.zipVersion > oldEntity.zipVersion || !isDataCached()) {
                                downloadZip(entity);
                            } else {
                                recordUpdateTime(UPDATE_TIME_KEY);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Holds the query string that requestDianpingRoi adds to the roi URL; an empty value makes
     * that request do nothing.
     */
    public void setDianpingRoi(String data) {
        this.dianpingRoi = data;
    }

    public void requestDianpingRoi() {
        if (!TextUtils.isEmpty(dianpingRoi)) {
            VolleyManager volleyManager = VolleyManager.getInstance(context);
            try {
                // Builds an http URI from SEARCH_HOST, SEARCH_PORT, the roi path and dianpingRoi
                // as the query. A malformed query throws and is logged below.
                String url = URIUtils.createURI("http", ApiConstants.SEARCH_HOST, ApiConstants.SEARCH_PORT, "/roi/dianping", dianpingRoi, null).toString();
                com.android.volley.Request request = new Request(com.android.volley.Request.Method.GET, url, null) {

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        return null;
                    }

                    @Override
                    protected void deliverResponse(Object response) {
                        handleRoiResponse((String)response);
                    }

                    protected void handleRoiResponse(String response) {

                    }
                };
                volleyManager.addRequest(request);

            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.toString());
            }
        }
    }

	
	/**
	 * Shared by every request here and only logs. A failed fetch therefore keeps the cached data
	 * and leaves the update timestamps unchanged, so the next requestUpdate tries again.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			DXbbLog.logWarn(TAG, error.toString());
		}
	};
	
}
