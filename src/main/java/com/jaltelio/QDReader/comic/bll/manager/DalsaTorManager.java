/*
 * Stores and reads the comic reader's local records through one ComicDaoSession: comics, section
 * lists, read progress, directory section info, download records and purchases. Most saves keep
 * one row per logical key: they look up the stored row and reuse its _id, or the record itself,
 * before insertOrReplace. Section info lists and bought section ids are kept as Gson JSON, the
 * former as UTF-8 bytes. Read progress may also be uploaded through the app's progress source. The
 * clear methods delete rows and, when asked, the downloaded picture folders.
 */
package com.jaltelio.QDReader.comic.bll.manager;

import android.app.Activity;

import com.dalsator.entity.ComicDao;
import com.dalsator.entity.ComicDaoSession;
import com.dalsator.entity.ComicHistoryDao;
import com.dalsator.entity.ComicReadProgressDao;
import com.dalsator.entity.ComicSectionDao;
import com.dalsator.entity.DownloadHistoryDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.download.storage.ComicDownloadPaths;
import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicHistory;
import com.jaltelio.QDReader.comic.entity.ComicReadProgress;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionInfo;
import com.jaltelio.QDReader.comic.entity.DalsaTorBuyInfo;
import com.jaltelio.QDReader.comic.entity.DalsaTorBuyInfoDao;
import com.jaltelio.QDReader.comic.entity.DownloadHistory;
import com.jaltelio.QDReader.comic.host.ComicPayInfo;
import com.jaltelio.QDReader.comic.source.ComicProgressSource;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The comic reader's stored data: comics and sections, read progress, section lists shown in the
 * directory, downloads and purchases.
 */
public class DalsaTorManager {

    /**
     * Used both to encode and to decode the section info bytes, so the two sides match.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ComicAppContext app;
    private final ComicDaoSession session;
    private final Gson gson = new Gson();

    public DalsaTorManager(ComicAppContext app, ComicDaoSession session) {
        this.app = app;
        this.session = session;
    }

    /**
     * Hands the section to the host's pay page; its answer comes back to the activity as the
     * result of requestCode, with resultCode and the pay result in its data.
     */
    public static void openPayActivity(Activity activity, String comicId, String comicName, String sectionId, String sectionName,
                                       String title, String coverUrl, int requestCode, int resultCode, int buyType,
                                       int readingType, boolean landscape, ComicPayInfo payInfo) {
        // Static, so the app comes from ComicManager; nothing happens while no app is set.
        ComicAppContext app = ComicManager.getInstance().getAppContext();
        if (app != null) {
            app.getHost().getEntryProvider().openPayPage(activity, requestCode, resultCode, sectionId, payInfo);
        }
    }

    public void saveComic(Comic comic) {
        ComicDao dao = session.getComicDao();
        // Reusing the stored row's _id makes insertOrReplace overwrite that row, so a comic is
        // kept once per comicId.
        Comic old = dao.queryBuilder().where(ComicDao.Properties.ComicId.eq(comic.comicId)).unique();
        if (old != null) {
            comic.set_id(old.get_id());
        }
        dao.insertOrReplace(comic);
    }

    public Comic getComic(String comicId) {
        return session.getComicDao().queryBuilder().where(ComicDao.Properties.ComicId.eq(comicId)).unique();
    }

    public void saveSections(String comicId, List<ComicSection> sections) {
        ComicSectionDao dao = session.getSectionDao();
        // The comic's list is replaced as a whole: old rows go first, so an empty list leaves the
        // comic with no sections.
        dao.queryBuilder().where(ComicSectionDao.Properties.ComicId.eq(comicId)).buildDelete().executeDeleteWithoutDetachingEntities();
        for (ComicSection section : sections) {
            section.comicId = comicId;
            // Clearing _id lets insertInTx give fresh keys, so the same objects can be saved again
            // after an earlier save; the caller's objects are changed in place, comicId included.
            section.set_id(null);
        }
        dao.insertInTx(sections);
    }

    public List<ComicSection> getSections(String comicId) {
        return session.getSectionDao().queryBuilder().where(ComicSectionDao.Properties.ComicId.eq(comicId))
                .orderAsc(ComicSectionDao.Properties.SectionIndex).list();
    }

