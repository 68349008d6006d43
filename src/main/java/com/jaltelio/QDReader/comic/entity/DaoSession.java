/*
 * Builds one greenDAO session over a database for seven entity DAOs. For each one it clones the
 * shared config from the given map, gives the clone an identity scope of the requested type,
 * builds the DAO with that config and this session, and registers it under its entity class.
 * Because each config is a per-session copy, clear() empties only this session's entity caches.
 * The getters return the DAOs built once in the constructor, so callers share those instances for
 * the session's lifetime.
 */
package com.jaltelio.QDReader.comic.entity;

import com.dalsator.entity.ComicDao;
import com.dalsator.entity.ComicHistoryDao;
import com.dalsator.entity.ComicReadProgressDao;
import com.dalsator.entity.ComicSectionDao;
import com.dalsator.entity.DalsaTorUpdateReadProgressFailDao;
import com.dalsator.entity.DownloadHistoryDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies. Each one holds the identity scope that caches loaded entities for
     * its DAO.
     */
    private final DaoConfig comicSectionDaoConfig;
    private final DaoConfig comicHistoryDaoConfig;
    private final DaoConfig downloadHistoryDaoConfig;
    private final DaoConfig dalsaTorUpdateReadProgressFailDaoConfig;
    private final DaoConfig dalsaTorBuyInfoDaoConfig;
    private final DaoConfig comicDaoConfig;
    private final DaoConfig comicReadProgressDaoConfig;

    private final ComicSectionDao comicSectionDao;
    private final ComicHistoryDao comicHistoryDao;
    private final DownloadHistoryDao downloadHistoryDao;
    private final DalsaTorUpdateReadProgressFailDao dalsaTorUpdateReadProgressFailDao;
    private final DalsaTorBuyInfoDao dalsaTorBuyInfoDao;
    private final ComicDao comicDao;
    private final ComicReadProgressDao comicReadProgressDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope from changing the config stored in the shared map,
        // which other sessions may also clone. The map must hold an entry for each DAO class;
        // otherwise get returns null and clone throws a NullPointerException.
        comicSectionDaoConfig = daoConfigMap.get(ComicSectionDao.class).clone();
        // The scope type passed in decides how loaded entities are cached for this DAO in this
        // session.
        comicSectionDaoConfig.initIdentityScope(type);

        comicHistoryDaoConfig = daoConfigMap.get(ComicHistoryDao.class).clone();
        comicHistoryDaoConfig.initIdentityScope(type);

        downloadHistoryDaoConfig = daoConfigMap.get(DownloadHistoryDao.class).clone();
        downloadHistoryDaoConfig.initIdentityScope(type);

        dalsaTorUpdateReadProgressFailDaoConfig = daoConfigMap.get(DalsaTorUpdateReadProgressFailDao.class).clone();
        dalsaTorUpdateReadProgressFailDaoConfig.initIdentityScope(type);

        dalsaTorBuyInfoDaoConfig = daoConfigMap.get(DalsaTorBuyInfoDao.class).clone();
        dalsaTorBuyInfoDaoConfig.initIdentityScope(type);

        comicDaoConfig = daoConfigMap.get(ComicDao.class).clone();
        comicDaoConfig.initIdentityScope(type);

        comicReadProgressDaoConfig = daoConfigMap.get(ComicReadProgressDao.class).clone();
        comicReadProgressDaoConfig.initIdentityScope(type);

        // Each DAO is built from its own scoped config plus this session, so all seven share the
        // session's database.
        comicSectionDao = new ComicSectionDao(comicSectionDaoConfig, this);
        comicHistoryDao = new ComicHistoryDao(comicHistoryDaoConfig, this);
        downloadHistoryDao = new DownloadHistoryDao(downloadHistoryDaoConfig, this);
        dalsaTorUpdateReadProgressFailDao = new DalsaTorUpdateReadProgressFailDao(dalsaTorUpdateReadProgressFailDaoConfig, this);
        dalsaTorBuyInfoDao = new DalsaTorBuyInfoDao(dalsaTorBuyInfoDaoConfig, this);
        comicDao = new ComicDao(comicDaoConfig, this);
        comicReadProgressDao = new ComicReadProgressDao(comicReadProgressDaoConfig, this);

        // Registration is keyed by entity class, which lets the base session's entity-typed
        // operations find the matching DAO.
        registerDao(ComicSection.class, comicSectionDao);
        registerDao(ComicHistory.class, comicHistoryDao);
        registerDao(DownloadHistory.class, downloadHistoryDao);
        registerDao(DalsaTorUpdateReadProgressFail.class, dalsaTorUpdateReadProgressFailDao);
        registerDao(DalsaTorBuyInfo.class, dalsaTorBuyInfoDao);
        registerDao(Comic.class, comicDao);
        registerDao(ComicReadProgress.class, comicReadProgressDao);
    }

    /**
     * Empties the cached entities in all seven identity scopes without touching database rows, so
     * later loads through these DAOs read from the database again.
     */
    public void clear() {
        comicSectionDaoConfig.clearIdentityScope();
        comicHistoryDaoConfig.clearIdentityScope();
        downloadHistoryDaoConfig.clearIdentityScope();
        dalsaTorUpdateReadProgressFailDaoConfig.clearIdentityScope();
        dalsaTorBuyInfoDaoConfig.clearIdentityScope();
        comicDaoConfig.clearIdentityScope();
        comicReadProgressDaoConfig.clearIdentityScope();
    }

    public ComicSectionDao getComicSectionDao() {
        return comicSectionDao;
    }

    public ComicHistoryDao getComicHistoryDao() {
        return comicHistoryDao;
    }

    public DownloadHistoryDao getDownloadHistoryDao() {
        return downloadHistoryDao;
    }

    public DalsaTorUpdateReadProgressFailDao getDalsaTorUpdateReadProgressFailDao() {
        return dalsaTorUpdateReadProgressFailDao;
    }

    public DalsaTorBuyInfoDao getDalsaTorBuyInfoDao() {
        return dalsaTorBuyInfoDao;
    }

    public ComicDao getComicDao() {
        return comicDao;
    }

    public ComicReadProgressDao getComicReadProgressDao() {
        return comicReadProgressDao;
    }

}
