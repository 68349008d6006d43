/*
 * Holds one instance of each of the seven comic DAOs for a single greenDAO session over the given
 * database. For each DAO, the constructor copies the master's DaoConfig, gives the copy the
 * requested identity scope, builds the DAO on it, and registers the DAO under its entity class.
 * The fields are final, so every getter returns the same DAO for the life of the session.
 */
package com.dalsator.entity;

import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicHistory;
import com.jaltelio.QDReader.comic.entity.ComicReadProgress;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.DownloadHistory;
import com.jaltelio.QDReader.comic.entity.DalsaTorBuyInfo;
import com.jaltelio.QDReader.comic.entity.DalsaTorBuyInfoDao;
import com.jaltelio.QDReader.comic.entity.DalsaTorUpdateReadProgressFail;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class ComicDaoSession extends AbstractDaoSession {

    private final DaoConfig sectionConfig;
    private final DaoConfig historyConfig;
    private final DaoConfig downloadHistoryConfig;
    private final DaoConfig updateReadProgressFailConfig;
    private final DaoConfig buyInfoConfig;
    private final DaoConfig comicConfig;
    private final DaoConfig readProgressConfig;
    private final ComicSectionDao sectionDao;
    private final ComicHistoryDao historyDao;
    private final DownloadHistoryDao downloadHistoryDao;
    private final DalsaTorUpdateReadProgressFailDao updateReadProgressFailDao;
    private final DalsaTorBuyInfoDao buyInfoDao;
    private final ComicDao comicDao;
    private final ComicReadProgressDao readProgressDao;

    /**
     * daoConfigMap must contain all seven DAO classes, as ComicDaoMaster's constructor provides; a
     * missing entry makes get return null and the clone call throw NullPointerException.
     */
    public ComicDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the identity cache local to this session.
        // Initialising the shared config instead would make all sessions from one master share a
        // single entity cache.
        sectionConfig = daoConfigMap.get(ComicSectionDao.class).clone();
        sectionConfig.initIdentityScope(type);

        historyConfig = daoConfigMap.get(ComicHistoryDao.class).clone();
        historyConfig.initIdentityScope(type);

        downloadHistoryConfig = daoConfigMap.get(DownloadHistoryDao.class).clone();
        downloadHistoryConfig.initIdentityScope(type);

        updateReadProgressFailConfig = daoConfigMap.get(DalsaTorUpdateReadProgressFailDao.class).clone();
        updateReadProgressFailConfig.initIdentityScope(type);

        buyInfoConfig = daoConfigMap.get(DalsaTorBuyInfoDao.class).clone();
        buyInfoConfig.initIdentityScope(type);

        comicConfig = daoConfigMap.get(ComicDao.class).clone();
        comicConfig.initIdentityScope(type);

        readProgressConfig = daoConfigMap.get(ComicReadProgressDao.class).clone();
        readProgressConfig.initIdentityScope(type);

        // Each DAO is built after its config has a scope, since the DAO takes its identity scope
        // from the config it is given.
        sectionDao = new ComicSectionDao(sectionConfig, this);
        historyDao = new ComicHistoryDao(historyConfig, this);
        downloadHistoryDao = new DownloadHistoryDao(downloadHistoryConfig, this);
        updateReadProgressFailDao = new DalsaTorUpdateReadProgressFailDao(updateReadProgressFailConfig, this);
        buyInfoDao = new DalsaTorBuyInfoDao(buyInfoConfig, this);
        comicDao = new ComicDao(comicConfig, this);
        readProgressDao = new ComicReadProgressDao(readProgressConfig, this);

        // Maps each entity class to its DAO, so AbstractDaoSession's generic calls such as insert
        // or load reach the right table. An entity type left out here cannot use those calls.
        registerDao(ComicSection.class, sectionDao);
        registerDao(ComicHistory.class, historyDao);
        registerDao(DownloadHistory.class, downloadHistoryDao);
        registerDao(DalsaTorUpdateReadProgressFail.class, updateReadProgressFailDao);
        registerDao(DalsaTorBuyInfo.class, buyInfoDao);
        registerDao(Comic.class, comicDao);
        registerDao(ComicReadProgress.class, readProgressDao);
    }

    /**
     * Entities loaded through this DAO share this session's identity scope.
     */
    public ComicSectionDao getSectionDao() {
        return sectionDao;
    }

    public ComicHistoryDao getHistoryDao() {
        return historyDao;
    }

    public DownloadHistoryDao getDownloadHistoryDao() {
        return downloadHistoryDao;
    }

    public DalsaTorUpdateReadProgressFailDao getUpdateReadProgressFailDao() {
        return updateReadProgressFailDao;
    }

    public DalsaTorBuyInfoDao getBuyInfoDao() {
        return buyInfoDao;
    }

    public ComicDao getComicDao() {
        return comicDao;
    }

    public ComicReadProgressDao getReadProgressDao() {
        return readProgressDao;
    }

}
