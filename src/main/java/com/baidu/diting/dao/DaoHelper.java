/*
 * Wraps one greenDAO session over the app database and offers simple operations on dial history,
 * search history, shop visit history, cached cloud number marks and feedback messages. The first
 * getInstance call opens the database file, which creates or upgrades it through DeployOpenHelper,
 * and later calls reuse that session. The dial and search history methods share one pattern: look
 * up an existing row by its key field, bump its counter and time, then write it back with
 * insertOrReplace.
 */
package com.baidu.diting.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.diting.feedback.FeedbackMessageReplyInfo;
import com.daldato.dxbb.DuphoneApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DaoHelper {

    private static final String DB_NAME = "greaddao.db";

    private static final String TAG = DaoHelper.class.getSimpleName();

    private DaoMaster daoMaster;
    
    private DaoSession daoSession;
    
    private Context context;

    /**
     * Upper bound on stored shop history rows; recordShop deletes the oldest rows beyond it.
     */
    private static final int MAX_SHOP_HISTORY_COUNT = 12;

    /**
     * Upgrades in place instead of dropping data: each step creates, with IF NOT EXISTS, only the
     * tables added after an older version. A version 8 database gains both the cloud mark and
     * feedback tables, and a version 9 database gains only the feedback table.
     */
    public static class DeployOpenHelper extends DaoMaster.OpenHelper {

        public DeployOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
                    + " by dropping all tables");

            if (oldVersion < 9) {
                CloudNumberMarkEntityDao.createTable(db, true);
            }

            if (oldVersion < 10) {
                FeedbackInfoDao.createTable(db, true);
            }
        }
    }

    private static DaoHelper instance;

    private DaoHelper() {
    }

    /**
     * Synchronized so only one instance opens the database. getWritableDatabase runs onCreate or
     * onUpgrade when needed, so that work happens inside the first call.
     */
    public static synchronized DaoHelper getInstance() {
        if (instance == null) {
            instance = new DaoHelper();

            if (instance.context == null) {
                instance.context = DuphoneApplication.getInstance();
            }

            DeployOpenHelper helper = new DeployOpenHelper(instance.context, DB_NAME, null);
            
            SQLiteDatabase db = helper.getWritableDatabase();
            instance.daoMaster = new DaoMaster(db);
            instance.daoSession = instance.daoMaster.newSession();
        }
        return instance;
    }
    
    /**
     * 返回拨号历史记录，按照拨号时间排序
     * @return 拨号历史记录
     */
    public List<NumberDialHistoryEntity> getDialHistory() {
        NumberDialHistoryEntityDao dao = daoSession.getNumberDialHistoryEntityDao();
        QueryBuilder<NumberDialHistoryEntity> qb = dao.queryBuilder();
        qb.orderDesc(NumberDialHistoryEntityDao.Properties.updateTime);
        return qb.list();
    }
    
    /**
     * 记录一次拨号，参数均不能为空
     * @param number 被记录拨号次数的号码
     */
    public long recordDial(String number, String caller, String url) {
        // All three arguments must be non-empty, or an IllegalArgumentException is thrown. An
        // existing row for the number gains one count and a new time but keeps its original caller
        // and url, while a new row starts at count 1. Returns the row id from insertOrReplace.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(caller) || TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("参数不能为空");
        }
        NumberDialHistoryEntityDao dao = daoSession.getNumberDialHistoryEntityDao();
        QueryBuilder<NumberDialHistoryEntity> qb = dao.queryBuilder();
        qb.where(NumberDialHistoryEntityDao.Properties.number.eq(number));
        NumberDialHistoryEntity entity = qb.unique();
        if (entity != null) {
            entity.setCounts(entity.getCounts() + 1L);
            entity.setUpdateTime(new Date());
        } else {
            entity = new NumberDialHistoryEntity(number, caller, url, 1L, new Date());
        }
        return dao.insertOrReplace(entity);
    }
    
    /**
     * 清空拨号历史记录
     */
    public void clearDialHistory(){
        daoSession.getNumberDialHistoryEntityDao().deleteAll();
    }
    
    /**
     * 返回搜索历史记录，按照记录时间排序
     * @return 搜索历史记录
     */
    public List<NumberSearchHistoryEntity> getSearchHistory() {
        return getSearchHistory(-1);
    }
    
    /**
     * A count of zero or less returns every row, newest first; otherwise at most count rows are
     * returned. Example: count 5 with 3 stored rows returns a sublist of all 3, which is a view
     * over the fetched list.
     */
    public List<NumberSearchHistoryEntity> getSearchHistory(int count) {
        NumberSearchHistoryEntityDao dao = daoSession.getNumberSearchHistoryEntityDao();
        QueryBuilder<NumberSearchHistoryEntity> qb = dao.queryBuilder();
        qb.orderDesc(NumberSearchHistoryEntityDao.Properties.updateTime);
        List<NumberSearchHistoryEntity> container = qb.list();
        if (count > 0 && container != null && container.size() > 0) {
            return container.subList(0, count > container.size() ? container.size() : count);
        }
        return container;
    }
    
    /**
     * 
     * @param keyWord 被记录查询次数的关键字
     */
    public long recordSearch(String keyWord) {
        // Uses the same counting scheme as recordDial, keyed by the keyword, but with no check for
        // empty input.
        NumberSearchHistoryEntityDao dao = daoSession.getNumberSearchHistoryEntityDao();
        QueryBuilder<NumberSearchHistoryEntity> qb = dao.queryBuilder();
        qb.where(NumberSearchHistoryEntityDao.Properties.keyWord.eq(keyWord));
        NumberSearchHistoryEntity entity = qb.unique();
        if (entity != null) {
            entity.setCounts(entity.getCounts() + 1L);
            entity.setUpdateTime(new Date());
        } else {
            entity = new NumberSearchHistoryEntity(keyWord, 1L, new Date());
        }
        return dao.insertOrReplace(entity);
    }
    
    /**
     * 清空搜索历史记录
     */
    public void clearSearchHistory(){
        daoSession.getNumberSearchHistoryEntityDao().deleteAll();
    }

    /**
     * 添加商家至商家访问历史
     * @param shopName 名称
     * @param shopNumber 号码
     * @param shopImageUrl 图标连接
     */
    public void recordShop(String shopName, String shopNumber, String shopImageUrl) {

        ShopHistory shopHistory = new ShopHistory();
        shopHistory.setName(shopName);
        shopHistory.setUrl(shopImageUrl);
        shopHistory.setNumber(shopNumber);
        shopHistory.setUpdateTime(new Date());

        ShopHistoryDao dao = daoSession.getShopHistoryDao();

        // Inserts first and trims after, so the table can briefly hold one row over the limit.
        dao.insertOrReplace(shopHistory);

        // 如果超过最大记录条数，则删除最旧的记录
        QueryBuilder<ShopHistory> countQuery = dao.queryBuilder();
        countQuery.orderAsc(ShopHistoryDao.Properties.updateTime);
        countQuery.limit(1);
        while (dao.queryBuilder().count() > MAX_SHOP_HISTORY_COUNT) {
            dao.delete(countQuery.unique());
        }
    }

    /**
     * 获取商家访问历史
     *
     * @return 商家访问历史集合，按照访问时间排列
     */
    public List<ShopHistory> getShopHistory() {

        ShopHistoryDao dao = daoSession.getShopHistoryDao();
        QueryBuilder<ShopHistory> qb = dao.queryBuilder();
        qb.orderDesc(ShopHistoryDao.Properties.updateTime);

        List<ShopHistory> result = qb.list();

        return result;
    }
    
    /**
     * 获取缓存的云端号码标记
     * @return 云端号码标记
     */
    public CloudNumberMarkEntity getCloudMark(String number) {
        // The number is the primary key, so unique finds at most one row and returns null when
        // none is stored. Freshness is left to the caller.
        CloudNumberMarkEntityDao dao = daoSession.getCloudNumberMarkEntityDao();
        QueryBuilder<CloudNumberMarkEntity> qb = dao.queryBuilder();
        qb.where(CloudNumberMarkEntityDao.Properties.number.eq(number));
        return (CloudNumberMarkEntity) qb.unique();
    }
    
    /**
     * 保存一条云端号码标记
     * @param entity 实体
     */
    public void saveCloudMark(CloudNumberMarkEntity entity) {
        // insertOrReplace overwrites any earlier mark with the same number, which is how a new
        // cloud result replaces the old one.
        daoSession.getCloudNumberMarkEntityDao().insertOrReplace(entity);
    }
    
    /**
     * 删除云端号码标记
     * @param number
     */
    public void deleteCloudMark(String number) {
        daoSession.getCloudNumberMarkEntityDao().deleteByKey(number);
    }
    
    /**
     * 保存一条反馈消息
     * 
     * @param reply
     */
    public void saveFeedback(FeedbackMessageReplyInfo reply) {
        if (reply != null) {
            // createTime is the first constructor argument and the key deleteFeedback uses, so
            // saving a reply with an existing createTime replaces that stored message.
            FeedbackInfo info = new FeedbackInfo(reply.createTime, reply.content, reply.type, reply.isFailed);
            daoSession.getFeedbackInfoDao().insertOrReplace(info);
        }
    }
    
    /**
     * 保存反馈消息列表
     * 
     * @param list
     */
    public void saveFeedbackList(List<FeedbackMessageReplyInfo> list) {
        
        if (list != null) {
            List<FeedbackInfo> infos = new ArrayList<FeedbackInfo>();
            for (FeedbackMessageReplyInfo info : list) {
                if (info != null) {
                    infos.add(new FeedbackInfo(info.createTime, info.content, info.type, info.isFailed));
                }
            }
            // Null entries are skipped and the rest are written in one transaction.
            daoSession.getFeedbackInfoDao().insertOrReplaceInTx(infos);
        }
    }
    
    /**
     * 删除一条反馈
     * 
     * @param info
     */
    public void deleteFeedback(FeedbackMessageReplyInfo info) {
        if (info != null) {
            daoSession.getFeedbackInfoDao().deleteByKey(info.createTime);
        }
    }
    
    public List<FeedbackMessageReplyInfo> getFeedbackList() {
        FeedbackInfoDao infoDao = daoSession.getFeedbackInfoDao();
        List<FeedbackMessageReplyInfo> container = new ArrayList<FeedbackMessageReplyInfo>();
        
        // Rows come back with no explicit ordering. Each row is copied into a new reply object,
        // and an empty table gives an empty list, never null.
        List<FeedbackInfo> infos = infoDao.queryBuilder().list();
        
        if (infos != null) {
            for (FeedbackInfo info : infos) {
                FeedbackMessageReplyInfo temp = new FeedbackMessageReplyInfo();
                temp.isFailed = info.getIsFailed();
                temp.type = info.getType();
                temp.content = info.getContent();
                temp.createTime = info.getCreateTime();
                container.add(temp);
            }
        }
        
        return container;
    }
}
