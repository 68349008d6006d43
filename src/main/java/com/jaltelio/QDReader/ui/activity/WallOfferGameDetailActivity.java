/*
 * Shows the detail screen for one offer-wall game, chosen by the "id" intent extra. It fetches the
 * task detail over HTTP, fills in the name, icon, reward, description and screenshots, and drives
 * one action button through the small state machine held in buttonState. Downloads run in
 * WallOfferGameDownLoadService, which onCreate starts and binds. The service reports through
 * "android.intent.action.GAMEDOWN_PROGESS" broadcasts, which downloadReceiver turns into button
 * text and state. Depending on state and on the task's stage, type and isApk fields, a tap
 * refetches, pauses a download, opens the installer, claims a reward, launches the game, starts a
 * download or opens the game's web page.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.service.WallOfferGameDownLoadService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;
import com.ixlefen.download.lib.DownloadRequest2;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallOfferGameDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Task id read from "itaskid"; claimReward sends it with the reward claim.
     */
    private String taskId;
    private TextView nameView;
    private TextView numberView;
    private TextView shortDescView;
    private TextView typeView;
    private ImageView iconView;
    private LinearLayout galleryLayout;
    private String gameUrl;
    private String downloadUrl;
    /**
     * Read from "iobject"; passed both to the service's startDownload and to the DownloadRequest2
     * built in initRiskHandler.
     */
    private int itemObject;
    /**
     * Read from "itypeid". In onClick the value 208 selects a branch that also submits a
     * DownloadRequest2 before launching, in stages 0 and 1.
     */
    private int itemTypeId;
    /**
     * Read from "bstage". Stage 2 turns a state-1 tap into a reward claim, stage 3 shows the task
     * as finished, and stage 0 with taskStatus 0 also reports the click.
     */
    private int gameStage;
    private int gameId;
    /**
     * Set before the claim request is sent and never cleared, so any later tap in stage 2 takes
     * the play/download path instead of claiming again.
     */
    private boolean requested = false;
    private View downloadBtn2;
    private TextView downloadBtn1;
    /**
     * Drives onClick. 0 refetches the detail, 1 runs the claim/play/download logic, 2 pauses a
     * running download, and 3 installs the downloaded APK.
     */
    private int buttonState = 0;
    private long userId;
    /**
     * Service-side task id, taken from broadcasts or from the progress map; pauseDownload needs it
     * together with gameId.
     */
    private int downloadTaskId;
    private int downloadState; // 0下载中 1失败 2完成 3开始 4删除 5暂停 6reclick 7preStart 8OnlyOne
    /**
     * Read by the install-polling thread. installGame clears it just before opening the installer,
     * and onResume sets it again, which ends the polling loop.
     */
    private Boolean aborted = false; // 终止线程
    /**
     * Stays null until onServiceConnected runs, so every use checks for null; taps that need the
     * service do nothing before the bind completes.
     */
    WallOfferGameDownLoadService downloadService;
    private String packageName;
    private String gameName;
    private int isApk;
    private TextView detailView;
    private String description;
    private int taskStatus;
    /**
     * The service's request for this game, captured by installGame. It is stopped before the
     * installer opens and removed once the package is found installed.
     */
    private DownloadRequest2 currentDownload;

    /**
     * Receives the service's broadcasts for every game and handles only those whose "id" extra
     * equals gameId. The "action" extra picks the branch, and each branch sets downloadState,
     * buttonState and the label together so that onClick sees a consistent pair.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle.getInt("id") == gameId) {
                if (bundle.containsKey("action")) {
                    String action = bundle.getString("action");
                    if (!TextUtils.isEmpty(action)) {
                        // The action name and the extra key are both spelled "Progess", matching
                        // the sender; a progress of 42 becomes "42%" in the formatted label.
                        if (action.equals("Progess")) {
                            Logger.e("下载中...");
                            downloadBtn1.setEnabled(true);
                            setButtonState(2);
                            downloadState = 0;
                            downloadTaskId = bundle.getInt("taskid");
                            int progress = bundle.getInt("Progess");
                            downloadBtn1.setText(String.format(getString(R.string.wall_offer_game_downloading), progress + "%"));
                        } else if (action.equals("Failed")) {
                            downloadTaskId = bundle.getInt("taskid");
                            downloadBtn1.setEnabled(true);
                            downloadState = 1;
                            setButtonState(1);
                            QDToast.show(WallOfferGameDetailActivity.this, getString(R.string.xiazaishibai), 1);
                            downloadBtn1.setText(getString(R.string.jinruyouxi));
                        } else if (action.equals("Complete")) {
                            downloadTaskId = bundle.getInt("taskid");
                            downloadBtn1.setEnabled(true);
                            downloadState = 2;
                            setButtonState(3);
                            QDToast.show(WallOfferGameDetailActivity.this, getString(R.string.xiazaichenggong), 1);
                            installGame(gameId);
                            downloadBtn1.setText(getString(R.string.wall_offer_game_download_complete));
                        } else if (action.equals("Start")) {
                            Logger.e("Start");
                            setButtonState(2);
                            downloadState = 3;
                            downloadTaskId = bundle.getInt("taskid");
                            downloadBtn1.setEnabled(true);
                            downloadBtn1.setText(String.format(getString(R.string.wall_offer_game_downloading), "0%"));
                        } else if (action.equals("Del") || action.equals("Pause")) {
                            setButtonState(1);
                            if (action.equals("Del")) {
                                Logger.e("Del");
                                downloadState = 4;
                            }
                            if (action.equals("Pause")) {
                                Logger.e("Pause");
                                downloadState = 5;
                            }
                            downloadBtn1.setEnabled(true);
                            downloadBtn1.setText(getString(R.string.jinruyouxi));
                        } else if (action.equals("reclick")) {
                            if (action.equals("reclick")) {
                                downloadState = 6;
                            }
                            Logger.e("reclick");
                        } else if (action.equals("preStart")) {
                            if (action.equals("preStart")) {
                                downloadState = 7;
                            }
                            downloadBtn1.setEnabled(false);
                            Logger.e("请求下载");
                            downloadBtn1.setText(getString(R.string.qingqiuzhong));
                        } else if (action.equals("OnlyOne")) {
                            setButtonState(1);
                            downloadState = 8;
                            Logger.e("OnlyOne");
                            QDToast.show(WallOfferGameDetailActivity.this, getString(R.string.wall_offer_game_toast_full), 1);
                        }
                    }
                }
            }
        }
    };

    /**
     * Only stores the service instance; onServiceDisconnected leaves downloadService unchanged.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((WallOfferGameDownLoadService.GameBinder) service).getService();
        }
    };

    /**
     * Order matters: showLoadingMore must find the views before setButtonState and onNoticeClick
     * touch the buttons. gameId falls back to 0 when the extra is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.walloffer_game_detail_activity);
        setTitle(getResources().getString(R.string.app_detail_title));
        gameId = getIntent().getIntExtra("id", 0);
        Intent service = new Intent(WallOfferGameDetailActivity.this, WallOfferGameDownLoadService.class);
        userId = QDUserManager.getInstance().getUserId();
        // Because the service is started as well as bound, it keeps running after unbindService in
        // onDestroy, so downloads outlive this screen.
        startService(service);
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        // showLoadingMore assigns the view fields; every later call in onCreate dereferences them.
        showLoadingMore();
        showHeader();
        setButtonState(0);
        onNoticeClick();
        trackEvent("qd_P_UserCenter_free2", false);
        withParams(this, new HashMap<>());
    }

    /**
     * The receiver is registered here but unregistered only in onDestroy, so broadcasts keep
     * updating the button while the activity is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.intent.action.GAMEDOWN_PROGESS");
        try {
            registerReceiver(downloadReceiver, intent);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            Logger.exception(e);
        }
        unbindService(serviceConnection);
    }

    /**
     * Resets to state 0 and refetches, so coming back from the installer, the game or the browser
     * re-reads the stage. bindGameInfo then restores state 1, 2 or 3 from the service's maps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.e("onResume");
        setButtonState(0);
        onNoticeClick();
        // Ends any install-polling thread that is still running from an earlier installGame call.
        setAborted(true);
    }

    private void setAborted(Boolean aborted) {
        this.aborted = aborted;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("onPause");
    }

    /**
     * Fetches the task detail for gameId, with both buttons disabled and a waiting label. The
     * response must parse as JSON with ReturnCode 1, and its ReturnData goes to bindGameInfo.
     * onFailure never changes buttonState, so after onCreate or onResume it stays 0, and a tap on
     * the retry label comes back here.
     */
    private void onNoticeClick() {
        downloadBtn1.setEnabled(false);
        downloadBtn2.setEnabled(false);
        downloadBtn1.setText(getString(R.string.qingqiuzhong));
        QDHttpClient client = new QDHttpClient.Builder().build();
        client.enqueueGet(this.toString(), Urls.getGameTaskDetailUrl(gameId), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // Set before the response is checked, so a rejected reply still leaves the button
                // in state 1.
                setButtonState(1);
                JSONObject json = resp.toJson();
                if (json == null) {
                    showError(resp.getErrorMessage());
                    return;
                }
                // A missing ReturnCode defaults to -1 and is treated as an error, as is any other
                // value except 1.
                if (json.optInt("ReturnCode", -1) != 1) {
                    showError(json.optString("ReturnMessage", ""));
                    return;
                }

                JSONObject data = json.optJSONObject("ReturnData");
                bindGameInfo(data);
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                showError(resp.getErrorMessage());
            }

            // Re-enables both buttons and switches to the retry label; buttonState is left
            // untouched.
            private void showError(String errorMessage) {
                QDToast.show(WallOfferGameDetailActivity.this, errorMessage, false);
                downloadBtn1.setEnabled(true);
                downloadBtn2.setEnabled(true);
                downloadBtn1.setText(R.string.chongshi);
            }
        });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void showLoadingMore() {
        iconView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        shortDescView = (TextView) findViewById(R.id.shortDesc);
        numberView = (TextView) findViewById(R.id.number);
        galleryLayout = (LinearLayout) findViewById(R.id.scroll_layout);
        downloadBtn2 = findViewById(R.id.mBtnDownload2);
        downloadBtn1 = (TextView) findViewById(R.id.mBtnDownload1);
        typeView = (TextView) findViewById(R.id.type);
        detailView = (TextView) findViewById(R.id.detail_description);
    }

    private void showHeader() {
        downloadBtn1.setOnClickListener(this);
        downloadBtn2.setOnClickListener(this);
    }

    /**
     * Runs once, after detailView has been laid out, because getWrappedText needs the real width.
     * It removes itself first so that the setText it triggers does not start wrapping again in a
     * loop.
     */
    private class GlobalLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // removeGlobalOnLayoutListener is the older name of removeOnGlobalLayoutListener and
            // does the same thing.
            detailView.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);

            final String wrappedText = getWrappedText(detailView);
            if (!TextUtils.isEmpty(wrappedText)) {
                detailView.setText(wrappedText);
            }
        }
    }

    /**
     * Hard-wraps the text by measuring it one character at a time with the view's Paint and
     * inserting "\n" wherever the next character would overflow the content width. For example,
     * with a width of 100 and every character 30 wide, "abcd" becomes "abc\nd". Lines that already
     * fit are copied whole.
     */
    private String getWrappedText(TextView textView) {
        String text = textView.getText().toString();
        Paint textPaint = textView.getPaint();

        float lineWidth = textView.getWidth() - textView.getPaddingLeft()
                - textView.getPaddingRight();
        // Carriage returns are dropped before splitting. split discards trailing empty strings, so
        // "a\n" yields just ["a"].
        String textArray[] = text.replaceAll("\r", "").split("\n");

        StringBuilder newText = new StringBuilder();
        for (String line :textArray) {
            if (textPaint.measureText(line) <= lineWidth) {
                newText.append(line);
            } else {
                float width = 0;
                // Walking "abcd" at width 100: a→30, b→60, c→90, then d→120 overflows, so "\n" is
                // appended and d is measured again on the new line at 30.
                for (int index = 0; index != line.length(); index++) {
                    char ch = line.charAt(index);
                    float chWidth = textPaint.measureText(String.valueOf(ch));
                    width += chWidth;
                    if (width <= lineWidth) {
                        newText.append(ch);
                    } else {
                        newText.append("\n");
                        // Decrementing index makes the loop's increment revisit the same
                        // character, so the overflowing character starts the next line instead of
                        // being lost.
                        index--;
                        width = 0;
                    }
                }
            }
            newText.append("\n");
        }

        // Every source line was given a trailing "\n", so the last one is removed unless the
        // original ended with a newline. Empty text yields "", which the listener ignores.
        if (!text.endsWith("\n")) {
            newText.deleteCharAt(newText.length() - 1);
        }

        return newText.toString();
    }

    /**
     * Fills the views from ReturnData and copies the first task's fields into the fields that
     * onClick reads. It then overrides the button from the service's state. An entry in the
     * progress map means downloading (state 2). A download task whose package is not installed
     * means downloaded (state 3) if the APK is on disk, otherwise state 1. The task-map check runs
     * second, so it wins when both apply.
     */
    private void bindGameInfo(JSONObject json) {
        downloadBtn1.setEnabled(true);
        downloadBtn2.setEnabled(true);
        gameStage = json.optInt("bstage");

        try {
            // Loads the first "sicon" URL. Any exception, such as a missing array, is logged so
            // that the rest of the binding still runs.
            GlideLoaderUtil.load(iconView, json.optJSONArray("sicon").optString(0));
        } catch (Exception e) {
            Logger.exception(e);
        }

        gameName = json.optString("sbagname");
        nameView.setText(gameName);
        shortDescView.setText(json.optString("sintroduction"));
        try {
            GlideLoaderUtil.load(iconView, json.optJSONArray("sicon").optString(0));
        } catch (Exception e) {
            Logger.exception(e);
        }
        // Stays -1, and is shown as "-1", when the task has no signprize.wood value.
        int wood = -1;
        JSONArray tasks = null;
        JSONObject task = null;
        try {
            // A missing or empty "task" array leaves task null. All the task fields then keep
            // their previous values and the reward views are not touched.
            tasks = json.optJSONArray("task");
            task = tasks.getJSONObject(0);
        } catch (Exception e) {
            Logger.exception(e);
        }


        if (task != null) {
            try {
                wood = task.getJSONObject("signprize").getInt("wood");
            } catch (Exception e) {
                Logger.exception(e);
            }

            gameUrl = task.optString("game_url");
            downloadUrl = task.optString("download");
            itemObject = task.optInt("iobject");
            itemTypeId = task.optInt("itypeid");
            taskId = task.optString("itaskid");
            packageName = task.optString("package");
            isApk = task.optInt("isapk");
            description = task.optString("desc");
            taskStatus = task.optInt("status");

            detailView.setText(description);
            // Wrapping waits until layout has given detailView a width; GlobalLayoutListener does
            // the work.
            detailView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new GlobalLayoutListener());
            // Stage 3 shows the finished text and hides the prize-type label.
            if (gameStage == 3) {
                numberView.setText(R.string.yiwancheng);
                typeView.setVisibility(View.GONE);
                typeView.setText("");
            } else {
                typeView.setVisibility(View.VISIBLE);
                // The prize type picks the label text; values 5 and 6 share one label, and unknown
                // values leave the previous text.
                switch (task.optInt("iprizetype")) {
                    case 1:
                        typeView.setText(R.string.youxibi);
                        break;
                    case 2:
                        typeView.setText(R.string.jifen);
                        break;
                    case 3:
                        typeView.setText(R.string.jingyanzhi);
                        break;
                    case 4:
                        typeView.setText(R.string.choujiangdaoju);
                        break;
                    case 5:
                    case 6:
                        typeView.setText(R.string.game_qidianbi);
                        break;
                    default:
                }
                numberView.setText("" + wood);
            }

        }

        // This label is set before the service checks below, which may replace it with progress or
        // completion text.
        if (gameStage == 2) {
            downloadBtn1.setText(R.string.lingqujiangli);
        } else {
            downloadBtn1.setText(R.string.jinruyouxi);
        }

        // The progress map is keyed by the game id as a String. Its entry supplies both the
        // percentage label and the service task id that a pause will need.
        if (downloadService != null && downloadService.getDownloadTasks() != null && downloadService.getProgressMap() != null && downloadService.getProgressMap().size() > 0) {
            if (downloadService.getProgressMap().containsKey(String.valueOf(gameId))) {
                WallOfferGameDownLoadService.DownloadProgress downloadProgress = downloadService.getProgressMap().get(String.valueOf(gameId));
                downloadBtn1.setText(String.format(getString(R.string.wall_offer_game_downloading), downloadProgress.progress + "%"));
                downloadTaskId = downloadProgress.taskId;
                setButtonState(2);
            }
        }

        // Only applies when the game is not yet installed. If it is installed, the state set above
        // stays as it was.
        if (downloadService != null && downloadService.getDownloadTasks() != null && downloadService.getDownloadTasks().size() > 0) {
            if (downloadService.getDownloadTasks().containsKey(String.valueOf(gameId))) {
                if (!isPackageInstalled(packageName)) {
                    // Looks for the APK named after gameName, the same name that deleteApkFile and
                    // the state-3 tap use. installGame builds its path from gameItem.apkName
                    // instead.
                    if (new File(StoragePaths.getDownloadPath() + gameName + ".apk").exists()) {
                        downloadBtn1.setText(getString(R.string.wall_offer_game_download_complete));
                        setButtonState(3);
                    } else {
                        downloadBtn1.setText(getString(R.string.jinruyouxi));
                        setButtonState(1);
                    }
                }
            }
        }

        // Screenshot URLs come from "spictures"; if the array is missing, the existing gallery is
        // left as it is.
        JSONArray imgUrl = json.optJSONArray("spictures");
        if (imgUrl != null) {
            String[] galleryItems = new String[imgUrl.length()];
            for (int i = 0, len = galleryItems.length; i < len; i++) {
                galleryItems[i] = imgUrl.optString(i);
            }
            addGalleryItems(galleryItems);
        }
    }

    /**
     * Only stores the state; each caller sets the label text separately.
     */
    private void setButtonState(int download_state_downloading) {
        buttonState = download_state_downloading;
    }

    /**
     * Works only while the service still holds both a download task and a GameItem under the
     * String form of gameId; otherwise it does nothing. It stops the request, opens the system
     * installer on the APK, and starts a thread that waits for the package to appear.
     */
    private void installGame(final int gameId) {
        try {
            if (downloadService != null && downloadService.getDownloadTasks() != null && downloadService.getDownloadTasks().size() > 0) {
                currentDownload = downloadService.getDownloadTasks().get(String.valueOf(gameId));
                if (currentDownload != null && downloadService.getGameItems() != null && downloadService.getGameItems().size() > 0) {
                    final WallOfferGameDownLoadService.GameItem gameItem = downloadService.getGameItems().get(String.valueOf(gameId));
                    if (gameItem != null) {
                        currentDownload.stop();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Cleared before the installer starts so that the polling loop can run;
                        // the next onResume sets it again.
                        setAborted(false);
                        String save_path = StoragePaths.getDownloadPath() + gameItem.apkName + ".apk";
                        Logger.e("save_path", String.valueOf(save_path));
                        if (Build.VERSION.SDK_INT >= 24) {
                            String authority = AppContext.getContext().getPackageName() + ".provider";
                            Uri contentUri = FileProvider.getUriForFile(AppContext.getContext(), authority, new File(save_path));
                            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION; it lets the
                            // installer read the content URI.
                            intent.addFlags(1);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(new File(save_path)), "application/vnd.android.package-archive");
                        }
                        startActivity(intent);

                        // Polls until the package shows up as installed, then cleans up the download task
                        new Thread(new Runnable() {
                            private Boolean running = true;
                            // Captured when the thread is created, so a later installGame that
                            // replaces currentDownload does not change which request this thread
                            // removes.
                            private DownloadRequest2 request = currentDownload;

                            @Override
                            public void run() {
                                while (running && !aborted) {
                                    if (!isPackageInstalled(gameItem.packageName)) {
                                        Logger.e("程序安装中");
                                        try {
                                            // Checks every 500 ms until the package is found or
                                            // aborted becomes true.
                                            Thread.sleep(500L);
                                        } catch (Exception e) {
                                            Logger.exception(e);
                                        }
                                    } else {
                                        running = false;
                                        if (request != null) {
                                            request.remove();
                                        }
                                        Logger.e("程序安装成功");
                                        // Views can only be changed on the main thread, so the
                                        // button reset is posted there.
                                        runOnUiThread(installDoneRunnable);
                                        break;
                                    }
                                }
                            }
                        }).start();
                    }
                }

            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns to state 1 with the play label, so the next tap finds the package installed and
     * launches it.
     */
    Runnable installDoneRunnable = new Runnable() {
        @Override
        public void run() {
            setButtonState(1);
            downloadBtn1.setText(R.string.jinruyouxi);
        }
    };

    /**
     * Removes the old thumbnails first, so the refetch on every onResume does not duplicate them.
     * Each URL is loaded into a freshly inflated item.
     */
    private void addGalleryItems(String[] items) {
        galleryLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0, len = items.length; i < len; i++) {
            View item = inflater.inflate(R.layout.walloffer_game_detail_gallery_item, null);
            ImageView imageView = (ImageView) item.findViewById(R.id.gallery_icon);
            int p5 = getResources().getDimensionPixelSize(R.dimen.length_5);
            // Every item after the first gets length_5 of left padding, which spaces the images
            // without a leading gap.
            if (i == 0) {
                item.setPadding(0, 0, 0, 0);
            } else {
                item.setPadding(p5, 0, 0, 0);
            }
            galleryLayout.addView(item);
            GlideLoaderUtil.load(imageView, items[i]);
        }
    }

    /**
     * Returns true when PackageManager finds the package and false on NameNotFoundException.
     */
    private Boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null && true;
    }

    /**
     * Performs the same installed check, but for the current task's packageName field.
     */
    private Boolean showFooter() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null && true;
    }

    /**
     * Removes gameName.apk before a new download, so that a stale file cannot pass for a finished
     * download in bindGameInfo or in the state-3 tap.
     */
    private void deleteApkFile() {
        File file = new File(StoragePaths.getDownloadPath() + gameName + ".apk");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Builds a DownloadRequest2 with type 1, the task's iobject, the package name, the user id and
     * the app's hash key, then submits it. onClick calls this just before launching an installed
     * game whose itemTypeId is 208, in stage 0 or 1.
     */
    private void initRiskHandler() {
        DownloadRequest2.Builder builder = new DownloadRequest2.Builder();
        DownloadRequest2 downloadRequest = builder.setType(1).setObjectId(itemObject).setPackageName(packageName).setUserId(userId).build();
        String hashKey = AppConfig.getInstance().getHashKey();
        downloadRequest.setHashKey(hashKey);
        downloadRequest.submit();
    }

    /**
     * btnBack finishes the activity, and both download buttons share one path chosen by
     * buttonState. In state 1: stage 2 with no claim sent claims the reward. Otherwise, itemTypeId
     * 208 or isApk 1 launches the installed game or starts a download, and any other task opens
     * its web page.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.mBtnDownload1 || v.getId() == R.id.mBtnDownload2) {
            Logger.e(String.valueOf(buttonState == 2));
            if (buttonState == 0) {
                onNoticeClick();
            } else if (buttonState == 2) {
                // A pause is sent only after the service has reported Start or Progess
                // (downloadState 3 or 0); in any other downloadState a tap does nothing.
                if (downloadState == 0 || downloadState == 3) {
                    notifyLanguageChanged();
                }
            } else if (buttonState == 3) {
                // The APK may have been deleted since the download finished. In that case the
                // button falls back to state 1 and a toast is shown.
                if (new File(StoragePaths.getDownloadPath() + gameName + ".apk").exists()) {
                    installGame(gameId);
                } else {
                    setButtonState(1);
                    downloadBtn1.setText(getString(R.string.jinruyouxi));
                    QDToast.show(this, getString(R.string.wall_offer_game_toast_deleted), 1);
                }
            } else if (buttonState == 1) {
                // requested is set inside claimReward before the request goes out, so repeated
                // taps cannot send a second claim.
                if (gameStage == 2 && !requested) {
                    claimReward();
                    trackEvent("qd_D19", false);

                } else {
                    // reportGameClick checks stage 0 again itself, so only the taskStatus test is
                    // added here.
                    if (taskStatus == 0 && gameStage == 0) {
                        reportGameClick();
                    }
                    if (itemTypeId == 208) {
                        // The two branches differ only in whether initRiskHandler runs before
                        // launchGame; in either case a missing package leads to showPrepare.
                        if (gameStage == 0 || gameStage == 1) {
                            if (showFooter()) {
                                initRiskHandler();
                                launchGame();
                                trackEvent("qd_D20", false);
                            } else {
                                showPrepare();
                            }
                        } else {
                            if (showFooter()) {
                                launchGame();
                                trackEvent("qd_D20", false);
                            } else {
                                showPrepare();
                            }
                        }
                    } else if (isApk == 1) {
                        if (showFooter()) {
                            launchGame();
                            trackEvent("qd_D20", false);
                        } else {
                            showPrepare();
                        }
                    } else {
                        openGameBrowser();
                        trackEvent("qd_D20", false);
                    }
                }
            }
        }
    }

    /**
     * Asks the service to pause this game's download, identified by gameId and the service task
     * id. The label changes only when the service answers with a "Pause" broadcast.
     */
    private void notifyLanguageChanged() {
        try {
            Logger.e("taskid", String.valueOf(downloadTaskId));
            if (downloadService != null) {
                downloadService.pauseDownload(gameId, downloadTaskId);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Without a network connection, shows the ErrorCode message for -10004 instead of downloading.
     */
    private void showPrepare() {
        if (NetworkUtil.isNetworkAvailable()) {
            downloadWithWifiCheck();
        } else {
            QDToast.show(this, ErrorCode.getResultMessage(-10004), 1);
        }
    }

    /**
     * Does nothing until the service is bound. It deletes any old APK, then starts the download at
     * once on Wi-Fi; otherwise it asks for confirmation, and only the positive button starts it.
     */
    private void downloadWithWifiCheck() {
        if (downloadService != null) {
            deleteApkFile();
            if (NetworkUtil.isWifi()) {
                // State 2 is set before the service's first broadcast, but downloadState keeps its
                // old value, so a tap cannot pause until Start or Progess arrives.
                setButtonState(2);
                downloadService.startDownload(gameId, gameName, downloadUrl, packageName, itemObject, userId);
            } else {
                DialogUtils.showConfirmDialog(this, getResources().getString(R.string.tishi), getResources().getString(R.string.no_wifi_tishi), getResources().getString(R.string.jixu_xiazai), getResources().getString(R.string.xiaci_zaishuo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setButtonState(2);
                        downloadService.startDownload(gameId, gameName, downloadUrl, packageName, itemObject, userId);
                    }
                }, null);
            }

        }
    }

    /**
     * Any exception from starting the launch intent shows the not-installed toast instead.
     */
    private void launchGame() {
        try {
            PackageManager packageManager = getPackageManager();
            startActivity(packageManager.getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.wall_offer_game_toast_not_install), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends action 1 with an empty task id for this game; both the result and any failure are
     * ignored.
     */
    private void reportGameClick() {
        if (gameStage == 0) {
            QDHttpClient client = new QDHttpClient.Builder().build();
            client.enqueueGet(this.toString(), Urls.getGameDoTaskUrl(gameId, 1, ""), new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {

                }

                @Override
                public void onFailure(QDHttpResp resp) {

                }
            });
        }
    }

    /**
     * After any successful bind gameUrl is non-null, because optString returns "" for a missing
     * key; it is null only before the first bind.
     */
    private void openGameBrowser() {
        if (gameUrl != null) {
            Intent i = new Intent(WallOfferGameDetailActivity.this, GameBrowserActivity.class);
            i.putExtra("isShowTop", false);
            i.putExtra("Url", gameUrl);
            startActivityForResult(i, 0);
        }
    }

    /**
     * Refetches the detail whatever the request and result codes are, so the stage reflects
     * anything done in the browser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onNoticeClick();
    }

    /**
     * Sends action 2 with taskId. On success it marks the task finished in the views and returns
     * the game id to the caller as RESULT_OK. Either outcome ends in a message dialog.
     */
    private void claimReward() {
        QDHttpClient client = new QDHttpClient.Builder().build();
        // Set before sending, so onClick's stage-2 check already fails while the request is still
        // in flight.
        requested = true;
        client.enqueueGet(this.toString(), Urls.getGameDoTaskUrl(gameId, 2, taskId), new ResponseListener() {
            @Override
            public void onStart() {
                super.onStart();

                downloadBtn1.setEnabled(false);
                downloadBtn1.setText(getString(R.string.qingqiuzhong));
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                if (json == null) {
                    showError(resp.getErrorMessage());
                    return;
                }
                if (json.optInt("ReturnCode", -1) != 1) {
                    showError(json.optString("ReturnMessage", ""));
                    return;
                }
                // gameStage is not changed here, so later taps go to the play path only because
                // requested is now set.
                numberView.setText(R.string.yiwancheng);
                typeView.setText("");
                downloadBtn1.setEnabled(true);
                downloadBtn1.setText(R.string.jinruyouxi);
                Intent intent = new Intent();
                intent.putExtra("id", gameId);
                // The result carries the id extra, so the starting activity can tell which game's
                // reward was claimed.
                setResult(RESULT_OK, intent);
                showMessageDialog(getString(R.string.lingquchenggong));
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                showError(resp.getErrorMessage());
            }

            // Unlike the detail fetch, an error here restores the play label and reports in a
            // dialog rather than a toast.
            private void showError(String errorMessage) {
                downloadBtn1.setEnabled(true);
                downloadBtn1.setText(R.string.jinruyouxi);
                showMessageDialog(errorMessage);
            }
        });
    }

    /**
     * A centred dialog with one neutral button whose listener is null.
     */
    private void showMessageDialog(String message) {
        DialogHelper dialog = new DialogHelper(WallOfferGameDetailActivity.this);
        dialog.setTitle(getString(R.string.tishi));
        dialog.setDesc(message);
        dialog.setNeutralButton(getString(R.string.queding), null);
        dialog.showCentered();
    }

}
