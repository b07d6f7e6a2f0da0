/*
 * Binds five DAOs to one SQLiteDatabase and registers each under its entity class, so the base
 * session's generic entity calls are routed to the right DAO, while the getters hand out the typed
 * DAOs. The config map is shared input and must hold an entry for every DAO class built here.
 */
package com.baidu.diting.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * One session over the database of DaoMaster: it holds one DAO per table, each with its own copy
 * of the table's DaoConfig and an identity scope of the given type.
 */
public class DaoSession extends AbstractDaoSession {

    private final NumberSearchHistoryEntityDao numberSearchHistoryEntityDao;
    private final NumberDialHistoryEntityDao numberDialHistoryEntityDao;
    private final ShopHistoryDao shopHistoryDao;
    private final CloudNumberMarkEntityDao cloudNumberMarkEntityDao;
    private final FeedbackInfoDao feedbackInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base session keeps the database that all five DAOs share.
        super(db);

        numberSearchHistoryEntityDao = new NumberSearchHistoryEntityDao(
                config(daoConfigMap, NumberSearchHistoryEntityDao.class, type), this);
        numberDialHistoryEntityDao = new NumberDialHistoryEntityDao(
                config(daoConfigMap, NumberDialHistoryEntityDao.class, type), this);
        shopHistoryDao = new ShopHistoryDao(config(daoConfigMap, ShopHistoryDao.class, type), this);
        cloudNumberMarkEntityDao = new CloudNumberMarkEntityDao(
                config(daoConfigMap, CloudNumberMarkEntityDao.class, type), this);
        feedbackInfoDao = new FeedbackInfoDao(config(daoConfigMap, FeedbackInfoDao.class, type), this);

        registerDao(NumberSearchHistoryEntity.class, numberSearchHistoryEntityDao);
        registerDao(NumberDialHistoryEntity.class, numberDialHistoryEntityDao);
        registerDao(ShopHistory.class, shopHistoryDao);
        registerDao(CloudNumberMarkEntity.class, cloudNumberMarkEntityDao);
        registerDao(FeedbackInfo.class, feedbackInfoDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // A missing map entry fails here with NullPointerException. Cloning keeps the identity
        // scope set up next from being shared with other sessions built from the same map.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public NumberSearchHistoryEntityDao getNumberSearchHistoryEntityDao() {
        return numberSearchHistoryEntityDao;
    }

    public NumberDialHistoryEntityDao getNumberDialHistoryEntityDao() {
        return numberDialHistoryEntityDao;
    }

    public ShopHistoryDao getShopHistoryDao() {
        return shopHistoryDao;
    }

    public CloudNumberMarkEntityDao getCloudNumberMarkEntityDao() {
        return cloudNumberMarkEntityDao;
    }

    public FeedbackInfoDao getFeedbackInfoDao() {
        return feedbackInfoDao;
    }
}
