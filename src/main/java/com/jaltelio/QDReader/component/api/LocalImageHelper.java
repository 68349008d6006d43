/*
 * Scans the device media store for JPEG and PNG images, groups their paths by parent folder name,
 * and decodes downscaled thumbnails from file paths. Both public entry points do their slow work
 * on a pooled background thread. They hand results back through a Handler created on the calling
 * thread, so they must be called from a thread with a Looper, normally the main thread.
 * loadThumbnail returns an ImageCache hit at once, and otherwise schedules a decode whose bitmap
 * arrives later through its callback. decodeSampledBitmap reads only the image bounds first, then
 * asks calculateInSampleSize for a power-of-two reduction before the real decode.
 */
package com.jaltelio.QDReader.component.api;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.framework.core.bitmap.BitmapDecoder;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalImageHelper {

    public interface FolderScanCallback {
        void onScanned(HashMap<String, List<String>> mGroupMap);
        void onScanError(String errorMsg);
    }

    /**
     * Groups are keyed by the parent directory's simple name only, so folders with the same name
     * in different locations share one list. The callback receives either onScanned with the map,
     * or onScanError with a resource string when nothing matched.
     */
    public static void scanImageFolders(final Context context, final FolderScanCallback callback) {
        // The no-argument Handler binds to the caller's Looper, so the callback runs on the thread
        // that called this method, not on the pool thread.
        final Handler mainHandler = new Handler();
        final HashMap<String, List<String>> mGroupMap = new HashMap<>();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                //只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                // The sort clause names DATE_MODIFIED with no direction, which SQL treats as
                // ascending, so each folder's list is oldest first.
                while (mCursor.moveToNext()) {
                    //获取图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    //获取该图片的父路径名
                    File parentName = new File(path).getParentFile();
                    String dirName = parentName.getName();

                    //根据父路径名将图片放入到mGroupMap中
                    if (!mGroupMap.containsKey(dirName)) {
                        List<String> chileList = new ArrayList<>();
                        chileList.add(path);
                        mGroupMap.put(dirName, chileList);
                    } else {
                        mGroupMap.get(dirName).add(path);
                    }
                }
                mCursor.close();

                //通知Handler扫描图片完成
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty map stands for both "no JPEG/PNG images" and "no read
                        // permission", and both cases are reported through onScanError.
                        if (mGroupMap.size() > 0) {
                            if (callback != null) {
                                callback.onScanned(mGroupMap);
                            }
                        } else {
                            if (callback != null) {
                                callback.onScanError(context.getString(ResourceIds.StringIds.no_picture_or_no_pormission));
                            }
                        }
                    }
                });

            }
        };

        ThreadPool.getInstance(0).submit(runnable);
    }

    public interface BitmapLoadCallback {
        void onBitmapLoaded(Bitmap bitmap, String path);
    }

    /**
     * On a cache hit the cached bitmap is returned and the callback is never invoked. On a miss
     * null is returned, and later the callback gets the decoded bitmap, which may be null if
     * decoding failed, together with the original path.
     */
    @SuppressLint("HandlerLeak")
    public static Bitmap loadThumbnail(final Context context, String path, Point point,
                                                    final BitmapLoadCallback callback) {
        final String mPath = path;
        final Bitmap temp = ImageCache.get(path);
        // Created on the calling thread so that handleMessage, and with it the callback, runs
        // there. The decoded bitmap travels in msg.obj.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callback != null) {
                    callback.onBitmapLoaded((Bitmap)msg.obj, mPath);
                }
            }
        };

        if (temp == null) {
            ThreadPool.getInstance(0).execute(new Runnable() {
                @Override
                public void run() {
                    // The decode target is fixed at 200x200, whatever size is passed in.
                    Bitmap bitmap = decodeSampledBitmap(context.getResources(), mPath, 200, 200);
                    Message message = mHandler.obtainMessage();
                    message.obj = bitmap;
                    mHandler.sendMessage(message);
                }
            });
        }

        return temp;
    }

    /**
     * Returns null if the full decode throws; the exception is only logged. The cached entry for
     * the path is removed before decoding, so a later ImageCache.get for it misses until something
     * stores it again.
     */
    public static Bitmap decodeSampledBitmap(Resources res, String path, int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled for calculateInSampleSize.
        BitmapFactory.decodeFile(path, options);
        // 调用下面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        Logger.d("options.inSampleSize==" + options.inSampleSize);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bitmap = null;
        try {
            ImageCache.remove(path);
            bitmap = BitmapDecoder.loadFileWithOptions(path, options);
        } catch (Exception e) {
            Logger.exception(e);
        }

        return bitmap;
    }

    /**
     * Doubles the factor while both halved sides, divided by it, still exceed the request.
     * Example: 4000x3000 with a 200x200 request gives halves 2000x1500. The factor then steps
     * 1→2→4→8 and stops because 1500/8=187 is not above 200. The result is 8, a decode of about
     * 500x375. A 300x100 image enters the branch but returns 1, since its halved height 50 fails
     * at once. A failed bounds read leaves non-positive sizes, which also yield 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            // 取实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 取最大的2的幂作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 都不小于目标的宽和高。
            while (heightRatio / inSampleSize > reqHeight
                    && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
