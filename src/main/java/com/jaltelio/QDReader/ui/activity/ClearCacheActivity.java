/*
 * Shows how much disk space four groups of cached files take (audio, comic downloads, game files,
 * and a general cache plus temp folder) and lets the user delete each group. onCreate makes sure
 * the comic subsystem has an app context and looks up its manager. showHeader then binds the four
 * rows, registers this activity as their click listener, and measures the directories on a
 * background task before writing formatted sizes into the labels. onClick maps the tapped row to a
 * confirmation dialog whose positive button deletes that row's directories, shows a success toast
 * and sets the row's label to "0 B". The size fields are the state handed from the background task
 * to its UI callback.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.audiobook.util.AudioBookFileUtils;
import com.jaltelio.QDReader.audiobook.util.FileSizeFormatter;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.download.storage.ComicDownloadPaths;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.cache.CacheManager;
import com.jaltelio.QDReader.core.thread.AsyncTaskRunner;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Each of the four rows pairs a clickable RelativeLayout with a TextView showing its size, and
 * onClick switches on the layout ids.
 */
public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout gameClearLayout;
    private TextView gameCacheText;
    private RelativeLayout audioClearLayout;
    private TextView audioCacheText;
    private RelativeLayout otherClearLayout;
    private TextView otherCacheText;
    private RelativeLayout comicClearLayout;
    private TextView comicCacheText;
    /**
     * Comic app context fetched in onCreate, which makes sure it exists before getManager is
     * called on it.
     */
    private ComicAppContext comicAppCore;
    /**
     * Comic manager obtained from the app context by a cast. It is used only to clear the current
     * user's comic cache and is null-checked there.
     */
    private DalsaTorManager comicManager;

    /**
     * Byte counts written by the background task in showHeader and read by its UI callback. A
     * delete later resets only the labels, not these fields.
     */
    private long audioCacheSize;
    private long otherCacheSize;
    private long comicCacheSize;
    private long gameCacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarStyle(true, true);
        setContentView(R.layout.activity_clear_cache);
        // ComicHelper.init sets up the comic app context when it is missing. Without this step,
        // the lookup that follows would call getManager on null the first time this screen opens
        // before comics were used.
        if (ComicManager.getInstance().getAppContext() == null) {
            ComicHelper.getInstance().init(this);
        }
        comicAppCore = ComicManager.getInstance().getAppContext();
        comicManager = (DalsaTorManager) comicAppCore.getManager(1);
        setTitle(getString(R.string.readtext_noimage_clear_title));
        showHeader();
        withParams(this, new HashMap());
    }

    /**
     * Views and listeners are bound before the sizes are measured, so rows accept taps while the
     * sizes are still loading. Until the callback runs, the labels show whatever text the layout
     * gives them.
     */
    private void showHeader() {
        audioClearLayout = (RelativeLayout) findViewById(R.id.rl_clear_audio);
        otherClearLayout = (RelativeLayout) findViewById(R.id.rl_clear_other);
        comicClearLayout = (RelativeLayout) findViewById(R.id.rl_clear_comic);
        gameClearLayout = (RelativeLayout) findViewById(R.id.rl_clear_game);

        audioCacheText = (TextView) findViewById(R.id.tv_clear_audio);
        otherCacheText = (TextView) findViewById(R.id.tv_clear_other);
        comicCacheText = (TextView) findViewById(R.id.tv_clear_comic);
        gameCacheText = (TextView) findViewById(R.id.tv_clear_game);

        audioClearLayout.setOnClickListener(this);
        otherClearLayout.setOnClickListener(this);
        comicClearLayout.setOnClickListener(this);
        gameClearLayout.setOnClickListener(this);

        // Sizes are computed in the background, then shown on the UI thread
        AsyncTaskRunner.executeWithCallback(() -> {
            audioCacheSize = AudioBookFileUtils.getDirSize(new File(StoragePaths.getAudioDir()));
            // The "other" total is the sum of the cache and temp directories, the same two that
            // the rl_clear_other handler deletes. For example, 3,145,728 plus 524,288 bytes gives
            // 3,670,016 bytes, which is then passed to formatFileSize.
            otherCacheSize = AudioBookFileUtils.getDirSize(new File(StoragePaths.getCacheDir()))
                    + AudioBookFileUtils.getDirSize(new File(StoragePaths.getTempDir()));
            comicCacheSize = AudioBookFileUtils.getDirSize(new File(ComicDownloadPaths.getDownloadDir()));
            gameCacheSize = AudioBookFileUtils.getDirSize(new File(StoragePaths.getGameDir()));
        }, () -> {
            // This callback runs after the sizes are written, so each label reads the value the
            // task stored. formatFileSize turns the raw byte count into display text.
            audioCacheText.setText(FileSizeFormatter.formatFileSize(audioCacheSize));
            otherCacheText.setText(FileSizeFormatter.formatFileSize(otherCacheSize));
            comicCacheText.setText(FileSizeFormatter.formatFileSize(comicCacheSize));
            gameCacheText.setText(FileSizeFormatter.formatFileSize(gameCacheSize));
        });

    }


    @Override
    public void onClick(View v) {
        // The view id tells which row was tapped. Each case opens a two-button confirmation dialog
        // with an empty second text, and nothing is deleted until the positive button is pressed.
        switch (v.getId()) {
            case R.id.rl_clear_audio:
                com.jaltelio.QDReader.util.DialogUtils.showConfirmDialog(ClearCacheActivity.this, getResources().getString(R.string.clear_cache_audio), ""
                        , getResources().getString(R.string.queding), getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Records an analytics event before deleting. The event id string
                                // is passed unchanged to UedasUidLoader.track.
                                UedasUidLoader.track("qd_A104", false);
                                FileUtil.delete(new File(StoragePaths.getAudioDir()));
                                QDToast.show(ClearCacheActivity.this,getResources().getString(R.string.yi_chenggong_qingchu),true, ToastUtil.getPosition(ClearCacheActivity.this));
                                // The label is set to "0 B" directly instead of measuring the
                                // directory again, and audioCacheSize keeps its old value.
                                audioCacheText.setText("0 B");
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling only dismisses the dialog; no files are touched.
                                dialogInterface.dismiss();
                            }
                        });
                break;
            case R.id.rl_clear_other:
                com.jaltelio.QDReader.util.DialogUtils.showConfirmDialog(ClearCacheActivity.this, getResources().getString(R.string.shifou_qingchu_huancun), ""
                        , getResources().getString(R.string.queding), getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                UedasUidLoader.track("qd_D30", false);
                                FileUtil.delete(new File(StoragePaths.getCacheDir()));
                                FileUtil.delete(new File(StoragePaths.getTempDir()));
                                // CacheManager.clear() is called as well, so this reset covers
                                // what that manager holds in addition to the two directories just
                                // deleted.
                                CacheManager.getInstance().clear();
                                QDToast.show(ClearCacheActivity.this,getResources().getString(R.string.yi_chenggong_qingchu),true, ToastUtil.getPosition(ClearCacheActivity.this));
                                // As with the other rows, the label shows "0 B" right away while
                                // otherCacheSize still holds the measured total.
                                otherCacheText.setText("0 B");
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                break;
            case R.id.rl_clear_comic:
                com.jaltelio.QDReader.util.DialogUtils.showConfirmDialog(ClearCacheActivity.this, getResources().getString(R.string.shifou_qingchu_huancun), ""
                        , getResources().getString(R.string.queding), getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // comicManager comes from a cast on getManager and may be null; in
                                // that case only the download directory is removed. The current
                                // user id is converted with String.valueOf because clearUserCache
                                // takes it as a String.
                                if(comicManager!=null){
                                    comicManager.clearUserCache(String.valueOf(QDUserManager.getInstance().getUserId()));
                                }
                                // The download directory is deleted whether or not the per-user
                                // clear ran, and it is the same directory that was measured into
                                // comicCacheSize.
                                FileUtil.delete(new File(ComicDownloadPaths.getDownloadDir()));
                                QDToast.show(ClearCacheActivity.this,getResources().getString(R.string.yi_chenggong_qingchu),true, ToastUtil.getPosition(ClearCacheActivity.this));
                                comicCacheText.setText("0 B");
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                break;
            case R.id.rl_clear_game:
                com.jaltelio.QDReader.util.DialogUtils.showConfirmDialog(ClearCacheActivity.this, getResources().getString(R.string.shifou_qingchu_huancun), ""
                        , getResources().getString(R.string.queding), getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                UedasUidLoader.track("qd_D30", false);
                                // Deletes the game directory whose size was measured into
                                // gameCacheSize, after the analytics event is recorded.
                                FileUtil.delete(new File(StoragePaths.getGameDir()));
                                QDToast.show(ClearCacheActivity.this,getResources().getString(R.string.yi_chenggong_qingchu),true, ToastUtil.getPosition(ClearCacheActivity.this));
                                gameCacheText.setText("0 B");
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling only closes the dialog, leaving the game files and
                                // the label unchanged.
                                dialogInterface.dismiss();
                            }
                        });
                break;
        }
    }

}
