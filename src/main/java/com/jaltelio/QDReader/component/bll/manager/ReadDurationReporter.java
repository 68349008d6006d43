/*
 * Measures how long a reader spends on a book, then stores and uploads that time. Page, heartbeat
 * and pause events all pass through onReadEvent, which adds the time since pageStartTime to
 * totalReadTime with each page capped at three minutes. It then calls uploadReadDuration, which
 * saves the span through ReadDurationDao and, for a logged-in user, may call
 * uploadCachedDurations. That method sends every cached record in one encoded POST and clears the
 * cache on success. Events are ignored between onPause and onResume, and uploads stop after
 * onDestroy; the static mergeLegacyReadDuration separately copies an older per-user statistics
 * database into the new store.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.cache.ReadDurationDao;
import com.jaltelio.QDReader.component.entity.readduration.ReadDurationItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.component.util.DateUtils;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.db.ReadDurationDatabase;
import com.jaltelio.QDReader.core.db.ReadingStatsDb;
import com.jaltelio.QDReader.framework.core.codec.BytesEncoder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p>
 * 负责收集用户阅读时长数据, 并在合适的时机进行上报
 * </p>
 * <b>重要<b>: 请确保调用 {@link #onPause()} {@link #onHeartbeat()}
 * 以及 {@link #onDestroy()}这三个生命周期函数
 */
public class ReadDurationReporter {

    /**
     * bookId, qdBookId and bookName are copied into each ReadDurationItem that uploadReadDuration
     * saves.
     */
    private long bookId;
    private long qdBookId;
    private String bookName;

    /**
     * Written as the third field of every uploaded record, including records cached by earlier
     * reads.
     */
    private int readType;
    /**
     * Passed through to ReadDurationDao.saveReadDuration with each saved span.
     */
    private boolean shouldUpload;
    /**
     * While true, onReadEvent ignores every event; onPause sets it after its final measurement and
     * onResume clears it.
     */
    private boolean paused;
    /**
     * onDestroy sets this to null, after which uploadCachedDurations returns at once and saved
     * records stay cached.
     */
    private Context context;
    /**
     * Keeps a second upload from starting until the previous request's callback runs.
     */
    private boolean uploading;

    /**
     * 本次上报的总时长, 单位毫秒
     * 累积了多个计时时段
     */
    private long totalReadTime;
    /**
     * 开始阅读时间
     * 记录开始阅读的时间, 即调用onResume时的时间,
     * 每次写入数据库后重置为当前时间
     */
    private long readStartTime;
    /**
     * 当前页面阅读开始时间
     * 记录本页本次计时的开始时间, 翻页和心跳时更新,
     * totalReadTime += (当前时间 - pageStartTime)
     */
    private long pageStartTime;
    /**
     * 当前页面停留时间
     * 本页已累计的停留时间, 每页最多记录3分钟, 翻页时清零
     */
    private long pageStayTime;


    /**
     * Both clocks start here; a later onResume resets them again, dropping any time between
     * construction and that call.
     */
    public ReadDurationReporter(Context context, int readType, long bookId, long qdBookId, String bookName, boolean shouldUpload) {
        this.context = context;
        this.readType = readType;
        this.bookId = bookId;
        this.qdBookId = qdBookId;
        this.bookName = bookName;
        this.shouldUpload = shouldUpload;
        this.paused = false;

        long time = System.currentTimeMillis();
        setReadStartTime(time);
        setPageStartTime(time);
    }

    /**
     * 需要提供给调用方在 onResume 方法中调用
     */
    public void onResume() {
        // Restarts both clocks without adding the paused span, so time between onPause and
        // onResume never counts; pageStayTime is kept, so a page already at its cap stays capped.
        long time = System.currentTimeMillis();
        setReadStartTime(time);
        setPageStartTime(time);
        this.paused = false;
        Logger.d("ReadDuration", "onResume mReadStartTime:" + formatTime(this.readStartTime));
    }


    /**
     * 需要提供给调用方在 onPause 方法中调用
     */
    public void onPause() {
        // Measures first and then sets paused, so the last span before pausing is counted, saved
        // and sent with a forced upload.
        onReadEvent(READ_EVENT_PAUSE);
        this.paused = true;
        Logger.d("ReadDuration", "onPause");
    }

    /**
     * 翻页调用
     */
    public void onPageTurn() {
        onReadEvent(READ_EVENT_PAGE);
    }