    /**
     * The section's index in its comic from the stored sections, -1 when it is not stored.
     */
    public int getSectionIndex(Comic comic, String comicId, String sectionId) {
        // A given comic takes precedence over comicId for the lookup.
        ComicSection section = session.getSectionDao().queryBuilder()
                .where(ComicSectionDao.Properties.ComicId.eq(comic != null ? comic.comicId : comicId),
                        ComicSectionDao.Properties.SectionId.eq(sectionId)).unique();
        return section == null ? -1 : section.sectionIndex;
    }

    public ComicReadProgress getReadProgress(String uin, String comicId) {
        // Only the newest record by readTs is returned, or null when the user has none for this
        // comic.
        List<ComicReadProgress> list = session.getReadProgressDao().queryBuilder()
                .where(ComicReadProgressDao.Properties.Uin.eq(uin), ComicReadProgressDao.Properties.ComicId.eq(comicId))
                .orderDesc(ComicReadProgressDao.Properties.ReadTs).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Keeps the user's place in the comic; upload also sends it to the app's progress source, and
     * the record notes whether that went through.
     */
    public void saveReadProgress(String uin, String comicId, String comicName, String sectionId, int sectionIndex,
                                 String sectionName, String picId, int offsetY, long readTs, int picSeq, int type, boolean upload) {
        // Updating the stored record, when there is one, lets insertOrReplace overwrite it instead
        // of adding a second record for this user and comic.
        ComicReadProgress progress = getReadProgress(uin, comicId);
        if (progress == null) {
            progress = new ComicReadProgress();
        }
        progress.uin = uin;
        progress.comicId = comicId;
        progress.comicName = comicName;
        progress.sectionId = sectionId;
        progress.mSectionIndex = sectionIndex;
        progress.sectionName = sectionName;
        progress.picId = picId;
        progress.offsetY = offsetY;
        progress.readTs = readTs;
        progress.picSeq = picSeq;
        progress.type = type;
        // Reset before each save, so it is true only when this save's upload returned without an
        // exception; a failed upload is logged and the progress is still stored locally.
        progress.isSaveServer = false;
        if (upload && app.getComicLoader() != null) {
            ComicProgressSource source = app.getComicLoader().getProgressSource();
            try {
                // The upload runs on the calling thread, before the local write.
                source.uploadProgress(progress);
                progress.isSaveServer = true;
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        session.getReadProgressDao().insertOrReplace(progress);
    }

    public void saveSectionInfos(String comicId, List<ComicSectionInfo> sectionInfos) {
        ComicHistoryDao dao = session.getHistoryDao();
        ComicHistory history = getStoredHistory(comicId);
        if (history == null) {
            history = new ComicHistory();
            // The comic id is the history's key, the one getStoredHistory and the clear methods
            // match on.
            history._key = comicId;
            history.comicId = comicId;
        }
        // Only the bytes are stored; the sectionInfos list is filled again by getComicHistory.
        history.sectionInfo = gson.toJson(sectionInfos).getBytes(UTF8);
        dao.insertOrReplace(history);
    }

    private ComicHistory getStoredHistory(String comicId) {
        return session.getHistoryDao().queryBuilder().where(ComicHistoryDao.Properties.Key.eq(comicId)).unique();
    }

    /**
     * The stored section list of the comic, null when there is none.
     */
    public ComicHistory getComicHistory(String comicId) {
        ComicHistory history = getStoredHistory(comicId);
        // A history saved without section info is returned as stored, its sectionInfos not set
        // here.
        if (history != null && history.sectionInfo != null) {
            history.sectionInfos = gson.fromJson(new String(history.sectionInfo, UTF8),
                    new TypeToken<ArrayList<ComicSectionInfo>>() {
                    }.getType());
        }
        return history;
    }

    public DownloadHistory getDownloadHistory(String comicId, String sectionId, String uin) {
        // At most one record per comic, section and user is expected, as saveDownloadHistory keeps
        // it so.
        List<DownloadHistory> list = session.getDownloadHistoryDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.HistoryComicId.eq(comicId),
                        DownloadHistoryDao.Properties.HistorySectionId.eq(sectionId),
                        DownloadHistoryDao.Properties.Uin.eq(uin)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public void saveDownloadHistory(DownloadHistory history) {
        // Taking the stored record's _id turns the insert into an update of the same comic,
        // section and user.
        DownloadHistory old = getDownloadHistory(history.historyComicId, history.historySectionId, history.uin);
        if (old != null) {
            history.set_id(old.get_id());
        }
        session.getDownloadHistoryDao().insertOrReplace(history);
    }

    private DalsaTorBuyInfo getBuyInfo(String uin, String comicId) {
        List<DalsaTorBuyInfo> list = session.getBuyInfoDao().queryBuilder()
                .where(DalsaTorBuyInfoDao.Properties.Uid.eq(uin), DalsaTorBuyInfoDao.Properties.ComicId.eq(comicId))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Records a purchase: the whole comic when buyAll, else the listed sections.
     */
    public void saveBuyResult(boolean buyAll, String uin, String comicId, List<String> sectionIds) {
        // An existing record is updated so earlier purchases are kept.
        DalsaTorBuyInfo info = getBuyInfo(uin, comicId);
        if (info == null) {
            info = new DalsaTorBuyInfo();
            info.uid = uin;
            info.comicId = comicId;
        }
        // The whole-book flag is only raised here, never cleared; only refreshBuyInfo removes it,
        // with the row.
        if (buyAll) {
            info.buyTheBook = 1;
        }
        // Stored ids stay first and new ones are appended without duplicates: stored [a, b] with
        // sectionIds [b, c] becomes [a, b, c]. With buyAll and null sectionIds the stored ids are
        // written back unchanged.
        List<String> ids = getBoughtSectionIds(info);
        if (sectionIds != null) {
            for (String id : sectionIds) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        info.buyJson = gson.toJson(ids);
        session.getBuyInfoDao().insertOrReplace(info);
    }

    private List<String> getBoughtSectionIds(DalsaTorBuyInfo info) {
        if (info == null || info.buyJson == null) {
            return new ArrayList<>();
        }
        // Gson can yield null for the stored text; an empty list is given instead, since
        // saveBuyResult adds to the result.
        List<String> ids = gson.fromJson(info.buyJson, new TypeToken<ArrayList<String>>() {
        }.getType());
        return ids == null ? new ArrayList<String>() : ids;
    }

    public List<String> getBoughtSectionIds(String uin, String comicId) {
        return getBoughtSectionIds(getBuyInfo(uin, comicId));
    }

    /**
     * Only the whole-book flag counts; sections bought one by one do not make this true.
     */
    public boolean isComicBought(String uin, String comicId) {
        DalsaTorBuyInfo info = getBuyInfo(uin, comicId);
        return info != null && info.buyTheBook == 1;
    }

    /**
     * Forgets the stored purchases, so the next load asks the source again.
     */
    public void refreshBuyInfo(String comicId, String uin) {
        // Only this user's row for the comic goes; other users keep theirs.
        session.getBuyInfoDao().queryBuilder()
                .where(DalsaTorBuyInfoDao.Properties.Uid.eq(uin), DalsaTorBuyInfoDao.Properties.ComicId.eq(comicId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes the comic's stored data; withFiles also its downloaded pictures.
     */
    public void clearComicData(String comicId, boolean withFiles) {
        // Read progress and purchases are not touched, so they outlive the cleared comic.
        session.getComicDao().queryBuilder().where(ComicDao.Properties.ComicId.eq(comicId)).buildDelete().executeDeleteWithoutDetachingEntities();
        session.getSectionDao().queryBuilder().where(ComicSectionDao.Properties.ComicId.eq(comicId)).buildDelete().executeDeleteWithoutDetachingEntities();
        session.getHistoryDao().queryBuilder().where(ComicHistoryDao.Properties.Key.eq(comicId)).buildDelete().executeDeleteWithoutDetachingEntities();
        session.getDownloadHistoryDao().queryBuilder().where(DownloadHistoryDao.Properties.HistoryComicId.eq(comicId)).buildDelete().executeDeleteWithoutDetachingEntities();
        if (withFiles) {
            // The comic's pictures live in a folder named by its id under the download directory.
            deleteFiles(new File(ComicDownloadPaths.getDownloadDir(), comicId));
        }
    }

    /**
     * Removes the user's download records, the stored section lists and every downloaded picture.
     */
    public void clearUserCache(String uin) {
        session.getDownloadHistoryDao().queryBuilder().where(DownloadHistoryDao.Properties.Uin.eq(uin)).buildDelete().executeDeleteWithoutDetachingEntities();
        // deleteAll clears the section lists of every comic, not only this user's; read progress
        // and purchases stay.
        session.getHistoryDao().deleteAll();
        deleteFiles(new File(ComicDownloadPaths.getDownloadDir()));
    }

    private static void deleteFiles(File file) {
        // listFiles gives null for a plain or missing file, ending the recursion there; children
        // are deleted first because a folder must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
