/*
 * Loads one chapter's text for a book, from per-user cache files or from the network, and reports
 * the outcome to a ChapterContentCallback. The public load methods submit one of two Runnables to
 * a ThreadPool. The online task reads the cache first, decrypting VIP files or cleaning plain
 * text, and on a miss falls back to a purchase-and-authorize path for VIP chapters or a plain
 * download for others. The offline task downloads only when the cache file is missing. Content
 * callbacks are called on the worker thread, but errors and completion go as message codes to a
 * main-looper Handler, which also clears isPending.
 */
package com.jaltelio.QDReader.component.bll;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.BuyApi;
import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.bll.manager.ReadSettings;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.FileEncodingUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.crypto.CryptoUtil;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import decrypt.DecryptUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterContentLoader
{
  /**
   * Static, so shared by every loader instance; the constructor resets it whenever a loader is
   * built for a different book than the previous one.
   */
  private static long sLastBookId;
  /**
   * Set only by markPrefetched, and only once per book, when a prefetch run reaches a successful
   * response.
   */
  private static boolean sLoaded;
  ChapterContentCallback callback;
  /**
   * Synchronous chapter-buy response that handleChapterResult inspects; null until autoBuyAndLoad
   * assigns it, which keeps handleChapterResult from acting early.
   */
  private QDHttpResp chapterResp;
  private AuthorCommentsLoader postProcessor;
  private ChapterCommentLoader preProcessor;
  /**
   * Response of the optional chapter-access request; its Data fields are merged into the
   * purchase-required JSON.
   */
  private QDHttpResp presentResp;
  /**
   * 0 while the access request is outstanding, 1 on success or when no request was made, -1 on
   * error; handleChapterResult does nothing while it is 0.
   */
  private int presentState;
  /**
   * Pool index passed to ThreadPool.getInstance by loadOnline and loadOffline; prefetch ignores it
   * and always uses pool 0.
   */
  private int threadType = 1;
  /**
   * User captured at construction; both tasks compare it with the current user so a loader built
   * before an account switch does not read or write the new user's files.
   */
  private long userId;
  private boolean isPrefetch;
  /**
   * Set by loadEncryptedVipContent to -20067 (expired) or -20068 (decrypt failed) and read by
   * loadAuthorizedChapter to choose the error text; it stays 0 if neither case happened.
   */
  private int errorCode;
  // 616: no chapter, 617: loaded, 618: error (arg1 holds the code), 620: offline
  LoaderHandler handler = new LoaderHandler() {
    @Override
    public void handleMessage(Message message) {
      // 617 means the load finished successfully or needed no work; the content itself, if any,
      // was already delivered through onChapterContent.
      if (message.what == 617) {
        if (ChapterContentLoader.this.callback != null) {
          ChapterContentLoader.this.callback.onFinished(false);
        }
      } else if (message.what == 619) {
        if (ChapterContentLoader.this.callback != null && message.obj != null && message.obj instanceof ChapterData) {
          ChapterData data = (ChapterData) message.obj;
          ChapterContentLoader.this.callback.onErrorWithId(data.getContent(), data.getChapterId());
        }
      } else if (message.what == 616) {
        if (ChapterContentLoader.this.callback != null) {
          ChapterContentLoader.this.callback.onError(ErrorCode.getResultMessage(-10015), -10015);
        }
      } else if (message.what == 618 && ChapterContentLoader.this.callback != null) {
        // Messages sent with sendEmptyMessage(618) have no obj and arg1 0, so the callback
        // receives an empty message and code 0.
        String errorMessage = message.obj == null ? "" : message.obj.toString();
        ChapterContentLoader.this.callback.onError(errorMessage, message.arg1);
      }
      // Runs for every message code, including ones with no branch above, so any report from a
      // task ends the pending state.
      ChapterContentLoader.this.isPending = false;
    }
  };
  private ChapterItem chapterItem;
  private long bookId;
  private long chapterId;
  /**
   * Snapshot of the chapter manager's offline flag taken at construction; while true, both tasks
   * only post 620.
   */
  boolean isLocked;
  /**
   * While true, the offline task posts 617 without touching the network; each handled message
   * resets it to false.
   */
  boolean isPending;
  /**
   * Only consulted in loadAuthorizedChapter: with it set, a 401 or 403 is reported as error -10017
   * instead of being passed through.
   */
  boolean isNeedAuth = true;
  boolean isAutoBuy = false;

  /**
   * Resolves the chapter item and offline flag once, up front; a null chapter item is not rejected
   * here but makes both tasks post 616. Example: building a loader for book 5 after one for book 3
   * sets sLastBookId to 5 and sLoaded to false, while a second loader for book 5 leaves sLoaded
   * unchanged.
   */
  public ChapterContentLoader(int threadCount, long bookId, long chapterId, boolean isNeedAuth, boolean isAutoBuy, ChapterContentCallback callback)
  {
    this.threadType = threadCount;
    this.bookId = bookId;
    this.chapterId = chapterId;
    this.callback = callback;
    this.isNeedAuth = isNeedAuth;
    this.isAutoBuy = isAutoBuy;
    this.chapterItem = ChapterManager.getInstance(this.bookId, true).getChapter(chapterId);
    this.isLocked = ChapterManager.getInstance(this.bookId, true).isOffline();
    if (sLastBookId != bookId)
    {
      sLastBookId = bookId;
      sLoaded = false;
    }
    this.userId = QDUserManager.getInstance().getUserId();
    this.preProcessor = new ChapterCommentLoader(bookId, chapterId);
    this.postProcessor = new AuthorCommentsLoader(bookId, chapterId);
  }

  public ChapterContentLoader(long bookId, long chapterId, boolean isNeedAuth, boolean isAutoBuy, ChapterContentCallback callback)
  {
    this(1, bookId, chapterId, isNeedAuth, isAutoBuy, callback);
  }

  /**
   * Marks this run as a prefetch so a successful download sets sLoaded, and uses the online task,
   * so a valid cached copy is still served through the callback.
   */
  public void prefetch()
  {
    this.isPrefetch = true;
    ThreadPool.getInstance(0).submit(this.onlineLoadTask);
  }

  public void loadOnline()
  {
    this.isPrefetch = false;
    ThreadPool.getInstance(this.threadType).submit(this.onlineLoadTask);
  }

  public void loadOffline()
  {
    this.isPrefetch = false;
    ThreadPool.getInstance(this.threadType).submit(this.localLoadTask);
  }

  /**
   * The .qd/.cc file is removed for every chapter, the .cpt file only for non-VIP ones; failures
   * are logged and never thrown. Computing the paths also creates the book directory if it is
   * missing.
   */
  public static void deleteChapter(long bookId, ChapterItem chapterItem)
  {
    if (chapterItem != null) {
      try {
        String vipPath = getVipCachePath(bookId, chapterItem);
        File file = new File(vipPath);
        if (file.exists()) {
          file.delete();
        }

        if (chapterItem.IsVip != 1) {
          String cachePath = getCachePath(bookId, chapterItem);
          File cacheFile = new File(cachePath);
          if (cacheFile.exists()) {
            cacheFile.delete();
          }
        }
      } catch (Exception e) {
        Logger.exception(e);
      }

    }
  }

  /**
   * Returns null only when chapterItem is null; if no file exists or reading fails, it returns an
   * item with no content, which callers detect by checking for empty content. The VIP-path file is
   * read before the .cpt file, and the latter is decoded with its detected encoding.
   */
  private ChapterContentItem readCachedContent() {
    ChapterContentItem contentItem = null;
    if (this.chapterItem != null) {
      contentItem = new ChapterContentItem();

      try {
        File ex = new File(getVipCachePath(this.bookId, this.chapterItem));
        String chapterContent = null;
        if (ex.exists()) {
          chapterContent = FileUtil.readFile(ex);
        } else {
          File output = new File(getCachePath(this.bookId, this.chapterItem));
          if (output.exists()) {
            chapterContent = FileUtil.readFileWithCharset(output, FileEncodingUtil.getEncoding(output));
          }
        }

        if (chapterContent != null && chapterContent.length() > 0) {
          // The marker splits the text written by fetchChapterFromNet into chapter text and an
          // optional author-comments JSON suffix.
          String[] contents = chapterContent.split("<author>");
          StringBuffer output1 = new StringBuffer(contents[0]);
          int start = output1.indexOf("document.write(");
          // When the script prefix appears anywhere, the first 16 characters are dropped (the
          // 15-character prefix plus one more) and the two characters before the last one are cut,
          // keeping the final character.
          if (start > -1) {
            StringBuffer end1 = output1.delete(0, 16);
            output1 = end1.delete(end1.length() - 3, end1.length() - 1);
          }

          // A fixed 30-character span is cut at the anchor tag; a match at index 0 is left alone
          // because of the start > 0 test.
          start = output1.indexOf("<a href=https://reader.example>");
          if (start > 0) {
            output1 = output1.delete(start, start + 30);
          }

          start = output1.indexOf("</a>");
          if (start > 0) {
            output1 = output1.delete(start, start + 4);
          }

          String end = "<div style=\"display:none\">www.novel.example发布</div>";
          start = output1.indexOf(end);
          if (start > 0) {
            output1 = output1.delete(start, start + end.length());
          }

          // Paragraph tags become newlines and the remaining anchor tags and a spaceless variant
          // of the hidden div are removed after the positional cuts above.
          contentItem.setChapterContent(output1.toString().replaceAll("<p>", "\n").replaceAll("<a>", "").replaceAll("</a>", "").replaceAll("<divstyle=\"display:none\">www.novel.example发布</div>", ""));

          // A malformed JSON suffix throws and lands in the catch below; the chapter text stays
          // set, but neither comment loader runs for this item.
          if (contents.length > 1) {
            contentItem.setAuthorContent(new JSONObject(contents[1]));
          }
        }

        // Both comment loaders are applied to the item even when it has no content, because they
        // sit outside the content check.
        if (this.preProcessor != null) {
          this.preProcessor.applyCommentsToChapter(contentItem, null, false);
        }

        if (this.postProcessor != null) {
          this.postProcessor.bindAuthorComments(contentItem, null, false);
        }
      } catch (Exception e) {
        Logger.exception(e);
      }
    }

    return contentItem;
  }

  /**
   * Returns null when there is no usable cache file, when the file has expired, or when decryption
   * fails; the last two also record errorCode. An expiry time of 0, which parseExpireTime returns
   * on any failure, skips the expiry check. Example: a stored expiry of 5000 ms since the epoch is
   * earlier than now, so the result is null and errorCode becomes -20067.
   */
  private ChapterContentItem loadEncryptedVipContent(boolean showResult) {
    ChapterContentItem contentItem = null;
    byte[][] datas = this.readCacheFiles();
    if (datas != null && datas.length >= 2) {
      byte[] expire = datas[0];
      byte[] contentBytes = datas[1];
      byte[] authorData = datas[2];
      ChapterContentItem item = new ChapterContentItem();
      long expireTime = this.parseExpireTime(expire);
      if (expireTime != 0L && expireTime < System.currentTimeMillis()) {
        this.errorCode = -20067;
      } else {
        byte[] dataBytes = this.decryptChapter(contentBytes);
        if (dataBytes == null) {
          this.errorCode = -20068;
        } else {
          // UTF-8 decoding of the decrypted bytes; on failure the chapter text is null and callers
          // treat the item as empty.
          String data = this.bytesToString(dataBytes);
          JSONObject authorJson = null;
          if (authorData != null) {
            try {
              String e = this.bytesToString(authorData);
              authorJson = new JSONObject(e);
            } catch (JSONException jsonException) {
              ThrowableExtension.printStackTrace(jsonException);
            }
          }

          if (this.preProcessor != null) {
            this.preProcessor.applyCommentsToChapter(item, null, false);
          }

          item.setChapterContent(data);
          item.setAuthorContent(authorJson);
          if (this.postProcessor != null) {
            this.postProcessor.bindAuthorComments(item, null, false);
          }

          contentItem = item;
        }
      }
    }

    return contentItem;
  }

  /**
   * Decrypts the expiry block with a fixed key, decodes it as UTF-8, splits it on commas and
   * parses the last field as a long. Example: "a,b,1234" yields 1234. Any exception or empty input
   * gives 0.
   */
  private long parseExpireTime(byte[] data) {
    long expireTime = 0L;
    if (data != null && data.length != 0) {
      try {
        byte[] e = CryptoUtil.decrypt(data, "YOUR_EXPIRE_KEY");
        if (e != null) {
          String expireDate = new String(e, "UTF-8");
          if (expireDate != null && expireDate.length() != 0) {
            String[] dates = expireDate.split(",");
            expireTime = Long.parseLong(dates[dates.length - 1]);
          }
        }
      } catch (Exception ex) {
        Logger.exception(ex);
      }

    }
    return expireTime;
  }

  /**
   * Files live under a directory that depends on both book and current user, created on demand.
   * Example: VIP chapter 42 maps to <dir>/42.qd, non-VIP chapter 42 to <dir>/42.cc; a null item
   * gives an empty string.
   */
  public static String getVipCachePath(long bookId, ChapterItem item) {
    String basePath = StoragePaths.getBookDir(bookId, QDUserManager.getInstance().getUserId());
    File dir = new File(basePath);
    if (!dir.exists()) {
      dir.mkdirs();
    }

    return item != null?(item.IsVip == 1?dir.getAbsolutePath() + "/" + item.ChapterId + ".qd":dir.getAbsolutePath() + "/" + item.ChapterId + ".cc"):"";
  }

  /**
   * Legacy plain-text location, <dir>/<ChapterId>.cpt; it is read by readCachedContent but never
   * written here.
   */
  public static String getCachePath(long bookId, ChapterItem item) {
    File dir = new File(StoragePaths.getBookDir(bookId, QDUserManager.getInstance().getUserId()));
    if (!dir.exists()) {
      dir.mkdirs();
    }

    return item != null?dir.getAbsolutePath() + "/" + item.ChapterId + ".cpt":"";
  }

  // The cache file holds length-prefixed blocks: expiry, chapter content and optional author comments.
  private byte[][] readCacheFiles() {
    if (this.chapterItem == null) {
      return (byte[][])null;
    } else {
      File file = new File(getVipCachePath(this.bookId, this.chapterItem));
      if (file.exists()) {
        try {
          FileInputStream e = new FileInputStream(file);
          byte[] expire = null;
          byte[] data = null;
          byte[] author = null;
          if (e.available() > 0) {
            int expireLength = FileUtil.readInt(e);
            // An expiry length larger than the file, or above 500000 bytes, marks the file as
            // corrupt: it is deleted and null is returned. Example: a 1000-byte file that claims a
            // 2000-byte expiry block is removed.
            if (expireLength > Math.min(file.length(), 500000L)) {
              e.close();
              file.delete();
              return (byte[][])null;
            }

            expire = new byte[expireLength];
            e.read(expire, 0, expireLength);
            int dataLength = FileUtil.readInt(e);
            data = new byte[dataLength];
            e.read(data, 0, data.length);
            int authorLength = FileUtil.readInt(e);
            // The author block is read only when its length is 1 to 3071 bytes; any other length
            // leaves it null without failing the read.
            if (authorLength > 0 && authorLength < 3072) {
              author = new byte[authorLength];
              e.read(author, 0, author.length);
            }
          }

          e.close();
          return new byte[][]{expire, data, author};
        } catch (Exception ex) {
          Logger.exception(ex);
        }
      }

      return (byte[][])null;
    }
  }

  /**
   * Tries the device IMEI as the key first, then each non-empty configured key in list order,
   * returning the first non-null result. An exception in the first attempt still lets the key list
   * be tried, but an exception inside the loop stops the remaining keys. Returns null when every
   * attempt fails.
   */
  private byte[] decryptChapter(byte[] datas) {
    byte[] result = null;

    try {
      result = DecryptUtil.decrypt(this.bookId, this.chapterId, datas, QDUserManager.getInstance().getUserId(), AppConfig.getInstance().getImei());
      if (result != null) {
        return result;
      }
    } catch (Exception e) {
      Logger.exception(e);
    }

    try {
      List keys = QDConfig.getInstance().getDecryptKeys();
      if (keys != null && keys.size() > 0) {
        for (int i = 0; i < keys.size(); ++i) {
          String key = (String)keys.get(i);
          if (!TextUtils.isEmpty(key)) {
            result = DecryptUtil.decrypt(this.bookId, this.chapterId, datas, QDUserManager.getInstance().getUserId(), key);
            if (result != null) {
              return result;
            }
          }
        }
      }
    } catch (Exception e) {
      Logger.exception(e);
    }

    return null;
  }

  private String bytesToString(byte[] data) {
    String result = null;

    try {
      result = new String(data, "UTF-8");
    } catch (Exception e) {
      Logger.exception(e);
    }

    return result;
  }

  /**
   * Downloads a chapter that is not VIP through getBookState. On Result 0 with non-empty Data, it
   * replaces the VIP-path file with the text, optionally followed by the author marker and comment
   * JSON. With showResult it hands the raw text straight to the callback; the cleanup in
   * readCachedContent applies only to later cache reads.
   */
  private void fetchChapterFromNet(boolean showResult) {
    QDHttpResp result = BookRequestApi.getBookState(this.bookId, this.chapterId);
    if (!result.isSuccess()) {
      Message message = new Message();
      message.what = 618;
      message.obj = result.getErrorMessage();
      message.arg1 = result.getCode();
      this.handler.sendMessage(message);
    } else {
      try {
        // Runs before the body is parsed, so a prefetch counts as loaded even if the content later
        // turns out empty or the write fails.
        this.markPrefetched();
        JSONObject json = result.toJson();
        int code = json.optInt("Result", -1);
        if (code == 0) {
          String content = json.optString("Data");
          if (content != null && content.length() != 0) {
            StringBuilder datas = new StringBuilder(content);
            JSONObject authorComments = json.optJSONObject("AuthorComments");
            if (authorComments != null) {
              datas.append("<author>").append(authorComments.toString());
            }

            File cacheFile = new File(getVipCachePath(this.bookId, this.chapterItem));
            if (cacheFile.exists()) {
              try {
                cacheFile.delete();
              } catch (Exception e) {
                Logger.exception(e);
              }
            }

            boolean written = FileUtil.writeFile(cacheFile, datas.toString(), "UTF-8");
            if (written) {
              // The offline task passes showResult false, so it only writes the cache and posts
              // 617.
              if (this.callback != null && showResult) {
                ChapterContentItem contentItem = new ChapterContentItem();
                contentItem.setChapterContent(content);
                contentItem.setAuthorContent(authorComments);
                if (this.preProcessor != null) {
                  this.preProcessor.applyCommentsToChapter(contentItem, null, false);
                }

                if (this.postProcessor != null) {
                  this.postProcessor.bindAuthorComments(contentItem, null, false);
                }

                this.callback.onChapterContent(contentItem, this.chapterId);
              }

              this.handler.sendEmptyMessage(617);
            } else {
              Message message = new Message();
              message.what = 618;
              message.obj = ErrorCode.getResultMessage(-10017);
              message.arg1 = -10017;
              this.handler.sendMessage(message);
            }
          } else {
            // Data was empty although Result was 0; the fixed retry message is paired with the
            // HTTP code.
            Message message = new Message();
            message.what = 618;
            message.obj = "加载失败，请重试";
            message.arg1 = result.getCode();
            this.handler.sendMessage(message);
          }
        } else {
          Message message = new Message();
          message.what = 618;
          message.obj = ErrorCode.getResultMessage(-10017);
          message.arg1 = -10017;
          this.handler.sendMessage(message);
        }
      } catch (Exception e) {
        Logger.exception(e);
        Message message = new Message();
        message.what = 618;
        message.obj = result.getErrorMessage();
        message.arg1 = result.getCode();
        this.handler.sendMessage(message);
      }

    }
  }

  /**
   * sLoaded becomes true once, and only when the most recent load call on this instance was
   * prefetch.
   */
  private void markPrefetched() {
    if (!sLoaded) {
      if (this.isPrefetch) {
        sLoaded = true;
      }
    }
  }

  /**
   * Tries an automatic purchase first when enabled and the book is not bought as a whole; success
   * loads the authorized chapter and returns. Otherwise it fires an optional access query together
   * with a synchronous buy query, and handleChapterResult acts only when both answers are in.
   * Nothing is reported when chapterItem is null.
   */
  private void autoBuyAndLoad(final boolean showResult) {
    if (this.chapterItem != null) {
      if (this.isAutoBuy && !BookShelfManager.getInstance().isWholeSale(this.bookId)) {
        QDHttpResp discountResult = null;
        // The signed discount purchase is used only when the read settings are enabled, their sync
        // end time equals this bookId, their sync start time equals this chapterId, and cloud sync
        // is available; reset() means the discount is used once.
        if (ReadSettings.isEnabled() && ReadSettings.getSyncEndTime() == this.bookId && ReadSettings.getSyncStartTime() == this.chapterId && ReadSettings.isCloudSyncAvailable()) {
          ReadSettings.reset();
          Logger.d("QDChapterContentLoader", "Auto Buy Chapter with Discount");
          discountResult = BuyApi.presentChapterWithSignature(this.bookId, String.valueOf(this.chapterId), true);
        } else {
          Logger.d("QDChapterContentLoader", "Auto Buy Chapter");
          discountResult = BuyApi.presentChapter(this.bookId, String.valueOf(this.chapterId));
        }

        if (discountResult != null && discountResult.isSuccess()) {
          JSONObject payUrl = discountResult.toJson();
          if (payUrl != null) {
            int message = payUrl.optInt("Result");
            payUrl.optString("Message");
            if (message == 0) {
              Logger.d("QDChapterContentLoader", "预购买下一章成功 -> " + this.chapterItem.ChapterName);
              this.loadAuthorizedChapter(showResult);
              return;
            }

            Logger.d("QDChapterContentLoader", "预购买下一章失败 -> " + this.chapterItem.ChapterName);
          }
        } else {
          Logger.d("QDChapterContentLoader", "预购买下一章失败 -> " + this.chapterItem.ChapterName);
        }
      } else {
        Logger.d("QDChapterContentLoader", "Not Auto Buy");
      }

      // When any of the four cloud features is on, presentState 0 holds handleChapterResult back
      // until the asynchronous access request calls it from onSuccess or onError.
      if (CloudConfig.getInstance().isPresentEnabled() || CloudConfig.getInstance().isInvitationEnabled() || CloudConfig.getInstance().isSubscriptionAwardEnabled() || CloudConfig.getInstance().isNewUserRechargeEnabled()) {
        this.presentState = 0;
        BookRequestApi.loadChapterAccess(this.bookId, String.valueOf(this.chapterId), true, new BookRequestApi.HttpRespCallback() {
          @Override
          public void onSuccess(QDHttpResp response) {
            ChapterContentLoader.this.presentResp = response;
            ChapterContentLoader.this.presentState = 1;
            ChapterContentLoader.this.handleChapterResult(showResult);
          }

          @Override
          public void onError(QDHttpResp response) {
            ChapterContentLoader.this.presentResp = response;
            ChapterContentLoader.this.presentState = -1;
            ChapterContentLoader.this.handleChapterResult(showResult);
          }
        });
      } else {
        // No access request is needed, so the buy result alone decides, and no extra fields are
        // merged.
        this.presentState = 1;
        this.presentResp = null;
      }

      // Whichever of this call and the access callback runs second gets past the guard. Example:
      // if the access reply came first, its call returned because chapterResp was still null, and
      // this call then proceeds with presentState 1 or -1.
      this.chapterResp = BookRequestApi.requestChapterBuy(this.bookId, this.chapterId);
      this.handleChapterResult(showResult);
    }

  }

  /**
   * Result 401 is the case that goes on to download the authorized chapter; a negative Result is
   * an error; any other value is sent as 619 so the UI can offer a purchase.
   */
  private void handleChapterResult(boolean showResult) {
    if (this.chapterResp != null && this.presentState != 0) {
      if (this.chapterResp != null && this.chapterResp.isSuccess()) {
        JSONObject result = this.chapterResp.toJson();
        if (result == null) {
          Message error1 = new Message();
          error1.what = 618;
          error1.obj = this.chapterResp.getErrorMessage();
          error1.arg1 = this.chapterResp.getCode();
          this.handler.sendMessage(error1);
        } else {
          int code = result.optInt("Result");
          if (code == 401) {
            this.loadAuthorizedChapter(showResult);
          } else if (code < 0) {
            Message error = new Message();
            error.what = 618;
            error.obj = result.optString("Message");
            error.arg1 = this.chapterResp.getCode();
            this.handler.sendMessage(error);
          } else {
            Message msg = new Message();
            msg.what = 619;
            // Access fields are merged only after a successful access reply. Example: Data
            // {IsPresent:1, PresentChapterNum:3} adds IsPresent 1, PresentChapterNum 3,
            // IsShowFreeRead 0 and InvitationUrl "" to the buy JSON; a missing Awards object makes
            // put remove that key.
            if (this.presentResp != null && this.presentState == 1) {
              JSONObject list = this.presentResp.toJson();
              if (list != null) {
                JSONObject dataResult = list.optJSONObject("Data");
                if (dataResult != null) {
                  try {
                    result.put("IsPresent", dataResult.optInt("IsPresent", 0));
                    result.put("PresentChapterNum", dataResult.optInt("PresentChapterNum", 0));
                    result.put("IsShowFreeRead", dataResult.optInt("IsShowFreeRead", 0));
                    result.put("InvitationUrl", dataResult.optString("InvitationUrl", ""));
                    result.put("Awards", dataResult.optJSONObject("Awards"));
                    result.put("FreshManAwards", dataResult.optJSONObject("FreshManAwards"));
                  } catch (JSONException e) {
                    Logger.exception(e);
                  }
                }
              }
            }

            msg.obj = new ChapterData(result.toString(), this.chapterItem.ChapterId);
            msg.arg1 = this.chapterResp.getCode();
            this.handler.sendMessage(msg);
          }
        }
      } else {
        // A failed or missing buy response is reported as the generic -10017 error.
        Message error2 = new Message();
        error2.what = 618;
        error2.obj = ErrorCode.getResultMessage(-10017);
        error2.arg1 = -10017;
        this.handler.sendMessage(error2);
      }
    }

  }

  /**
   * Requests the chapter through postBookRequest, giving it the VIP cache path. On success with
   * showResult, the content is read back and decrypted from that cache file, and a failed read is
   * reported with the message for errorCode. A 401 or 403 is reported as -10017 only with a
   * callback and isNeedAuth set; otherwise nothing is posted for those codes.
   */
  private void loadAuthorizedChapter(boolean showResult) {
    QDHttpResp result = BookRequestApi.postBookRequest(this.bookId, this.chapterId, getVipCachePath(this.bookId, this.chapterItem));
    if (result.isSuccess()) {
      this.markPrefetched();
      // Without showResult only completion is reported; the content stays in the cache for a later
      // online load.
      if (showResult) {
        ChapterContentItem resp = this.loadEncryptedVipContent(true);
        if (resp != null && !TextUtils.isEmpty(resp.getChapterContent())) {
          if (this.callback != null) {
            this.callback.onChapterContent(resp, this.chapterId);
          }

          this.handler.sendEmptyMessage(617);
        } else {
          Message msg = new Message();
          msg.what = 618;
          msg.obj = ErrorCode.getResultMessage(this.errorCode);
          msg.arg1 = result.getCode();
          this.handler.sendMessage(msg);
        }
      } else {
        this.handler.sendEmptyMessage(617);
      }
    } else if (this.callback != null && this.isNeedAuth && (result.getCode() == 401 || result.getCode() == 403)) {
      Message error = new Message();
      error.what = 618;
      error.obj = ErrorCode.getResultMessage(-10017);
      error.arg1 = -10017;
      this.handler.sendMessage(error);
    } else if (result.getCode() != 401 && result.getCode() != 403) {
      Message error = new Message();
      error.what = 618;
      error.obj = result.getErrorMessage();
      error.arg1 = result.getCode();
      this.handler.sendMessage(error);
    }

  }

  /**
   * Set by callers to make a following offline load report completion without downloading.
   */
  public void setPending(boolean pending) {
    this.isPending = pending;
  }

  /**
   * Asynchronously fetches the volume that holds this chapter and, on Result 0 with a Data object,
   * replaces that volume in the chapter manager; failures are ignored.
   */
  private void refreshVolume() {
    BookRequestApi.requestBookContent(AppContext.getContext(), this.bookId, this.chapterItem.VolumeCode, new ResponseListener() {
      @Override
      public void onSuccess(QDHttpResp result) {
        JSONObject json = result.toJson();
        if(null!= json && json.optInt("Result") == 0 && json.has("Data")) {
          JSONObject volumeData = json.optJSONObject("Data");
          if(null != volumeData) {
            VolumeItem item = new VolumeItem(volumeData);
            ChapterManager.getInstance(ChapterContentLoader.this.bookId, true).setVolume(item);
          }
        }
      }

      @Override
      public void onFailure(QDHttpResp error) {
      }
    });
  }
  /**
   * Checks run in a fixed order: account switch posts 618 with no text, offline mode posts 620,
   * and a missing chapter posts 616. Then the cache is tried, and only on a miss does it go to the
   * network.
   */
  Runnable onlineLoadTask = new Runnable() {
    @Override
    public void run() {
      if(ChapterContentLoader.this.userId != QDUserManager.getInstance().getUserId()) {
        ChapterContentLoader.this.handler.sendEmptyMessage(618);
      } else if(ChapterContentLoader.this.isLocked) {
        ChapterContentLoader.this.handler.sendEmptyMessage(620);
      } else if(ChapterContentLoader.this.chapterItem == null) {
        ChapterContentLoader.this.handler.sendEmptyMessage(616);
      } else {
        // -10000 is excluded from the volume check; a chapter that starts a volume triggers a
        // volume refresh alongside the load.
        if(ChapterContentLoader.this.chapterId != -10000L && ChapterManager.getInstance(ChapterContentLoader.this.bookId, true).isVolumeStart(ChapterContentLoader.this.chapterId)) {
          ChapterContentLoader.this.refreshVolume();
        }

        ChapterContentItem contentItem = null;
        // VIP chapters are read only from the encrypted .qd file; other chapters go through the
        // plain-text reader and its cleanup.
        if(ChapterContentLoader.this.chapterItem.IsVip == 1) {
          contentItem = ChapterContentLoader.this.loadEncryptedVipContent(false);
        } else {
          contentItem = ChapterContentLoader.this.readCachedContent();
        }

        if(contentItem != null && !TextUtils.isEmpty(contentItem.getChapterContent())) {
          if(ChapterContentLoader.this.callback != null) {
            ChapterContentLoader.this.callback.onChapterContent(contentItem, ChapterContentLoader.this.chapterItem.ChapterId);
          }

          ChapterContentLoader.this.handler.sendEmptyMessage(617);
        } else {
          // Removes any empty or unreadable cache files so the download below starts from a clean
          // path.
          ChapterContentLoader.deleteChapter(ChapterContentLoader.this.bookId, ChapterContentLoader.this.chapterItem);
          // Without a network the user gets error -10004 through the 618 branch.
          if(!NetworkUtil.isNetworkAvailable()) {
            ChapterContentLoader.this.handler.sendEmptyMessage(-10004);
            Message msg = new Message();
            msg.what = 618;
            msg.obj = ErrorCode.getResultMessage(-10004);
            msg.arg1 = -10004;
            ChapterContentLoader.this.handler.sendMessage(msg);
          } else if(ChapterContentLoader.this.chapterItem.IsVip == 1) {
            ChapterContentLoader.this.autoBuyAndLoad(true);
          } else {
            ChapterContentLoader.this.fetchChapterFromNet(true);
          }
        }

      }
    }
  };
  /**
   * Fills the cache without delivering content: it downloads only when the VIP-path file is
   * missing and passes showResult false. Unlike the online task, an account switch posts no
   * message at all.
   */
  Runnable localLoadTask = new Runnable() {
    @Override
    public void run() {
      if(ChapterContentLoader.this.userId == QDUserManager.getInstance().getUserId()) {
        if(ChapterContentLoader.this.isLocked) {
          ChapterContentLoader.this.handler.sendEmptyMessage(620);
        } else if(ChapterContentLoader.this.chapterItem == null) {
          ChapterContentLoader.this.handler.sendEmptyMessage(616);
        } else if(ChapterContentLoader.this.isPending) {
          ChapterContentLoader.this.handler.sendEmptyMessage(617);
        } else {
          File file = new File(ChapterContentLoader.getVipCachePath(ChapterContentLoader.this.bookId, ChapterContentLoader.this.chapterItem));
          // Only file existence is checked, so an existing but expired or corrupt file still
          // counts as cached here.
          if(!file.exists()) {
            if(ChapterContentLoader.this.chapterItem.IsVip == 1) {
              ChapterContentLoader.this.autoBuyAndLoad(false);
            } else {
              ChapterContentLoader.this.fetchChapterFromNet(false);
            }
          } else {
            ChapterContentLoader.this.handler.sendEmptyMessage(617);
          }

        }
      }
    }
  };

  /**
   * Bound to the main looper, so handleMessage and the callback methods it calls run on the UI
   * thread whichever worker posts the message.
   */
  class LoaderHandler extends Handler {
    public LoaderHandler() {
      super(Looper.getMainLooper());
    }
  }

  /**
   * Payload of message 619: the merged purchase JSON as a string plus the chapter id it belongs
   * to.
   */
  class ChapterData {
    private String content;
    private long chapterId;

    public ChapterData(String content, long chapterId) {
      this.content = content;
      this.chapterId = chapterId;
    }

    public String getContent() {
      return this.content;
    }

    public long getChapterId() {
      return this.chapterId;
    }
  }
}