    /**
     * 需要提供给调用方在 Handler 心跳中调用, 推荐时长为3分钟检查一次
     */
    public void onHeartbeat() {
        onReadEvent(READ_EVENT_HEARTBEAT);
    }

    /**
     * 需要提供给调用方在 onDestroy 方法中调用
     */
    public void onDestroy() {
        // Stores nothing; any time not already saved by onPause or a heartbeat is not recorded.
        context = null;
        Logger.d("ReadDuration", "onDestroy");
    }


    private void setReadStartTime(long time) {
        this.readStartTime = time;
        Logger.d("ReadDuration", "阅读开始时间更变为: mReadStartTime:" + formatTime(this.readStartTime));
    }

    private void setPageStartTime(long time) {
        this.pageStartTime = time;
        Logger.d("ReadDuration", "当页阅读的开始时间更变为: mPageStartTime:" + formatTime(this.pageStartTime));
    }

    private void setPageStayTime(long time) {
        this.pageStayTime = time;
        Logger.d("ReadDuration", "当页停留更变为: mPageStayTime:" + this.pageStayTime);
    }

    private void onReadEvent(int type) {
        // Cap example: with pageStayTime at 150000 and 60000 ms since pageStartTime, the sum of
        // 210000 reaches 180000, so only 30000 is added and pageStayTime becomes 180000. Later
        // events on that page add nothing until a page turn resets it.
        if (!paused) {
            // 计算本页的时长，限定一页最多3分钟
            if (pageStayTime >= 180000L) {
                // 本页超过3分钟， 本次不计时长
                Logger.d("ReadDuration", "当前页面停留时间超过了3分钟");
                totalReadTime += 0;
            } else {
                // 本次计时
                long pageTime = System.currentTimeMillis() - pageStartTime;
                Logger.d("ReadDuration", "本页,本次又读了" + Long.toString(pageTime));
                if (pageStayTime + pageTime >= 180000L) {
                    Logger.d("ReadDuration", "当前页面停留时间, 加入新的时间达到了3分钟");
                    totalReadTime += 180000L - pageStayTime;
                    setPageStayTime(180000L);
                } else {
                    Logger.d("ReadDuration", "当前页面停留时间, 加入新的时间未达到3分钟");
                    setPageStayTime(pageStayTime + pageTime);
                    totalReadTime += pageTime;
                }
            }
            Logger.d("ReadDuration",
                    "本次阅读 mTotalTime:" + (totalReadTime / 1000) + "秒 mPageStartTime:" + formatTime(pageStartTime));
            // Heartbeats restart only the page clock, so the next event does not count the same
            // span twice while stay time keeps growing toward the cap; pause restarts neither, and
            // onResume restarts the clock instead.
            switch (type) {
                case READ_EVENT_PAGE:
                    // 翻页时，记录本页开始时间
                    setPageStartTime(System.currentTimeMillis());
                    // 翻页时，重置本页停留时间
                    setPageStayTime(0);
                    break;
                case READ_EVENT_HEARTBEAT:
                    // 定时跳动时，记录本页开始时间
                    setPageStartTime(System.currentTimeMillis());
                    break;
            }
            // 最后，根据不同的调用方，决定是否提交给服务器
            switch (type) {
                case READ_EVENT_PAGE:
                    // 翻页，如果不是一天的，或者已经阅读过了30分钟，立刻强制写入上报
                    Logger.d("ReadDuration", "翻页调用time, 检查上报");
                    // 1800000 ms is 30 minutes; if neither condition holds, a page turn saves
                    // nothing and time keeps accumulating in totalReadTime.
                    if (!DateUtils.isSameDay(System.currentTimeMillis(), readStartTime)
                            || totalReadTime >= 1800000L) {
                        // 记录跨天或者发现连续阅读时间超过30分钟
                        Logger.d("ReadDuration", "翻页调用time, 跨天或者发现连续阅读时间超过30分钟,强制写入数据库并上抛");
                        uploadReadDuration(true);
                    }
                    break;
                case READ_EVENT_HEARTBEAT:
                    // 心跳只会写入一次数据库, 并且不会强制上报
                    Logger.d("ReadDuration", "3分钟心跳调用time, 写入一次数据库, 但不强制上抛");
                    uploadReadDuration(false);
                    break;
                case READ_EVENT_PAUSE:
                    // 暂停, 会将本次阅读记录写入数据库, 并且强制上报
                    Logger.d("ReadDuration", "onPause调用time, 检查上报,是否设置了onPause是强制写入数据库并上抛");
                    uploadReadDuration(true);
                    break;
            }
        }
    }


