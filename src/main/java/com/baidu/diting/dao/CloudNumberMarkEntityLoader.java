/*
 * Resolves a phone number to its cloud mark in three tiers. It checks an in-memory LRU of 500
 * entries first, then the local database if the stored row is still fresh, then a network query
 * whose result is saved to both. Freshness depends on the mark type and the cache policy, counted
 * from updateTime, which toEntity sets to the fetch time. refreshFromCloud is a separate batch
 * path that writes only to the database. The class is a lazily built singleton holding the
 * DaoHelper singleton.
 */
package com.baidu.diting.dao;

import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.baidu.android.common.utils.NetUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.net.callback.ConnectionResponse;
import com.baidu.diting.net.proxy.ConnectionProxy;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.api.DXNetNumberQueryAdapter;
import com.daldato.dxbb.api.NModelCloudPhoneLabel;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudNumberMarkEntityLoader {

    private static final String HOST = "http://api.phonebook.example";

    private static final long THIRTY_DAYS_MILLIS = DateUtils.DAY_IN_MILLIS * 30;

    /**
     * POI marks stay fresh for 90 days and report marks for 30 days, counted from updateTime.
     */
    private static CachePolicy DEFAULT_POLICY = new CachePolicy(
        THIRTY_DAYS_MILLIS * 3, THIRTY_DAYS_MILLIS);

    private static CloudNumberMarkEntityLoader instance;

    private CachePolicy cachePolicy = DEFAULT_POLICY;

    private LruCache<String, CloudNumberMarkEntity> cache = new LruCache<String, CloudNumberMarkEntity>(
        500);

    private DaoHelper daoHelper;

    private CloudNumberMarkEntityLoader() {
        daoHelper = DaoHelper.getInstance();
    }

    public static synchronized CloudNumberMarkEntityLoader getInstance() {
        if (instance == null) {
            instance = new CloudNumberMarkEntityLoader();
        }
        return instance;
    }

    /**
     * Returns an LRU hit as it is, with no freshness check. Only a database row is checked, and a
     * stale or absent row gives null. Example with the default policy: a report row updated 40
     * days ago is older than 30 days, so null is returned. A POI row of the same age is cached and
     * returned.
     */
    public CloudNumberMarkEntity getCachedEntity(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        // 尝试从缓存中获取
        CloudNumberMarkEntity entity = cache.get(number);

        if (entity == null) {

            // 尝试从数据库中获取
            entity = daoHelper.getCloudMark(number);

            if (isFresh(entity)) {

                DebugLog.debug("从数据库中取");
                cache.put(number, entity);
            } else {
                entity = null;
            }
        }
        return entity;
    }

    /**
     * Falls back to the network only when neither cache tier has a usable entry, and the network
     * result may still be null.
     */
    public CloudNumberMarkEntity queryEntity(String number) {

        CloudNumberMarkEntity entity = getCachedEntity(number);
        if (entity == null) {
            // 尝试从云端获取
            return fetchFromCloud(number);
        }

        return entity;
    }

    private CloudNumberMarkEntity fetchFromCloud(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        // 如果无网络，不需要尝试查询
        if (!NetUtils.isNetworkAvailable(DuphoneApplication.getInstance())) {
            return null;
        }

        // 尝试从云端获取
        List<String> numbers = new ArrayList<String>(1);
        numbers.add(number);

        ConnectionResponse response = ConnectionProxy.request(DuphoneApplication.getInstance(),
            0, null, new DXNetNumberQueryAdapter(
                HOST + "/dianhua_api/4.0/report/query", numbers));

        if (HttpURLConnection.HTTP_OK == response.getStatusCode()) {

            Object data = response.getResult();
            // A 200 response whose result is not a list caches an empty entity under the number.
            // getCachedEntity then returns that empty entity, so queryEntity stops querying the
            // network for this number until the LRU evicts it. An empty list instead returns null
            // and caches nothing.
            if (!(data instanceof List)) {
                DebugLog.debug("加入一个空缓存:" + number);
                cache.put(number, new CloudNumberMarkEntity());
                return null;
            }
            @SuppressWarnings("unchecked") List<NModelCloudPhoneLabel> result = (List<NModelCloudPhoneLabel>) data;
            if (result == null || result.size() == 0) {
                return null;
            }

            // 只取第一条数据
            NModelCloudPhoneLabel label = result.get(0);
            // A label that is neither POI nor report converts to null and is neither saved nor
            // cached.
            CloudNumberMarkEntity entity = toEntity(label);

            if (entity != null) {
                DaoHelper.getInstance().saveCloudMark(entity);

                if (entity != null) {
                    DebugLog.debug("加入一个云查询结果的缓存:" + number);
                    cache.put(number, entity);
                }
            }
            return entity;
        }
        return null;
    }

    /**
     * Sends all the numbers in one request, but only the first label of the reply is converted and
     * saved to the database. The LRU cache is not updated, and non-200, non-list or empty replies
     * are ignored.
     */
    public void refreshFromCloud(List<String> numbers) {

        if (numbers == null || numbers.size() == 0) {
            return;
        }
        // 尝试从云端获取
        ConnectionResponse response = ConnectionProxy.request(DuphoneApplication.getInstance(),
            0, null, new DXNetNumberQueryAdapter(
                HOST + "/dianhua_api/4.0/report/query", numbers));

        if (HttpURLConnection.HTTP_OK == response.getStatusCode()) {
            Object data = response.getResult();
            if (!(data instanceof List)) {
                return;
            }
            @SuppressWarnings("unchecked") List<NModelCloudPhoneLabel> result = (List<NModelCloudPhoneLabel>) data;
            if (result == null || result.size() == 0) {
                return;
            }
            // 只取第一条数据
            NModelCloudPhoneLabel label = result.get(0);
            CloudNumberMarkEntity entity = toEntity(label);
            if (entity != null) {
                DaoHelper.getInstance().saveCloudMark(entity);
            }
        }
    }

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_POI = 1;
    public static final int TYPE_REPORT = 2;

    /**
     * Takes its type from classifyLabel. For reports, only the first entry's name and count are
     * kept. Example: a label with a POI and three reports becomes type 1 with the POI's name,
     * address and logo url.
     */
    private static CloudNumberMarkEntity toEntity(NModelCloudPhoneLabel label) {

        CloudNumberMarkEntity entity = new CloudNumberMarkEntity();
        int type = classifyLabel(label);

        entity.setNumber(label._phoneNumber);

        // 更新时间设置
        entity.setUpdateTime(new Date());

        if (type == TYPE_POI) {
            entity.setType(TYPE_POI);
            entity.setAddress(label.poi.address);
            entity.setIcon(label.poi.logourl);
            entity.setMarkName(label.poi.name);
        } else if (type == TYPE_REPORT) {
            entity.setType(TYPE_REPORT);
            NModelCloudPhoneLabel.ReportModel report = label.reports.get(0);
            entity.setMarkName(report.name);
            entity.setCount(report.count);
        } else {
            // 均不是
            return null;
        }

        return entity;
    }

    private boolean isFresh(CloudNumberMarkEntity entity) {
        boolean fresh = false;
        if (entity != null) {
            if (entity.getType() == TYPE_POI
                && System.currentTimeMillis() - entity.getUpdateTime().getTime() < cachePolicy.poiMaxAge) {

                fresh = true;
            } else if (entity.getType() == TYPE_REPORT && System.currentTimeMillis()
                - entity.getUpdateTime().getTime() < cachePolicy.reportMaxAge) {

                fresh = true;
            }
        }
        return fresh;
    }

    /**
     * Checks poi before reports, so POI wins when both are present. A null or empty report list
     * with no POI counts as unknown.
     */
    private static int classifyLabel(NModelCloudPhoneLabel label) {

        if (label.poi != null) {
            return TYPE_POI;
        }

        if (label.reports != null && label.reports.size() != 0) {
            return TYPE_REPORT;
        }

        return TYPE_UNKNOWN;
    }

    public static class CachePolicy {
        public long poiMaxAge;
        public long reportMaxAge;

        public CachePolicy(long poiMaxAge, long reportMaxAge) {
            this.poiMaxAge = poiMaxAge;
            this.reportMaxAge = reportMaxAge;
        }
    }
}