    /**
     * @param forceSend 未满30分钟是否强制上报
     */
    private void uploadReadDuration(boolean forceSend) {
        // 阅读开始时间不是今天(跨天)时强制上报
        if (!DateUtils.isSameDay(System.currentTimeMillis(), readStartTime)) {
            Logger.d("ReadDuration", "检查上报时, mReadStartTime" + formatTime(readStartTime) + "不是今天, 这笔记录跨天了, 上报更变为强制");
            forceSend = true;
        }

        // StartTime is readStartTime, when this span began: at resume, at construction or after
        // the previous save.
        ReadDurationItem readItem = new ReadDurationItem(bookId, qdBookId, bookName);
        // 阅读开始的日期
        readItem.StartTime = readStartTime;
        // 本次阅读累计的时间, 最多记录一天
        readItem.TotalTime = totalReadTime > 86400000L ? 86400000L : totalReadTime;

        Logger.d("ReadDuration", "要存入的阅读开始时间:" + readItem.StartTime + " " + formatTime(readItem.StartTime));
        Logger.d("ReadDuration", "要存入的阅读时长:" + readItem.TotalTime);

        // When nothing was counted, neither the total nor readStartTime is reset, so the span
        // keeps growing until a later event saves it.
        if (readItem.TotalTime <= 0) {
            // 本次mTotalTime没有正确统计时间, 不去做统计
            Logger.d("ReadDuration", "mTotalTime不合法, 不做计算");
        } else {
            // 存储本次阅读时间到数据库
            ReadDurationDao.saveReadDuration(QDUserManager.getInstance().getUserId(), readItem, shouldUpload);
            // Spans saved for a logged-out user stay cached and are not sent here.
            if (QDUserManager.getInstance().isLogin()) {
                Logger.d("ReadDuration", "用户已登录,检查上抛");
                if (forceSend || totalReadTime >= 1800000L) {
                    uploadCachedDurations();
                }
            } else {
                Logger.d("ReadDuration", "用户未登录,不上抛");
            }

            // Reset after every save, even when no upload ran, because the span now lives in the
            // database; the next span is measured from here.
            totalReadTime = 0;
            setReadStartTime(System.currentTimeMillis());
        }
    }

    private void uploadCachedDurations() {
        // Uploads stop after onDestroy and never overlap one another.
        if (uploading || context == null) {
            return;
        }
        uploading = true;

        long qdUserId = QDUserManager.getInstance().getUserId();

        // Sends every cached record for the user, not only this book's, and each one is tagged
        // with this reporter's readType.
        ArrayList<ReadDurationItem> items = ReadDurationDao.getAllReadDurations(qdUserId);


        StringBuilder data = new StringBuilder();
        // 每条记录的字段以逗号拼接, 多条记录之间以 ^||^ 分隔
        // {qdbookid},0,{readType},{bookname},{totaltime},{startTime},QDReaderActivity
        for (ReadDurationItem dItem : items) {
            // Records with a negative StartTime are left out of the payload.
            if (dItem.StartTime < 0)
                continue;
            data.append(dItem.QDBookId).append(",")
                    .append("0").append(",")
                    .append(readType).append(",")
                    .append(dItem.BookName).append(",")
                    .append(dItem.TotalTime).append(",")
                    .append(dItem.StartTime).append(",")
                    .append("QDReaderActivity");
            // The separator is appended after each record whenever the list holds more than one
            // item, so two records give "r1^||^r2^||^" and a single record has none.
            if (items.size() > 1) {
                data.append("^||^");
            }
        }
        // With nothing to send, the flag is released here because no callback will run.
        if (data.length() == 0) {
            uploading = false;
            return;
        }

        Logger.d("ReadDuration", "multiPart -> " + data.toString());

        // getBytes with no argument uses the platform default charset before the text is encoded.
        String encodedSegment = BytesEncoder.encode(data.toString().getBytes());
        String url = Urls.getStatisticsDailyReadingUrl();

        QDHttpClient httpClient = new QDHttpClient.Builder().build();

        ContentValues values = new ContentValues();
        values.put("multiPart", encodedSegment);
        values.put("uid", QDUserManager.getInstance().getGUID());
        values.put("guid", QDUserManager.getInstance().getGUID());
        values.put("qimei", AppConfig.getQimei());

        // uploading is released only in these two callbacks.
        httpClient.enqueuePost(context.toString(), url, values, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                uploading = false;
                Logger.d("ReadDuration", "report read duration success");
                // Clears the cached records of whichever user is current when the reply arrives;
                // on failure the records stay for the next upload.
                ReadDurationDao.clearReadDuration(QDUserManager.getInstance().getUserId());
            }


            @Override
            public void onFailure(QDHttpResp resp) {
                uploading = false;
            }
        });
    }


    // 阅读类型:onPause
    private static final int READ_EVENT_PAUSE = 1;
    // 阅读类型:翻页
    private static final int READ_EVENT_PAGE = 0;
    // 阅读类型:心跳
    private static final int READ_EVENT_HEARTBEAT = 2;


    /**
     * 合并遗留的阅读时长到新库中
     */
    @SuppressLint("SimpleDateFormat")
    public static void mergeLegacyReadDuration() {
        // 判断数据是否已经合并, 读取配置
        int hasMerge = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMergeReadDuration", "0"));

        // Runs only for a logged-in user and only until the setting reads 1; a missing legacy file
        // returns without setting it, so the check repeats on later calls.
        if (hasMerge != 1 && QDUserManager.getInstance().isLogin()) {
            long qdUser = QDUserManager.getInstance().getUserId();
            // 判断数据库是否存在
            File readingStatFile = new File(StoragePaths.getUserPath() + qdUser, "ReadingStatistic");

            if (!readingStatFile.exists()) {
                return;
            } else {
                // Only today's table is copied, named "reading" plus an eight-digit yyyyMMdd
                // stamp; tables for earlier days are not read.
                String tableName = "reading" + Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
                ReadingStatsDb db = null;
                Cursor c = null;
                try {
                    // 合并当前日计数
                    ArrayList<ReadDurationItem> items = new ArrayList<>();

                    // db is opened once here and reused by the two later blocks, and each block
                    // closes only its own cursor.
                    db = ReadingStatsDb.getInstance(QDUserManager.getInstance().getUserId(), 0L);
                    c = db.query(tableName, null, null, null, null, null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            items.add(new ReadDurationItem(c));
                        }
                        ReadDurationDao.insertDurationDetails(QDUserManager.getInstance().getUserId(), items);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                try {
                    // 合并有效阅读(分书)
                    c = db.query("book_read_time", null, null, null, null, null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            int bookId = c.getInt(c.getColumnIndex("BookId"));
                            long qdBookId = c.getLong(c.getColumnIndex("QDBookId"));
                            String bookName = c.getString(c.getColumnIndex("BookName"));
                            String readDate = DateUtils.formatDate(c.getLong(c.getColumnIndex("ReadDate")));
                            long totalTime = c.getInt(c.getColumnIndex("TotalTime"));
                            // readDate is turned back into a number with Long.valueOf, so
                            // DateUtils.formatDate must return digits only.
                            ReadDurationDao.updateBookReadTime(bookId, qdBookId, bookName, System.currentTimeMillis(), Long.valueOf(readDate), ReadDurationDatabase.getInstance(qdUser), totalTime);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                try {
                    // 合并有效阅读(合并)
                    c = db.query("total_read_time", null, null, null, null, null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            String readDate = DateUtils.formatDate(c.getLong(c.getColumnIndex("ReadDate")));
                            long totalTime = c.getLong(c.getColumnIndex("TotalTime"));
                            long shelfBookTime = c.getLong(c.getColumnIndex("ShelfBookTime"));
                            // Each total_read_time row updates the new store's total for its read
                            // date, with the current time passed as the first argument.
                            ReadDurationDao.updateTotalReadTime(System.currentTimeMillis(), Long.valueOf(readDate), ReadDurationDatabase.getInstance(qdUser), totalTime, true);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // Set after the three steps whether or not any of them threw, so later calls skip
                // the merge.
                QDConfig.getInstance().SetSetting("SettingMergeReadDuration", "1");
            }
        }

    }

    /**
     * 格式化时间输出
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        // Produces "(millis)yyyy-MM-dd HH:mm:ss" in the device's default time zone; used only in
        // log lines.
        return "(" + time + ")" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(time));
    }
}
