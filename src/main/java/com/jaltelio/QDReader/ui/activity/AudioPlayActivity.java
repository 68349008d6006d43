/*
 * Runs the full-screen player for one audio book, identified by adid. It loads the book's details
 * and chapter list, turns the chapters into a playlist for the shared player service in
 * AudioPlayerHolder, and mirrors that service on the play button, seek bar, chapter title and
 * sleep-timer label. Network and local loads post numbered messages to a UiHandler, and
 * handleMessage does the UI work and starts playback; with no network it falls back to cached
 * data. A broadcast receiver and event-bus subscriptions carry service and dialog events back in.
 * A self-reposting runnable polls progress until the activity is destroyed.
 */
package com.jaltelio.QDReader.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaltelio.QDReader.audiobook.AudioModels;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.config.AudioActions;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.audiobook.util.AudioBookHelper;
import com.jaltelio.QDReader.audiobook.util.FileSizeFormatter;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.bll.helper.ChapterLoader;
import com.squareup.otto.Subscribe;
import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.cache.AudioBookDao;
import com.jaltelio.QDReader.component.cache.BrowseHistoryDao;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.entity.AudioSquareItem;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.codec.TextEncoder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.BaseCountDownTimer;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.CoverUrlBuilder;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.imageloader.transfor.BlurTransformation;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.AudioBuyDialog;
import com.jaltelio.QDReader.ui.dialog.AudioTimerDialog;
import com.jaltelio.QDReader.ui.dialog.MobilePlayAudioNotifyDialog;
import com.jaltelio.QDReader.ui.dialog.TicketBuyDialog;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.CommentReportHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Reacts to the actions registered in registerReceivers. Every branch runs only while
     * AudioPlayerHolder.service is bound. Any exception, including one from a null action or
     * missing extras, is printed and swallowed, so one bad broadcast cannot end the screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioPlayerHolder.service != null) {
                try {
                    String action = intent.getAction();
                    if (action.equals(AudioActions.ACTION_REPORT_PLAY)) {
                        // A play report needs both a bound service and book metadata. The
                        // request's outcome is only logged and never changes the UI.
                        if (AudioPlayerHolder.service != null && audioBook != null) {
                            SongInfo song = AudioPlayerHolder.service.getCurrentSong();
                            if (song != null) {
                                QDHttpClient qdHttpClient = new QDHttpClient.Builder().build();
                                // The VIP argument is normalised to 1 for a VIP song and 0 for any
                                // other value, and "AudioPlay" tags where the click came from.
                                String reportUrl = Urls.getAddClickUrl(adid, song.getId(), song.getIsVip() == 1 ? 1 : 0, "AudioPlay", 2);
                                qdHttpClient.enqueueGet(toString(), reportUrl, new ResponseListener() {
                                    @Override
                                    public void onSuccess(QDHttpResp resp) {
                                        Logger.d("onSuccess");
                                    }

                                    @Override
                                    public void onFailure(QDHttpResp resp) {
                                        Logger.d("onError");
                                    }
                                });
                            }
                        }
                    } else if (action.equals(AudioActions.ACTION_PAUSE)) {
                        // A pause broadcast only swaps the button icon. The CD rotation is handled
                        // by updatePlayState, which the state broadcasts trigger.
                        playPauseButton.clearAnimation();
                        playPauseButton.setImageResource(R.drawable.v680_icon_panel_play);
                    } else if (action.equals(AudioActions.ACTION_CHAPTER_CHANGED)) {
                        // A chapter change refreshes the title, the previous/next buttons and the
                        // icon. scheduleProgressUpdate(1L) starts the progress loop almost at
                        // once, but only if it is not already running.
                        updateChapterInfo();
                        updatePlayState();
                        scheduleProgressUpdate(1L);
                        if (AudioPlayerHolder.service != null) {
                            SongInfo info = AudioPlayerHolder.service.getCurrentSong();
                            if (info != null) {
                                // SongInfo indexes are 1-based, so getIndex() - 1 is the 0-based
                                // position that getReverseIndex converts. The result is stored as
                                // the shelf entry's last value, and Position2 is passed back
                                // unchanged so the saved offset survives.
                                int index = ChapterManager.getInstance(info.getBookId(), false).getReverseIndex(info.getIndex() - 1);
                                BookItem book = BookShelfManager.getInstance().findByQdBookId(info.getBookId());
                                // The read position is only updated for a book already on the
                                // shelf; no shelf entry is created here.
                                if (book != null) {
                                    BookShelfManager.getInstance().updateReadPosition(book.QDBookId, info.getId(), book.Position2, 0.0F, index);
                                }
                            }
                        }
                    } else if (action.equals(AudioActions.ACTION_STATE_CHANGED)) {
                        updatePlayState();
                    } else if (action.equals(AudioActions.ACTION_PLAY_STATE)) {
                        updatePlayState();
                    } else if (action.equals(AudioActions.ACTION_ERROR)) {
                        playPauseButton.clearAnimation();
                        playPauseButton.setImageResource(R.drawable.v680_icon_panel_play);
                        Bundle data = intent.getExtras();
                        // The service puts its error text under "ACTION_ERROR_MESSAGE". A null or
                        // empty message stops the spinner but shows no toast.
                        final String message = data.getString("ACTION_ERROR_MESSAGE");
                        if (!TextUtils.isEmpty(message)) {
                            QDToast.show(AudioPlayActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    } else if (action.equals(AudioActions.ACTION_SERVICE_STATE)) {
                    } else if (action.equals(AudioActions.ACTION_NEED_BUY)) {
                        playPauseButton.clearAnimation();
                        playPauseButton.setImageResource(R.drawable.v680_icon_panel_play);
                        Bundle data = intent.getExtras();
                        // A need-buy broadcast carries the chapter to buy and the user's balance.
                        // Both go unchanged to showBuyDialog, which reuses or creates the purchase
                        // dialog.
                        final ChapterItem chapter = data.getParcelable("ChapterItem");
                        final long balance = data.getLong("Balance");
                        showBuyDialog(balance, chapter);
                    } else if ("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE".equals(action)) {
                        // After a login, a player that is not playing retries its current chapter.
                        // getIndex() is 1-based while playChapter takes a 0-based position, hence
                        // the - 1.
                        if (AudioPlayerHolder.service != null && !AudioPlayerHolder.service.isPlaying()) {
                            SongInfo song = AudioPlayerHolder.service.getCurrentSong();
                            playChapter(song.getIndex() - 1);
                        }
                    } else if (action.equals("com.jaltelio.QDReader.QQWALLET_PAY") || action.equals("com.jaltelio.QDReader.WECHAT_PAY") || action.equals("com.jaltelio.QDReader.ALIPAY")) {
                        // Any of the three payment-complete actions retries buying the current
                        // chapter through autoBuyChapter, using the stored auto-buy setting.
                        autoBuyChapter();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    };

    /**
     * Playlist last built by toSongInfos and delivered in message 1. It stays null until a
     * non-empty chapter list arrives. With no bound service, the play button reloads chapters only
     * when this is set.
     */
    private SongInfo[] songs;
    /**
     * Length of the current song in milliseconds, as last read by updateProgress and clamped to at
     * least 0. The seek listener turns seek-bar progress back into a position with it.
     */
    private long duration;
    private ChapterLoader chapterHelper;
    /**
     * Chapters last read from local storage by loadChapterList. When the server answers IsReload
     * 0, handleChapterResponse builds the playlist from this list.
     */
    private ArrayList<ChapterItem> chapters = new ArrayList<>();
    /**
     * Id of the audio book shown here. It is the key for every request, shelf lookup, cache path
     * and tracking event on this screen, and it is compared with the service's current song to
     * tell whether the service is playing this book.
     */
    private long adid;
    /**
     * Chapter requested by the caller. A value of 0 lets message 1 fall back to the shelf entry's
     * saved Position unless fromDir is set.
     */
    private long chapterId;
    /**
     * True when the caller passed FromDir. It suppresses both the fallback to the shelf chapter in
     * message 1 and the jump to the saved Position2 offset in updateProgress.
     */
    private boolean fromDir;
    /**
     * Book metadata. start() passes an empty item that applyAudioBookInfo fills in place from the
     * server, and the offline path replaces it with the cached copy. Its current chapter id
     * decides which song playSongs starts.
     */
    private AudioBookItem audioBook;

    private RelativeLayout bottomLayout, bookLayout, topLayout;
    private LinearLayout directoryLayout, timeLayout;
    private TextView titleView, chapterNameView, anchorView, timerView, countDownView, currentTimeView, totalTimeView, directoryView;
    private TextView tryAgainView;
    private ImageView directoryIcon, timerIcon, previousButton, nextButton, playPauseButton, bookCover, cdImage, commentIcon;
    private SeekBar seekBar;
    private ObjectAnimator coverAnimator;
    /**
     * Countdown behind the timer label. showFooter creates it; onDestroy or a new AudioTimerEvent
     * cancels it.
     */
    private SleepTimer sleepTimer;
    private LinearLayout errorLayout, maskLayout;
    private LinearLayout baseInfoLayout;
    private View topTab;
    private ImageView moreButton, dotImage;
    private TextView hasBookView;


    /**
     * Main-thread handler with this activity as its callback. Network callbacks post numbered
     * messages here so that handleMessage runs the UI work. It must exist before refreshAudio
     * runs, because the offline path sends message 6 through it.
     */
    private UiHandler handler;


    /**
     * 更多操作
     */
    private QDPopupWindow moreMenu;
    /**
     * Content view of the more menu. initMoreMenu inflates it once and keeps it; the popup window
     * around it is rebuilt on every open.
     */
    private View moreMenuView;
    private LinearLayout topMoreLayout;
    private LinearLayout feedBackLayout;
    private ImageView autoBuyIcon;
    private TextView autoBuyText;
    private LinearLayout autoBuyLayout;
    private LinearLayout detailLayout;
    private TextView mobilePlayText;
    private ImageView mobilePlayIcon;
    private LinearLayout mobilePlayLayout;
    private TextView couponText;
    private ImageView couponIcon;
    private LinearLayout couponLayout;
    private ScrollView menuScrollView;
    private ImageView arrowIcon, nightViewIcon;

    /**
     * Coupon info from the notice request. It is null when the server reports no coupon, which
     * hides the coupon row in the more menu.
     */
    private AudioSquareItem audioSquare;
    /**
     * Created on the first coupon-row click and reused afterwards.
     */
    private TicketBuyDialog couponDialog;


    /**
     * 启动音频播放界面
     *
     * @param ctx
     * @param adid
     * @param chapterId 章节id
     */
    public static void start(Context ctx, long adid, long chapterId) {
        // Both start overloads pass an empty AudioBookItem, which this screen fills from the
        // server, so callers only supply the adid and a chapter id. This overload omits FromDir,
        // so onCreate reads it as false.
        Intent intent = new Intent();
        intent.setClass(ctx, AudioPlayActivity.class);
        Bundle bundle = new Bundle();
        AudioBookItem audioBook = new AudioBookItem();
        bundle.putLong("AudioAdid", adid);
        bundle.putLong("AudioBookChapterId", chapterId);
        bundle.putParcelable("AudioBookItem", audioBook);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
        // The slide-in-up entry pairs with the slide-out-bottom exit in finish().
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
        }
    }

    /**
     * Same launch as above, but also records whether the screen was opened from the directory,
     * which changes how the starting chapter and offset are chosen.
     */
    public static void start(Context ctx, long adid, long chapterId, boolean fromDir) {
        Intent intent = new Intent();
        intent.setClass(ctx, AudioPlayActivity.class);
        Bundle bundle = new Bundle();
        AudioBookItem audioBook = new AudioBookItem();
        bundle.putLong("AudioAdid", adid);
        bundle.putBoolean("FromDir", fromDir);
        bundle.putParcelable("AudioBookItem", audioBook);
        bundle.putLong("AudioBookChapterId", chapterId);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                adid = bundle.getLong("AudioAdid");
                audioBook = bundle.getParcelable("AudioBookItem");
                chapterId = bundle.getLong("AudioBookChapterId");
                fromDir = bundle.getBoolean("FromDir");
                if (audioBook != null) {
                    // The requested chapter id is copied into the book item because playSongs and
                    // updateChapterInfo read the current chapter from there, not from the
                    // chapterId field.
                    audioBook.setCurChapterId(chapterId);
                }
            }
            refreshAudio();
        }
    }

    /**
     * Keeps the action bar hidden so the player's own header layout is the only top bar.
     */
    protected boolean isActionBarVisible() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        setImmersive(true);
        UedasUidLoader.track("qd_P_TingShuPlay", false);
        // Needed for the two @Subscribe handleMenuEvent methods. onDestroy unregisters it.
        EventBus.getInstance().register(this);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                adid = bundle.getLong("AudioAdid");
                audioBook = bundle.getParcelable("AudioBookItem");
                chapterId = bundle.getLong("AudioBookChapterId");
                fromDir = bundle.getBoolean("FromDir");
                if (audioBook != null) {
                    // The same extras handling as onNewIntent: the requested chapter becomes the
                    // book's current chapter before any loading starts.
                    audioBook.setCurChapterId(chapterId);
                }
            }
        }

        // ChapterLoader reports back through this handler, so both must exist before refreshAudio
        // or a message can arrive.
        handler = new UiHandler(this);
        chapterHelper = new ChapterLoader(handler);

        // The order matters. Views are looked up before listeners are attached and before
        // refreshAudio and showFooter touch the play button and the timer label. The receiver is
        // registered before loading starts, so broadcasts sent during the first load are not
        // missed.
        showPrepare();
        setListeners();
        registerReceivers();
        refreshAudio();
        showFooter();
        // If the bound service is already playing another book, playback is stopped here. That
        // book's playlist is replaced later, when playSongs loads this one.
        if (AudioPlayerHolder.service != null) {
            try {
                SongInfo song = AudioPlayerHolder.service.getCurrentSong();
                if (AudioPlayerHolder.service.isPlaying()&&adid!=song.getBookId()){
                    AudioPlayerHolder.service.setPlaying(false);
                }
            } catch (RemoteException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        showHeader();
        // The adid is handed as a string to the base activity's withParams. The listed control ids
        // go to withIdParams with an empty map.
        Map<String,Object> map = new HashMap<>();
        map.put("adid",String.valueOf(adid));
        withParams(this,map);
        HashMap<String,Object> ids = new HashMap<>();
        withIdParams(parseTrackIds("ivPlayOrPause,ivNext,ivPre,tvMulu,tvTime"),ids);
    }

    /**
     * Attaches a SingleTrackerItem carrying the book's Adid to the five player controls through
     * the base activity's withIds.
     */
    private void showHeader() {
        withIds(new int[]{R.id.tvMulu, R.id.tvTime, R.id.ivPlayOrPause, R.id.ivNext, R.id.ivPre},
                new SingleTrackerItem(String.valueOf(audioBook.Adid)));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The sleep stop time is a millisecond timestamp stored as text under "SettingAudioStopTime",
     * and "0" means unset. A positive value starts a one-second countdown of the time left; for
     * example, a stop time 600000 ms ahead counts down from ten minutes. Otherwise the label gets
     * its idle text, grey colour and icon.
     */
    private void showFooter() {
        long endTime = Long.valueOf(QDConfig.getInstance().GetSetting("SettingAudioStopTime", "0"));
        if (endTime > 0) {
            sleepTimer = new SleepTimer(endTime - System.currentTimeMillis(), 1000);
            sleepTimer.start();
        } else {
            timerView.setText(R.string.timing);
            timerView.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
            timerIcon.setImageResource(R.drawable.v680_ic_time);
        }
    }

    /**
     * Puts the play button into a spinning loading state, then picks a source. With no network it
     * posts message 6 to load the cached book and the local chapters. With network it starts three
     * independent requests: book detail, chapter list, and coupon notice. The retry button and
     * onNewIntent use the same path.
     */
    private void refreshAudio() {
        playPauseButton.clearAnimation();
        playPauseButton.setImageResource(R.drawable.v680_icon_panel_loading);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.audio_rotate);
        anim.setInterpolator(new LinearInterpolator());
        playPauseButton.startAnimation(anim);
        if (!NetworkUtil.isNetworkAvailable()) {
            Message message = Message.obtain();
            message.what = 6;
            handler.sendMessage(message);
        } else {
            loadBookDetail(adid);
            loadChapterList(adid);
            showLoadingMore();
        }
    }

    /**
     * Fetches the coupon notice. A CouponAmount of 0 or less clears audioSquare, which hides the
     * coupon row. A positive amount stores the amount and remark, and shows the red dot on the
     * more button if this user has not opened the menu yet.
     */
    private void showLoadingMore() {
        BookApi.requestNotices(this, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                if (json != null) {
                    JSONObject data = json.optJSONObject("Data");
                    if (data != null) {
                        final int couponAmount = data.optInt("CouponAmount");
                        final String remark = data.optString("RemarksText");
                        if (couponAmount <= 0) {
                            audioSquare = null;
                        } else {
                            if (audioSquare == null) {
                                audioSquare = new AudioSquareItem();
                            }
                            audioSquare.setCouponAmount(couponAmount);
                            audioSquare.setDescription(remark);
                            // The key is prefixed with the user id, so each account has its own
                            // dot flag. Opening the more menu sets it to "1", after which the dot
                            // stays hidden.
                            String key = QDUserManager.getInstance().getUserId() + "-SettingAudioDetailMenuDot";
                            int isClick = Integer.parseInt(QDConfig.getInstance().GetSetting(key, "0"));
                            if (couponAmount > 0 && isClick == 0) {
                                dotImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }


            @Override
            public void onFailure(QDHttpResp resp) {
                Logger.e("getAudioWelfare error");
            }
        });

    }

    /**
     * Loads the cover images for adid: the plain cover into bookCover, and a copy blurred with
     * radius 25 as the header background. A fixed mask bitmap becomes the mask layout's
     * background. Nothing happens while audioBook is null.
     */
    private void notifyLanguageChanged() {
        if (audioBook != null) {
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO_SQUARE, adid, bookCover, 0, 0);
            Glide.with(AudioPlayActivity.this).load(CoverUrlBuilder.getAudioCoverUrl(adid)).apply(new RequestOptions().transform(new BlurTransformation(25))).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    Drawable[] array = new Drawable[2];
                    array[0] = resource;
                    array[1] = new ColorDrawable(Color.parseColor("#7f000000"));
                    // The layer list draws the blurred cover first and the half-transparent black
                    // colour over it, which darkens the header behind its text.
                    LayerDrawable layerDrawable = new LayerDrawable(array);
                    topLayout.setBackgroundDrawable(layerDrawable);
                }
            });
            Bitmap maskBmp = BitmapLoader.decodeResource(AudioPlayActivity.this, R.drawable.bg_mask_audio_detail);
            maskLayout.setBackgroundDrawable(new BitmapDrawable(maskBmp));
        }
    }

    /**
     * Binds every player view field. The directory entry starts disabled and grey because there is
     * nothing to list yet; message 1 enables it once a chapter list arrives.
     */
    private void showPrepare() {
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        directoryLayout = (LinearLayout) findViewById(R.id.layoutMulu);
        timeLayout = (LinearLayout) findViewById(R.id.layoutTime);
        bookLayout = (RelativeLayout) findViewById(R.id.rl_book);
        errorLayout = (LinearLayout) findViewById(R.id.layout_error);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        bookCover = (ImageView) findViewById(R.id.ivBook);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        topTab = findViewById(R.id.tabTop);
        moreButton = (ImageView) findViewById(R.id.mTopMoreBtn);
        hasBookView = (TextView) findViewById(R.id.tvHasBook);
        dotImage = (ImageView) findViewById(R.id.dotImg);


        directoryIcon = (ImageView) findViewById(R.id.ivMulu);

        titleView = (TextView) findViewById(R.id.showbook_activity_text);
        chapterNameView = (TextView) findViewById(R.id.tvChapterName);
        directoryView = (TextView) findViewById(R.id.tvMulu);
        timerView = (TextView) findViewById(R.id.tvTime);
        countDownView = (TextView) findViewById(R.id.tvCountDown);
        timerIcon = (ImageView) findViewById(R.id.ivTimeDown);

        previousButton = (ImageView) findViewById(R.id.ivPre);
        nextButton = (ImageView) findViewById(R.id.ivNext);

        currentTimeView = (TextView) findViewById(R.id.tvCurrent);
        anchorView = (TextView) findViewById(R.id.tvAnchor);
        totalTimeView = (TextView) findViewById(R.id.tvTotal);
        playPauseButton = (ImageView) findViewById(R.id.ivPlayOrPause);
        maskLayout = (LinearLayout) findViewById(R.id.maskLayout2);
        cdImage = (ImageView) findViewById(R.id.ivCD);
        commentIcon = (ImageView) findViewById(R.id.iv_ping_lun);
        tryAgainView = (TextView) findViewById(R.id.tv_try_again);
        baseInfoLayout = (LinearLayout) findViewById(R.id.ll_base_info);
        directoryLayout.setEnabled(false);
        directoryIcon.setImageResource(R.drawable.v680_ic_mulu_grey);
        directoryView.setTextColor(ContextCompat.getColor(this, R.color.color_9b9b9b));
    }

    private void setListeners() {
        // The seek bar uses units of 1/10000 of the song. updateProgress and the seek listener
        // both depend on this scale.
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(seekListener);
        moreButton.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        directoryLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        bookLayout.setOnClickListener(this);
        tryAgainView.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
    }

    /**
     * The three payment actions and the login action are app-wide broadcasts; the rest come from
     * the player service. A filter missing any of these would leave the matching receiver branch
     * dead.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioActions.ACTION_REPORT_PLAY);
        filter.addAction(AudioActions.ACTION_STATE_CHANGED);
        filter.addAction(AudioActions.ACTION_CHAPTER_CHANGED);
        filter.addAction(AudioActions.ACTION_PLAY_STATE);
        filter.addAction(AudioActions.ACTION_PAUSE);
        filter.addAction(AudioActions.ACTION_NEED_BUY);
        filter.addAction(AudioActions.ACTION_ERROR);
        filter.addAction(AudioActions.ACTION_SERVICE_STATE);
        filter.addAction("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE");
        filter.addAction("com.jaltelio.QDReader.QQWALLET_PAY");
        filter.addAction("com.jaltelio.QDReader.WECHAT_PAY");
        filter.addAction("com.jaltelio.QDReader.ALIPAY");
        registerReceiver(receiver, new IntentFilter(filter));
    }

    /**
     * Hides the error panel and shows the book's details. The link to the text book appears only
     * when the audio book is tied to one (BookId > 0). For a limited-free book, the countdown
     * label shows the time left until EndTime.
     */
    private void updateBookInfo() {
        errorLayout.setVisibility(View.GONE);
        hasBookView.setVisibility(audioBook != null && audioBook.BookId > 0 ? View.VISIBLE : View.GONE);
        if (audioBook != null) {
            titleView.setText(TextUtils.isEmpty(audioBook.AudioName) ? "" : audioBook.AudioName);
            if (audioBook.IsFreeLimit == 1) {
                String timerStr = DateFormatUtil.formatDaysHoursMinutes(audioBook.EndTime - System.currentTimeMillis());
                countDownView.setText(String.format(getString(R.string.audio_xianshimianfei), timerStr));
            }
        }
    }

    /**
     * Binds to the player service. Once connected, it either syncs with the playlist already
     * loaded or loads these songs and starts the wanted chapter. A null or empty array returns at
     * once. Binding errors are logged; errors inside the connection callback are printed and
     * swallowed.
     */
    private void playSongs(final SongInfo[] songs) {
        if (songs == null || songs.length == 0) {
            return;
        }
        try {
            AudioPlayerHolder.bindService(this, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    try {
                        AudioPlayerHolder.service.setPlayMode(12);
                        SongInfo[] playlist = AudioPlayerHolder.service.getSongs();
                        SongInfo song = AudioPlayerHolder.service.getCurrentSong();
                        long chapterId = audioBook.getCurChapterId();
                        boolean needReplay = false;
                        // needReplay is set when the service's current song is not the chapter
                        // this screen wants. It forces the reload path even when the playlists are
                        // identical.
                        if (song != null && ((int) song.getId()) != chapterId) {
                            needReplay = true;
                        }
                        // Fast path. The service is not in state 2, already holds the same songs,
                        // and is on the wanted chapter, so only the UI is synced. State 3 is
                        // additionally followed by play().
                        if (AudioPlayerHolder.service.getPlayState() != 2 && playlist != null && FileSizeFormatter.isSameSongs(playlist, songs) && !needReplay) {
                            scheduleProgressUpdate(100);
                            updatePlayState();
                            updateChapterInfo();
                            if (AudioPlayerHolder.service.getPlayState() == 3) {
                                AudioPlayerHolder.service.play();
                            }
                        } else {
                            // The outgoing song and its position are captured before setSongs
                            // replaces the playlist. This lets its progress be saved after the new
                            // chapter starts; a service that is not playing saves nothing.
                            SongInfo oldSong = null;
                            long position = 0;
                            if (AudioPlayerHolder.service.isPlaying()) {
                                oldSong = AudioPlayerHolder.service.getCurrentSong();
                                position = AudioPlayerHolder.service.getPosition();
                            }
                            AudioPlayerHolder.service.setSongs(songs, null);
                            // SongInfo indexes are 1-based, and the default is the first song. The
                            // loop keeps the last song whose id matches the current chapter. For
                            // example, ids 5001 (index 1) and 5002 (index 2) with chapter 5002
                            // give index 2, which is played with playIndex(1).
                            int index = 1;
                            if (audioBook != null) {
                                long id = audioBook.getCurChapterId();
                                for (SongInfo item : songs) {
                                    if (id == item.getId()) {
                                        index = item.getIndex();
                                    }
                                }
                            }
                            // Streaming over mobile data needs confirmation when
                            // "SettingMobilePlayAudio" is 0 and the chosen chapter's file is not
                            // cached. An out-of-range index checks id 0 instead. If the dialog is
                            // never confirmed, nothing plays and the old progress is not saved.
                            if (NetworkUtil.isMobileNetwork() && Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0")) == 0 && !isChapterDownloaded(adid, index >= 1 && index <= songs.length ? songs[index - 1].getId() : 0)) {
                                // Final copies, because the dialog's anonymous listener can only
                                // capture effectively final locals.
                                final int finalIndex = index;
                                final SongInfo finalOldSong = oldSong;
                                final long finalPosition = position;
                                new MobilePlayAudioNotifyDialog(AudioPlayActivity.this, adid, new MobilePlayAudioNotifyDialog.OnOpenListener() {
                                    @Override
                                    public void onOpenClicked() {
                                        QDToast.show(AudioPlayActivity.this, R.string.mobile_play_audio_open, true);
                                        try {
                                            AudioPlayerHolder.service.playIndex(finalIndex - 1);
                                            // needSeek makes the first progress tick with a known
                                            // duration jump to the shelf's saved offset. The
                                            // scheduled update is what runs that tick.
                                            needSeek = true;
                                            scheduleProgressUpdate(1000);
                                            if (finalOldSong != null) {
                                                AudioBookHelper.saveSongProgress(finalOldSong, finalPosition);
                                            }
                                        } catch (RemoteException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                }).showFullWidth();
                            } else {
                                // Without the mobile-data gate the chapter starts immediately, and
                                // the saved-offset seek and old-song save follow the same order as
                                // in the dialog branch.
                                AudioPlayerHolder.service.playIndex(index - 1);
                                needSeek = true;
                                scheduleProgressUpdate(1000);
                                if (oldSong != null) {
                                    AudioBookHelper.saveSongProgress(oldSong, position);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName classname) {
                }
            });
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Runs on the main thread for messages this class posts. Message 1 carries a SongInfo[]
     * playlist to play, 2 reports a failed play-info request, 4 means audioBook was filled from
     * the server, and 6 starts the offline path. Other codes fall through, and the method always
     * returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                directoryLayout.setEnabled(true);
                directoryView.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
                directoryIcon.setImageResource(R.drawable.v680_ic_mulu);
                // With no chapter requested and the screen not opened from the directory, a shelf
                // entry's saved Position becomes the chapter playSongs looks for.
                BookItem item = BookShelfManager.getInstance().findByQdBookId(adid);
                if (item != null && audioBook != null) {
                    if (chapterId == 0 && !fromDir) {
                        audioBook.setCurChapterId(item.Position);
                    }
                }
                songs = (SongInfo[]) msg.obj;
                // The spinner stops before playSongs because playback may not start at once; for
                // example, it can wait on the mobile-data dialog.
                playPauseButton.clearAnimation();
                playPauseButton.setImageResource(R.drawable.v680_icon_panel_play);
                playSongs(songs);
                break;
            case 2:
                showLoadError();
                break;
            case 4:
                notifyLanguageChanged();
                updateBookInfo();
                // Saves the filled book for offline use, then adds a browse-history entry or
                // touches the existing one, so the book appears once in history.
                AudioBookDao.save(audioBook);
                if (!BrowseHistoryDao.hasBrowseHistory(adid)) {
                    BrowseHistoryDao.addBrowseHistory(buildBookItem(), "audio");
                } else {
                    BrowseHistoryDao.touchBrowseHistory(adid);
                }
                // For a limited-free book, a toast tells how long the free period still lasts.
                if (audioBook != null && audioBook.IsFreeLimit == 1) {
                    showWelfareToast(audioBook.EndTime, audioBook.IsFreeLimitMsg);
                }
                break;
            case 6:
                // Offline path. The cached book replaces audioBook, and with no cache the error
                // panel appears. Chapters still load from local storage; a non-empty list comes
                // back as message 1, so playback starts the same way as online.
                AudioBookItem book = AudioBookDao.load(adid);
                if (book != null) {
                    audioBook = book;
                    notifyLanguageChanged();
                    updateBookInfo();
                } else {
                    showLoadError();
                }
                chapterHelper.load(adid, new ChapterLoader.LoadCallback() {
                    @Override
                    public void onLoaded(ArrayList<ChapterItem> data) {
                        SongInfo[] song = toSongInfos(data);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = song;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onEmpty() {
                        // An empty local list only stops the spinner, leaving the play icon and no
                        // playlist.
                        playPauseButton.clearAnimation();
                        playPauseButton.setImageResource(R.drawable.v680_icon_panel_play);
                    }
                });
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Retries buying the current chapter after a payment broadcast or a result with request code
     * 119. It requests chapter info with the stored auto-buy flag. Only the insufficient-balance
     * callback acts, and only when orderDialog already exists; the dialog is then set up again and
     * asked to buy directly instead of being shown.
     */
    private void autoBuyChapter() {
        if (AudioPlayerHolder.service != null) {
            try {
                SongInfo info = AudioPlayerHolder.service.getCurrentSong();
                if (info != null && info.getBookItem() != null) {
                    int autoBuyChapter = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioBookAutoBuy", "0"));
                    BookApi.requestChapterInfo(getApplicationContext(), info.getBookId(), info.getId(), autoBuyChapter, new BookApi.ChapterInfoCallback() {
                        @Override
                        public void onChapterInfo(String chapterContent, int ttsMode) {

                        }

                        @Override
                        public void onInsufficientBalance(Bundle data) {
                            if (data != null) {
                                final long balance = data.getLong("Balance");
                                final ChapterItem chapter = data.getParcelable("ChapterItem");
                                if (orderDialog != null) {
                                    orderDialog.setup(AudioPlayActivity.this, adid, balance, chapter, audioBook.ChargeType, new AudioBuyDialog.BuyCallback() {
                                        @Override
                                        public void onBuySuccess() {
                                            QDToast.show(AudioPlayActivity.this, R.string.dingyue_chenggong, true);
                                            // playChapter takes a 0-based position while
                                            // ChapterIndex is 1-based, so a bought chapter 5 plays
                                            // position 4.
                                            playChapter(chapter.ChapterIndex - 1);
                                        }

                                        @Override
                                        public void onBuyFailure(int errCode, String message) {
                                            // Error code 401 opens the base activity's reward
                                            // dialog; any other failure shows the message it came
                                            // with.
                                            if (errCode == 401) {
                                                showRewardDialog();
                                            } else {
                                                QDToast.show(AudioPlayActivity.this, message, false);
                                            }
                                        }
                                    });
                                    orderDialog.refresh();
                                    orderDialog.buyChapter();
                                }
                            }
                        }

                        @Override
                        public void onMessage(String message) {

                        }
                    });
                }
            } catch (RemoteException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    /**
     * Shows the service's current song as its 1-based index and name, formatted by
     * R.string.audio_chapter_name, plus the anchor line when the book has an anchor name. It also
     * records the song id as the book's current chapter, so later playSongs calls compare against
     * it. A RemoteException is only logged.
     */
    private void updateChapterInfo() {
        try {
            SongInfo song = AudioPlayerHolder.service.getCurrentSong();
            if (song != null && song.getSongName() != null) {
                String title = String.format(getString(R.string.audio_chapter_name), String.valueOf(song.getIndex()), song.getSongName());
                chapterNameView.setText(title);
                if (audioBook != null && !TextUtils.isEmpty(audioBook.AnchorName)) {
                    // The anchor text comes from the song's own book item; the audioBook check
                    // only decides whether the line is shown.
                    String anchorAndAuthor = String.format(getResources().getString(R.string.listen_book_anchor), song.getBookItem().AnchorName);
                    anchorView.setText(anchorAndAuthor);
                }
                audioBook.setCurChapterId(song.getId());
            }
        } catch (RemoteException e) {
            Logger.d(e.getMessage());
        }
    }

    /**
     * 定时器
     */
    private class SleepTimer extends BaseCountDownTimer {

        /**
         * Ticks every countDownInterval ms until millisInFuture has passed, painting the label red
         * with the time left. onFinish restores the grey idle label and icon. It only changes the
         * UI; stopping playback is not done here.
         */
        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String text = FileSizeFormatter.formatDuration(millisUntilFinished);
            timerView.setText(text);
            timerView.setTextColor(ContextCompat.getColor(AudioPlayActivity.this, R.color.color_d43c33));
            timerIcon.setImageResource(R.drawable.v680_ic_time_red);
        }

        @Override
        public void onFinish() {
            timerView.setText(getString(R.string.timing));
            timerView.setTextColor(ContextCompat.getColor(AudioPlayActivity.this, R.color.color_4a4a4a));
            timerIcon.setImageResource(R.drawable.v680_ic_time);
        }
    }

    /**
     * Starts the progress loop at most once per activity. The flag is never cleared, so later
     * calls do nothing, whatever their delay, while the runnable keeps reposting itself. onDestroy
     * removes the pending runnable.
     */
    private void scheduleProgressUpdate(long delay) {
        if (!progressScheduled) {
            handler.postDelayed(progressRunnable, delay);
            progressScheduled = true;
        }
    }

    /**
     * True once the progress runnable has been posted. It keeps scheduleProgressUpdate from
     * starting a second copy of the loop.
     */
    boolean progressScheduled = false;
    /**
     * Refreshes the seek bar and time labels, then reposts itself after the delay that
     * updateProgress returns. That delay is 500 ms on every path.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long delay = updateProgress();
            handler.postDelayed(progressRunnable, delay);
        }
    };

    /**
     * Polls the service. Only for play states 0, 1 and 5 are the buffer bar, position, total time
     * and pending seek updated. Any other state, an unbound service or a failing call leaves the
     * views unchanged and asks for the next poll in 500 ms.
     */
    private long updateProgress() {
        if (AudioPlayerHolder.service == null)
            return 500;

        try {
            switch (AudioPlayerHolder.service.getPlayState()) {
                case 0:
                case 1:
                case 5: {
                    long bytesTotal = AudioPlayerHolder.service.getTotalBytes();
                    long bytesCached = AudioPlayerHolder.service.getBufferedBytes();
                    // The buffered share is in 1/10000 units; for example, 3 MB cached of 12 MB
                    // gives 100*100*3/12 = 2500. A full buffer goes straight to 10000, and an
                    // unknown total shows 0.
                    if (bytesTotal > 0) {
                        if (bytesCached == bytesTotal) {
                            seekBar.setSecondaryProgress(10000);
                        } else {
                            seekBar.setSecondaryProgress((int) (100 * 100 * bytesCached / bytesTotal));
                        }
                    } else {
                        seekBar.setSecondaryProgress(0);
                    }

                    // The position is capped at the duration so the bar cannot pass its end.
                    // formatTime is given seconds, hence duration / 1000.
                    long pos = AudioPlayerHolder.service.getPosition();
                    duration = AudioPlayerHolder.service.getDuration();
                    if (duration < 0) {
                        duration = 0;
                    }
                    if (pos > duration) {
                        pos = duration;
                    }
                    totalTimeView.setText(FileSizeFormatter.formatTime(duration / 1000));
                    // One-time seek after a new chapter starts. It waits until the duration is
                    // known, then jumps to the shelf's saved Position2 unless fromDir is set or
                    // the offset is 0, and clears needSeek either way.
                    if (duration > 0 && needSeek) {
                        BookItem item = BookShelfManager.getInstance().findByQdBookId(adid);
                        if (item != null) {
                            if (item.Position2 > 0 && !fromDir) {
                                AudioPlayerHolder.service.seekTo(item.Position2);
                            }
                        }
                        needSeek = false;
                    }
                    // Example: pos 30000 ms of 120000 ms shows 30 seconds and sets progress
                    // 100*100*30000/120000 = 2500. The arithmetic is in long, so the product does
                    // not overflow for normal lengths.
                    if (pos >= 0 && duration > 0) {
                        long postion = pos / 1000;
                        if (postion < 0)
                            postion = 0;
                        if (postion > duration)
                            postion = duration;
                        currentTimeView.setText(FileSizeFormatter.formatTime(postion));
                        seekBar.setProgress((int) (100 * 100 * pos / duration));
                    } else {
                        currentTimeView.setText("00:00");
                        seekBar.setProgress(0);
                    }

                    return 500;
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return 500;
    }

    /**
     * Set right after a new chapter is started. updateProgress uses it to restore the saved offset
     * once, then clears it.
     */
    private boolean needSeek = false;
    /**
     * Only the release is handled, so the player seeks once per drag, not per step. Progress
     * becomes a position as duration * progress / 10000; for example, 2500 on a 120000 ms song
     * seeks to 30000 ms and shows 30 seconds. With duration 0 it seeks to 0 and leaves the label
     * as it was.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (AudioPlayerHolder.service == null)
                return;
            try {
                int progress = bar.getProgress();
                long newpos = (duration * progress / 10000);
                Logger.e("onStopTrackingTouch", "pos:" + newpos + ",progress:" + progress + ",mDuration:" + duration + "");
                AudioPlayerHolder.service.seekTo(newpos);
                if (duration > 0) {
                    long sec = (duration * progress / 10000) / 1000;
                    currentTimeView.setText(FileSizeFormatter.formatTime(sec));
                }
            } catch (Exception e) {
                Logger.d(e.getMessage());
            }
        }
    };

    // 1500ms 内的重复点击返回 true
    private long lastClickTime = 0;

    /**
     * The window starts at the last accepted click and is not extended by rejected ones. Clicks at
     * 0, 1000 and 1600 ms return false, true and false. The method is synchronized so reads and
     * writes of lastClickTime stay paired.
     */
    public synchronized boolean onNoticeClick() {
        boolean ret = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1500) {
            ret = true;
        } else {
            lastClickTime = currentTime;
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Stops everything this screen started: event-bus registration, the progress loop and all
        // queued messages, the receiver, the sleep timer, the CD animation, and finally the
        // service binding. An error while unbinding is only printed.
        super.onDestroy();

        EventBus.getInstance().unregister(this);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        if (coverAnimator != null) {
            coverAnimator.cancel();
        }

        try {
            AudioPlayerHolder.unbindService(this);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Does nothing before the more menu has been built for the first time.
     */
    public void dismissMoreMenu() {
        if (moreMenu != null)
            moreMenu.dismiss();
    }

    /**
     * Inflates the menu view and wires its rows only on the first call. The auto-buy, mobile-data
     * and coupon rows are refreshed from current settings on every call, and a new popup is built
     * each time, so the menu reflects changes made elsewhere.
     */
    private void initMoreMenu() {
        if (moreMenuView == null) {
            moreMenuView = LayoutInflater.from(this).inflate(R.layout.play_menu_top_more, null);
            moreMenuView.setTag("Reader");
            topMoreLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutTopMore);
            feedBackLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutFeedBack);
            autoBuyIcon = (ImageView) moreMenuView.findViewById(R.id.imgAutoBuy);
            autoBuyText = (TextView) moreMenuView.findViewById(R.id.txvAutoBuy);
            autoBuyLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutAutoBuy);
            detailLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutDetail);
            mobilePlayText = (TextView) moreMenuView.findViewById(R.id.txvMobilePlay);
            mobilePlayIcon = (ImageView) moreMenuView.findViewById(R.id.imgMobilePlay);
            mobilePlayLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutMobilePlay);
            couponText = (TextView) moreMenuView.findViewById(R.id.txvCoupon);
            couponIcon = (ImageView) moreMenuView.findViewById(R.id.imgCoupon);
            couponLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutCoupon);
            menuScrollView = (ScrollView) moreMenuView.findViewById(R.id.scollView);
            menuScrollView.setBackgroundResource(R.drawable.qdmorepop_bg);
            arrowIcon = (ImageView) moreMenuView.findViewById(R.id.arrow);
            nightViewIcon = (ImageView) moreMenuView.findViewById(R.id.nightView);
            nightViewIcon.setBackgroundResource(R.drawable.round_2_81000000_bg);
            setMenuNightMode(false);


            mobilePlayLayout.setOnClickListener(this);
            detailLayout.setOnClickListener(this);
            autoBuyLayout.setOnClickListener(this);
            feedBackLayout.setOnClickListener(this);
            couponLayout.setOnClickListener(this);
        }
        // The auto-buy row reflects "SettingAudioBookAutoBuy"; 1 shows it as enabled in red,
        // anything else in the default colour.
        if (Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioBookAutoBuy", "0")) == 1) {
            autoBuyText.setText(R.string.audio_auto_buy_open);
            autoBuyIcon.setImageResource(R.drawable.ic_comic_menu_auto_buy_selected);
            autoBuyText.setTextColor(ContextCompat.getColor(this, R.color.color_ed424b));
        } else {
            autoBuyText.setText(R.string.zidongdingyuexiayiji);
            autoBuyText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
            autoBuyIcon.setImageResource(R.drawable.v7_dingyue_heise);
        }
        if (Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0")) == 1) {
            mobilePlayText.setText(R.string.mobile_play_audio_open);
            mobilePlayText.setTextColor(ContextCompat.getColor(this, R.color.color_ed424b));
            mobilePlayIcon.setImageResource(R.drawable.v7_ic_tingshu_network_red);
        } else {
            mobilePlayText.setText(R.string.mobile_play_audio);
            mobilePlayText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
            mobilePlayIcon.setImageResource(R.drawable.v7_ic_tingshu_network);
        }
        // The coupon row is visible only while a positive coupon amount is known from
        // showLoadingMore or fetchCoupon.
        if (audioSquare != null && audioSquare.getCouponAmount() > 0) {
            int couponAmount = audioSquare.getCouponAmount();
            String remark = audioSquare.getDescription();
            String coupon = String.format(getString(R.string.coupon_audio), couponAmount);
            couponText.setText(coupon);
            couponIcon.setImageResource(R.drawable.v7_ic_tingshu_quan);
            couponLayout.setVisibility(View.VISIBLE);
        } else {
            couponLayout.setVisibility(View.GONE);
        }
        // In landscape the popup gets a fixed width and a height of 1080 px minus the status bar
        // and a top offset. In portrait it is 180 dp wide and as tall as its content.
        int widthToUse = (int) getResources().getDimension(R.dimen.length_190);
        int heightToUse = 1080 - ScreenUtil.getStatusBarHeight() - (int) getResources().getDimension(R.dimen.length_47);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            moreMenu = new QDPopupWindow(moreMenuView, dpToPx(180.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            moreMenu = new QDPopupWindow(moreMenuView, widthToUse, heightToUse);
        }
        // Focusable and outside-touchable, with a background drawable set, so a touch outside the
        // popup dismisses it.
        moreMenu.setFocusable(true);
        moreMenu.setOutsideTouchable(true);
        moreMenu.setClippingEnabled(true);
        moreMenu.setBackgroundDrawable(new BitmapDrawable());
        moreMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        moreMenu.setAnimationStyle(R.style.ReadMenu_PopupWin_Anim_Style);
        moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }


    /**
     * Swaps the arrow and background drawables and sets the scroll view's top margin: 10 dp in
     * night mode, 6 dp otherwise. The dark overlay is shown only in night mode. Before the menu
     * view is inflated these views are null and the call changes nothing.
     */
    public void setMenuNightMode(boolean state) {
        if (state) {
            if (arrowIcon != null) {
                arrowIcon.setBackgroundResource(R.drawable.v7_icon_pop_arrow_night);
                menuScrollView.setBackgroundResource(R.drawable.round_2_ffffff_bg);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuScrollView.getLayoutParams();
                layoutParams.setMargins(0, DensityUtil.dp2px(10.0F), 0, 0);
            }
            if (nightViewIcon != null) {
                nightViewIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (arrowIcon != null) {
                menuScrollView.setBackgroundResource(R.drawable.qdmorepop_bg);
                arrowIcon.setBackgroundResource(R.drawable.v7_icon_pop_arrow);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuScrollView.getLayoutParams();
                layoutParams.setMargins(0, DensityUtil.dp2px(6.0F), 0, 0);
            }
            if (nightViewIcon != null) {
                nightViewIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.iv_ping_lun:
                shareAudio();
                break;

            case R.id.mTopMoreBtn:
                if (!isFinishing()) {
                    // Opening the menu hides the red dot and stores the per-user flag, so
                    // showLoadingMore does not show the dot again for this account.
                    dotImage.setVisibility(View.GONE);
                    String key = QDUserManager.getInstance().getUserId() + "-SettingAudioDetailMenuDot";
                    QDConfig.getInstance().SetSetting(key, "1");
                    initMoreMenu();
                    int statusBarHeight = ScreenUtil.getStatusBarHeight();
                    // Anchored at the top end, below the status bar plus a fixed offset.
                    moreMenu.showAtLocation(v, Gravity.END | Gravity.TOP, 0, statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.length_30));
                }
                break;

            case R.id.rl_book:
                UedasUidLoader.track("qd_Z06", false, new IdNamePair(20161017, String.valueOf(adid)));
                if (audioBook != null && audioBook.BookId > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("QDBookId", audioBook.BookId);
                    intent.setClass(this, QDReaderActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_try_again:
                refreshAudio();
                break;
            case R.id.layoutMulu:
                UedasUidLoader.track("qd_Z09", false, new IdNamePair(20161017, String.valueOf(adid)));
                // Opens the directory for this book, passing 1 when ChargeType is 2 and 0
                // otherwise.
                AudioDirectoryActivity.start(this, adid, audioBook.ChargeType == 2 ? 1 : 0);
                break;
            case R.id.ivPlayOrPause:
                try {
                    // When the service's current song belongs to this book, a non-playing service
                    // in any state but 4 or 5 is started behind the mobile-data check: restart()
                    // for states 1 and 6, play() otherwise. In every other case setPlaying(false)
                    // is sent. If the service is on another book, or unbound while a playlist
                    // exists, the chapter list is reloaded, which leads back to playSongs.
                    if (AudioPlayerHolder.service != null) {
                        SongInfo song = AudioPlayerHolder.service.getCurrentSong();
                        if (song != null && song.getBookId() == adid) {
                            if (!AudioPlayerHolder.service.isPlaying() && AudioPlayerHolder.service.getPlayState() != 4 && AudioPlayerHolder.service.getPlayState() != 5) {
                                if (NetworkUtil.isMobileNetwork() && Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0")) == 0 && !isChapterDownloaded(adid, song.getId())) {
                                    new MobilePlayAudioNotifyDialog(AudioPlayActivity.this, adid, new MobilePlayAudioNotifyDialog.OnOpenListener() {
                                        @Override
                                        public void onOpenClicked() {
                                            QDToast.show(AudioPlayActivity.this, R.string.mobile_play_audio_open, true);
                                            UedasUidLoader.track("qd_Z12", false, new IdNamePair(20161017, String.valueOf(adid)));
                                            try {
                                                if (AudioPlayerHolder.service.getPlayState() == 1 || AudioPlayerHolder.service.getPlayState() == 6) {
                                                    AudioPlayerHolder.service.restart();
                                                } else {
                                                    AudioPlayerHolder.service.play();
                                                }
                                                updatePlayState();
                                            } catch (RemoteException e) {
                                                ThrowableExtension.printStackTrace(e);
                                            }
                                        }
                                    }).showFullWidth();
                                } else {
                                    UedasUidLoader.track("qd_Z12", false, new IdNamePair(20161017, String.valueOf(adid)));
                                    try {
                                        if (AudioPlayerHolder.service.getPlayState() == 1 || AudioPlayerHolder.service.getPlayState() == 6) {
                                            AudioPlayerHolder.service.restart();
                                        } else {
                                            AudioPlayerHolder.service.play();
                                        }
                                        updatePlayState();
                                    } catch (RemoteException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            } else {
                                UedasUidLoader.track("qd_Z14", false, new IdNamePair(20161017, String.valueOf(adid)));
                                AudioPlayerHolder.service.setPlaying(false);
                            }
                        } else {
                            loadChapterList(adid);
                        }
                    } else {
                        if (songs != null) {
                            loadChapterList(adid);
                        }
                    }
                } catch (RemoteException e) {
                }
                break;
            case R.id.ivNext:
                UedasUidLoader.track("qd_Z11", false, new IdNamePair(20161017, String.valueOf(adid)));
                // Repeat presses within 1500 ms are ignored. The mobile-data check looks at the
                // next song's id, or 0 if there is none. A playing song is stopped first, and
                // next() runs only when the current song belongs to this book.
                if (!onNoticeClick() && AudioPlayerHolder.service != null) {
                    try {
                        SongInfo current = AudioPlayerHolder.service.getNextSong();
                        if (NetworkUtil.isMobileNetwork() && Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0")) == 0 && !isChapterDownloaded(adid, current != null ? current.getId() : 0)) {
                            new MobilePlayAudioNotifyDialog(AudioPlayActivity.this, adid, new MobilePlayAudioNotifyDialog.OnOpenListener() {
                                @Override
                                public void onOpenClicked() {
                                    QDToast.show(AudioPlayActivity.this, R.string.mobile_play_audio_open, true);
                                    try {
                                        if (AudioPlayerHolder.service.isPlaying()) {
                                            AudioPlayerHolder.service.stop();
                                        }
                                        SongInfo song = AudioPlayerHolder.service.getCurrentSong();
                                        if (song != null && song.getBookId() == adid) {
                                            AudioPlayerHolder.service.next();
                                        }
                                    } catch (RemoteException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            }).showFullWidth();
                        } else {
                            try {
                                if (AudioPlayerHolder.service.isPlaying()) {
                                    AudioPlayerHolder.service.stop();
                                }
                                SongInfo song = AudioPlayerHolder.service.getCurrentSong();
                                if (song != null && song.getBookId() == adid) {
                                    AudioPlayerHolder.service.next();
                                }
                            } catch (RemoteException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
            case R.id.ivPre:
                UedasUidLoader.track("qd_Z10", false, new IdNamePair(20161017, String.valueOf(adid)));
                // Mirrors the next button, using getPreviousSong for the mobile-data check and
                // previous() to move.
                if (!onNoticeClick() && AudioPlayerHolder.service != null) {
                    try {
                        SongInfo current = AudioPlayerHolder.service.getPreviousSong();
                        if (NetworkUtil.isMobileNetwork() && Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0")) == 0 && !isChapterDownloaded(adid, current != null ? current.getId() : 0)) {
                            new MobilePlayAudioNotifyDialog(AudioPlayActivity.this, adid, new MobilePlayAudioNotifyDialog.OnOpenListener() {
                                @Override
                                public void onOpenClicked() {
                                    QDToast.show(AudioPlayActivity.this, R.string.mobile_play_audio_open, true);
                                    try {
                                        if (AudioPlayerHolder.service.isPlaying()) {
                                            AudioPlayerHolder.service.stop();
                                        }
                                        SongInfo song = AudioPlayerHolder.service.getCurrentSong();
                                        if (song != null && song.getBookId() == adid) {
                                            AudioPlayerHolder.service.previous();
                                        }
                                    } catch (RemoteException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            }).showFullWidth();
                        } else {
                            try {
                                if (AudioPlayerHolder.service.isPlaying()) {
                                    AudioPlayerHolder.service.stop();
                                }
                                SongInfo song = AudioPlayerHolder.service.getCurrentSong();
                                if (song != null && song.getBookId() == adid) {
                                    AudioPlayerHolder.service.previous();
                                }
                            } catch (RemoteException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
            case R.id.layoutTime:
                UedasUidLoader.track("qd_Z13", false, new IdNamePair(20161017, String.valueOf(adid)));
                // A timer set in this dialog comes back as an AudioTimerEvent, which restarts the
                // footer countdown.
                new AudioTimerDialog(this, adid).show();
                break;

            case R.id.layoutAutoBuy:
                // Toggles "SettingAudioBookAutoBuy" between "0" and "1" only when the base
                // activity's isRefreshing() returns true. Otherwise the reward dialog is shown and
                // the setting is left as it is.
                if (isRefreshing()) {
                    if (Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioBookAutoBuy", "0")) == 1) {
                        QDConfig.getInstance().SetSetting("SettingAudioBookAutoBuy", String.valueOf(0));
                        autoBuyText.setText(R.string.zidongdingyuexiayiji);
                        autoBuyText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                        autoBuyIcon.setImageResource(R.drawable.ic_comic_menu_auto_buy);
                        QDToast.show(this, R.string.cancel_autobuy_success, true);
                        UedasUidLoader.track("qd_Z23", false, new IdNamePair(20161017, String.valueOf(adid)));
                    } else {
                        QDConfig.getInstance().SetSetting("SettingAudioBookAutoBuy", String.valueOf(1));
                        autoBuyText.setText(R.string.audio_auto_buy_open);
                        autoBuyIcon.setImageResource(R.drawable.ic_comic_menu_auto_buy_selected);
                        autoBuyText.setTextColor(ContextCompat.getColor(this, R.color.color_ed424b));
                        QDToast.show(this, R.string.audio_auto_buy_open, true);
                        UedasUidLoader.track("qd_Z22", false, new IdNamePair(20161017, String.valueOf(adid)));
                    }
                    moreMenu.dismiss();
                } else {
                    showRewardDialog();
                }
                break;

            case R.id.layoutFeedBack:
                dismissMoreMenu();
                if (AudioPlayerHolder.service != null) {
                    try {
                        SongInfo songInfo = AudioPlayerHolder.service.getCurrentSong();
                        if (songInfo != null) {
                            // Feedback is filed against the chapter the service is on, so nothing
                            // is sent while the service has no current song.
                            new CommentReportHelper(this).feedbackAudio(adid, songInfo.getId());
                        }
                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;

            case R.id.tv_add_book:
                UedasUidLoader.track("qd_Z07", false, new IdNamePair(20161017, String.valueOf(adid)));
                // Adds the book with a toast; the silent add in handleChapterResponse uses the
                // same method.
                addToBookshelf(false);
                break;
            case R.id.layoutDetail:
                QDAudioDetailActivity.start(this, adid);
                break;

            case R.id.layoutMobilePlay:
                // Flips "SettingMobilePlayAudio" between "1" and "0". Every play path reads this
                // value to decide whether to ask before streaming over mobile data.
                if (Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0")) == 1) {
                    QDConfig.getInstance().SetSetting("SettingMobilePlayAudio", String.valueOf(0));
                    mobilePlayText.setText(R.string.mobile_play_audio_open);
                    mobilePlayText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                    mobilePlayIcon.setImageResource(R.drawable.v7_ic_tingshu_network);
                    QDToast.show(this, R.string.mobile_play_audio_close, true);
                    UedasUidLoader.track("qd_Z45", false, new IdNamePair(20161017, String.valueOf(adid)));
                } else {
                    QDConfig.getInstance().SetSetting("SettingMobilePlayAudio", String.valueOf(1));
                    mobilePlayText.setText(R.string.mobile_play_audio);
                    mobilePlayText.setTextColor(ContextCompat.getColor(this, R.color.color_ed424b));
                    mobilePlayIcon.setImageResource(R.drawable.v7_ic_tingshu_network_red);
                    QDToast.show(this, R.string.mobile_play_audio_open, true);
                    UedasUidLoader.track("qd_Z44", false, new IdNamePair(20161017, String.valueOf(adid)));
                }
                moreMenu.dismiss();
                break;
            case R.id.layoutCoupon:
                UedasUidLoader.track("qd_C231", false);
                dismissMoreMenu();
                // The dialog is built once. Its buy action requests the coupon for this book
                // through fetchCoupon and closes the dialog. setType(1) is applied on every show.
                if (couponDialog == null) {
                    couponDialog = new TicketBuyDialog(this, 2, new TicketBuyDialog.OnBuyClickListener() {
                        @Override
                        public void onBuy() {
                            fetchCoupon(adid);
                            couponDialog.dismiss();
                        }
                    });

                }
                couponDialog.setType(1);
                couponDialog.showFullWidth();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the comment screen for this audio book as QDBookType.AUDIO. Nothing happens while
     * audioBook is null.
     */
    private void shareAudio() {
        if (audioBook != null) {
            ActivityLauncher.openBookComments(this, audioBook.Adid, audioBook.AudioName, QDBookType.AUDIO.getValue(), 1, false);
        }
    }

    /**
     * Result 0 with Data shows a toast with the time left until EndTime and, if audioSquare
     * exists, stores the new coupon amount. A non-zero Result toasts the server's Message.
     * Unparsable JSON is sent on to onFailure, which toasts the response's error message.
     */
    private void fetchCoupon(long qdBookId) {
        UedasUidLoader.track("qd_C232", false);
        BookApi.requestAudioDetail(this, qdBookId, new ResponseListener() {
            public void onFailure(QDHttpResp resp) {
                QDToast.show(AudioPlayActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
            }

            public void onSuccess(QDHttpResp resp) {
                if (resp != null) {
                    JSONObject object = resp.toJson();
                    if (object == null) {
                        onFailure(resp);
                    } else {
                        int code = object.optInt("Result");
                        if (code == 0) {
                            JSONObject data = object.optJSONObject("Data");
                            if (data != null) {
                                int couponAmount = data.optInt("CouponAmount");
                                long endTime = data.optLong("EndTime");
                                String title = data.optString("RemarksText");
                                showWelfareToast(endTime, getString(R.string.audio_free_welfare));
                                if (audioSquare != null) {
                                    audioSquare.setCouponAmount(couponAmount);
                                }
                            }
                        } else {
                            String msg = object.optString("Message");
                            QDToast.show(AudioPlayActivity.this, msg, Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        });

    }

    /**
     * Splits the time left into whole hours and leftover minutes; for example, 9000000 ms gives 2
     * hours and 30 minutes. Nothing is shown once the end time has passed.
     */
    private void showWelfareToast(long endTimeTmp, String title) {
        long currentTime = System.currentTimeMillis();
        if (endTimeTmp > currentTime) {
            long time = endTimeTmp - currentTime;
            int hours = (int) (time / (60 * 60 * 1000));
            int min = (int) (time % (60 * 60 * 1000)) / (60 * 1000);
            QDToast.show(AudioPlayActivity.this, String.format(getString(R.string.coupon_audio_use_succ), title, String.valueOf(hours), String.valueOf(min)), Toast.LENGTH_LONG);
        }

    }

    /**
     * Maps the service's play state to the controls. States 1, 2 and 6 show the play icon and stop
     * the CD; 3, 4 and 5 show the spinning loading icon and stop the CD; any other value shows the
     * pause icon and spins the CD. Previous and next are disabled at the first and last playlist
     * positions, so a one-song list disables both.
     */
    private void updatePlayState() {
        try {
            if (AudioPlayerHolder.service != null) {
                int state = AudioPlayerHolder.service.getPlayState();
                Logger.d("lins", state + "");
                switch (state) {
                    case 1:
                    case 6:
                    case 2:
                        playPauseButton.clearAnimation();
                        playPauseButton.setImageResource(R.drawable.v680_icon_panel_play);
                        stopCoverRotation();
                        break;
                    case 4:
                    case 5:
                    case 3:
                        playPauseButton.clearAnimation();
                        playPauseButton.setImageResource(R.drawable.v680_icon_panel_loading);
                        Animation anim = AnimationUtils.loadAnimation(this, R.anim.audio_rotate);
                        anim.setInterpolator(new LinearInterpolator());
                        playPauseButton.startAnimation(anim);
                        stopCoverRotation();
                        break;
                    default:
                        playPauseButton.clearAnimation();
                        playPauseButton.setImageResource(R.drawable.v680_icon_panel_pause);
                        startCoverRotation();
                }

                // Buttons are made non-clickable rather than disabled; the grey images show the
                // blocked direction.
                int index = AudioPlayerHolder.service.getPlaylistIndex();
                if (index == 0) {
                    previousButton.setClickable(false);
                    previousButton.setImageResource(R.drawable.v680_ic_pre_grey);
                } else {
                    previousButton.setClickable(true);
                    previousButton.setImageResource(R.drawable.v680_ic_pre);
                }
                if (index == AudioPlayerHolder.service.getSongCount() - 1) {
                    nextButton.setClickable(false);
                    nextButton.setImageResource(R.drawable.v680_ic_next_grey);
                } else {
                    nextButton.setClickable(true);
                    nextButton.setImageResource(R.drawable.v680_ic_next);
                }
            }
        } catch (RemoteException e) {
        }
    }


    /**
     * Creates the CD animator once: a full turn every 4000 ms with linear timing, repeating
     * without end, since a repeat count of -1 is ValueAnimator.INFINITE. Later calls restart the
     * same animator.
     */
    private void startCoverRotation() {
        if (coverAnimator == null) {
            coverAnimator = ObjectAnimator.ofFloat(cdImage, "rotation", 0.0F, 360.0F);
            coverAnimator.setDuration(4000L);
            coverAnimator.setInterpolator(new LinearInterpolator());
            coverAnimator.setRepeatCount(-1);
        }
        coverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
            }
        });
        coverAnimator.start();
    }

    /**
     * Cancels only an animator that exists and is running, so calling it before the first rotation
     * does nothing.
     */
    private void stopCoverRotation() {
        if (coverAnimator != null && coverAnimator.isRunning()) {
            coverAnimator.cancel();
        }
    }

    /**
     * Stops the spinner, shows the error panel with its retry button, and toasts the text that
     * ErrorCode returns for -10004.
     */
    private void showLoadError() {
        playPauseButton.clearAnimation();
        playPauseButton.setImageResource(R.drawable.v680_icon_panel_play);
        errorLayout.setVisibility(View.VISIBLE);
        QDToast.show(this, ErrorCode.getResultMessage(-10004), false);
    }

    /**
     * Adds this audio book to the shelf with Position 1. The unread count comes from
     * getReverseIndex applied to the service's 0-based playlist index plus one, and index stays 0
     * when no service is bound. The text-book id is stored under "AudioReleId". Only a non-silent,
     * successful add shows a toast and saves the current chapter with offset 0.
     */
    private void addToBookshelf(boolean silent) {
        long chapterId = 0;
        int index = 0;
        try {
            if (AudioPlayerHolder.service != null) {
                index = AudioPlayerHolder.service.getPlaylistIndex();
                if (AudioPlayerHolder.service.getCurrentSong() != null) {
                    chapterId = AudioPlayerHolder.service.getCurrentSong().getId();
                }
            }
        } catch (RemoteException e) {
            ThrowableExtension.printStackTrace(e);
        }

        ChapterManager manager = ChapterManager.getInstance(adid, false);
        int unread = manager.getReverseIndex(index + 1);
        BookItem book = buildBookItem();
        book.Position = 1;
        book.UnReadChapter = unread;
        boolean ret = BookShelfManager.getInstance().addBook(book, silent, false);
        if (audioBook != null) {
            BookShelfManager.getInstance().setBookSetting(adid, "AudioReleId", String.valueOf(audioBook.BookId));
        }
        if (!silent && ret) {
            QDToast.show(AudioPlayActivity.this, R.string.yijiarushujia, true);
            BookShelfManager.getInstance().updateReadPosition(adid, chapterId, 0, 0.0F, unread);
        }
    }

    /**
     * A successful Result 0 with Data fills audioBook in place through applyAudioBookInfo, then
     * posts message 4 so the main thread refreshes the views. A request failure posts message 5.
     * Any other answer posts nothing.
     */
    private void loadBookDetail(long adid) {
        BookApi.requestBookInfo(AudioPlayActivity.this, adid, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp resp) {
                Message msg = Message.obtain();
                msg.what = 5;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                if (json != null) {
                    final int result = json.optInt("Result");
                    if (result == 0 && json.has("Data")) {
                        JSONObject dataObj = json.optJSONObject("Data");
                        if (dataObj != null) {
                            applyAudioBookInfo(audioBook, dataObj);
                            Message msg = Message.obtain();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the local chapter list, joins the chapter ids with "|", encodes them with TextEncoder
     * and sends them to loadPlayInfo. It also sends the local chapter count, which is 0 when the
     * book is not on the shelf. An empty local list sends an empty id string.
     */
    private void loadChapterList(long bookId) {
        long index = 0;
        BookItem item = BookShelfManager.getInstance().findByQdBookId(adid);
        if (item != null) {
            index = ChapterManager.getInstance(adid, false).getChapterCount();
        }
        final StringBuilder chapterIds = new StringBuilder();
        final long lastChapterIndex = index;
        chapterHelper.load(adid, new ChapterLoader.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<ChapterItem> list) {
                // The local list is kept in chapters because an IsReload 0 answer builds the
                // playlist from it.
                chapters.clear();
                chapters.addAll(list);
                ChapterItem chapter = null;
                try {
                    for (int i = 0; i < chapters.size(); i++) {
                        chapter = chapters.get(i);
                        // Example: ids 11, 12, -10000, 13 build "|11|12|13", and substring(1)
                        // drops the leading pipe to give "11|12|13" before encoding. If encoding
                        // fails, an empty string is sent.
                        if (chapter.ChapterId != -10000) {
                            chapterIds.append("|");
                            chapterIds.append(chapter.ChapterId);
                        }
                    }
                    String chapterIdsStr = chapterIds.toString();
                    if (chapterIdsStr.length() > 0) {
                        try {
                            chapterIdsStr = TextEncoder.encode(chapterIdsStr.substring(1));
                        } catch (Exception e) {
                            chapterIdsStr = "";
                            Logger.exception(e);
                        }
                    }
                    loadPlayInfo(adid, lastChapterIndex, chapterIdsStr);
                } catch (OutOfMemoryError e) {
                    Logger.exception(e);
                    loadPlayInfo(adid, lastChapterIndex, "");
                }

            }

            @Override
            public void onEmpty() {
                loadPlayInfo(adid, lastChapterIndex, "");
            }
        });
    }


    /**
     * A failed request posts message 2, which shows the error panel. A successful one is parsed by
     * handleChapterResponse on the listener's thread.
     */
    private void loadPlayInfo(long adid, long chapterIndex, String chapterIds) {
        BookApi.requestChapterByCode(AudioPlayActivity.this, adid, chapterIndex, chapterIds, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp resp) {
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                handleChapterResponse(json);
            }
        });
    }

    /**
     * On Result 0 it stores the free-limit flag first. IsReload 1 replaces the local chapters with
     * the server's ChapterList, posts the playlist as message 1, saves the chapters and unread
     * count on a pool thread, and silently adds the book to the shelf. IsReload 0 builds the
     * playlist from the locally loaded chapters. A non-zero Result toasts the server's Message.
     */
    private void handleChapterResponse(JSONObject json) {
        if (json != null) {
            int code = json.optInt("Result");
            if (code == 0) {
                if (json.has("Data")) {
                    JSONObject data = json.optJSONObject("Data");
                    if (data != null && data.has("IsFreeLimit")) {
                        int limit = data.optInt("IsFreeLimit");
                        ChapterManager.getInstance(adid, false).setFreeLimit(limit != 0);
                    }

                    if (data != null && data.has("IsReload")) {
                        int reload = data.optInt("IsReload");
                        if (reload == 1) {
                            // Local chapters are cleared before the new list is parsed, so a
                            // reload with an empty or missing ChapterList leaves no playlist and
                            // no message.
                            ChapterManager.getInstance(adid, false).clearChapters();
                            if (data.has("ChapterList")) {
                                JSONArray datas = data.optJSONArray("ChapterList");
                                if (datas != null && datas.length() > 0) {
                                    final ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
                                    for (int i = 0; i < datas.length(); i++) {
                                        try {
                                            // A malformed entry is printed and skipped; the
                                            // remaining chapters still form the playlist.
                                            ChapterItem chapter = new ChapterItem(datas.getJSONObject(i), true);
                                            list.add(chapter);
                                        } catch (JSONException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                    // The playlist is posted before the background save, so
                                    // playback does not wait for storage.
                                    SongInfo[] songs = toSongInfos(list);
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    msg.obj = songs;
                                    handler.sendMessage(msg);
                                    ThreadPool.getInstance(0).submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ChapterManager manager = ChapterManager.getInstance(adid, false);
                                            manager.addChapters(list);
                                            if (list.size() > 0) {
                                                BookItem mBook = BookShelfManager.getInstance().findByQdBookId(adid);
                                                // Unread chapters are counted from the shelf entry's
                                                // saved Position, or from 0 when the book is not on
                                                // the shelf.
                                                int index = manager.getChapterIndex(mBook == null ? 0 : mBook.Position);
                                                int unread = manager.getReverseIndex(index);
                                                BookShelfManager.getInstance().updateUnReadChapter(adid, unread);
                                            }
                                        }
                                    });
                                    addToBookshelf(true);
                                }
                            }
                        } else if (reload == 0) {
                            SongInfo[] songs = toSongInfos(chapters);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = songs;
                            handler.sendMessage(msg);
                        }
                    }

                }
            } else {
                QDToast.show(this, json.optString("Message"), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Builds one SongInfo per chapter, carrying the chapter id, 1-based ChapterIndex, name, VIP
     * flag and the shared audioBook. WordsCount is stored as the song duration. Null or empty
     * input, or any failure, returns null, and playSongs ignores null.
     */
    private SongInfo[] toSongInfos(ArrayList<ChapterItem> chapters) {
        SongInfo[] songs = null;
        try {
            if (chapters == null || chapters.size() == 0)
                return null;
            List<SongInfo> songList = new ArrayList<SongInfo>();
            for (int i = 0; i < chapters.size(); i++) {
                ChapterItem chapter = chapters.get(i);
                SongInfo song = new SongInfo("", chapter.ChapterId);
                song.setBookId(adid);
                song.setIndex(chapter.ChapterIndex);
                song.setBookItem(audioBook);
                // Every song from this screen is flagged for decryption before playback.
                song.mIsNeedDecrypt = true;
                song.setSongName(chapter.ChapterName);
                song.setDuration(chapter.WordsCount);
                song.setIsVip(chapter.IsVip);
                songList.add(song);
            }
            songs = new SongInfo[songList.size()];
            songList.toArray(songs);
        } catch (Exception e) {
            songs = null;
        }
        return songs;
    }

    /**
     * Takes a 0-based playlist position. Any exception, including one from an unbound service, is
     * printed and ignored.
     */
    private void playChapter(long chapterIndex) {
        try {
            AudioPlayerHolder.service.playIndex((int) chapterIndex);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Maps the audio book to a shelf item: QDBookId takes the audio Adid, while Adid takes the
     * linked text BookId. Type is "audio", and the anchor serves as author. Without audioBook the
     * item comes back with its defaults.
     */
    private BookItem buildBookItem() {
        BookItem item = new BookItem();
        if (audioBook != null) {
            item.QDBookId = audioBook.Adid;
            item.BookName = audioBook.AudioName;
            item.Cover = audioBook.CoverUrl;
            item.Type = "audio";
            item.CategoryId = 0;
            item.Adid = audioBook.BookId;
            item.QDUserId = QDUserManager.getInstance().getUserId();
            item.Author = audioBook.AnchorName;
            item.LastChapterTime = audioBook.LastUpdateTime;
            item.LastChapterName = audioBook.LastChapterName;
            item.LastChapterId = audioBook.LastChapterId;
        }

        return item;
    }

    @Subscribe
    public void handleMenuEvent(AudioModels.ChapterSelectEvent event) {
        final long id = event.songId;
        final long position = event.position;
        if (AudioPlayerHolder.service != null) {
            if (NetworkUtil.isMobileNetwork() && Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0")) == 0 && !isChapterDownloaded(adid, id)) {
                new MobilePlayAudioNotifyDialog(AudioPlayActivity.this, adid, new MobilePlayAudioNotifyDialog.OnOpenListener() {
                    @Override
                    public void onOpenClicked() {
                        QDToast.show(AudioPlayActivity.this, R.string.mobile_play_audio_open, true);
                        try {
                            if (AudioPlayerHolder.service.getPlaylistIndex() != position) {
                                audioBook.setCurChapterId(id);
                                playChapter(position);
                            }
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }).showFullWidth();
            } else {
                try {
                    if (AudioPlayerHolder.service.getPlaylistIndex() != position) {
                        audioBook.setCurChapterId(id);
                        playChapter(position);
                    }
                } catch (RemoteException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Subscribe
    public void handleMenuEvent(AudioModels.AudioTimerEvent event) {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        showFooter();
    }

    /**
     * Purchase dialog, created on the first showBuyDialog and reused afterwards. autoBuyChapter
     * only uses it once it exists.
     */
    AudioBuyDialog orderDialog;

    /**
     * Sets up the existing dialog with the new balance and chapter, or creates one. Both branches
     * use the same callbacks. A successful buy plays the bought chapter, converting its 1-based
     * ChapterIndex to a 0-based position; error 401 opens the reward dialog, and other failures
     * show their message.
     */
    private void showBuyDialog(final long balance, final ChapterItem chapter) {
        if (orderDialog != null) {
            orderDialog.setup(AudioPlayActivity.this, adid, balance, chapter, audioBook.ChargeType, new AudioBuyDialog.BuyCallback() {
                @Override
                public void onBuySuccess() {
                    QDToast.show(AudioPlayActivity.this, R.string.dingyue_chenggong, true);
                    playChapter(chapter.ChapterIndex - 1);
                }

                @Override
                public void onBuyFailure(int errCode, String message) {
                    if (errCode == 401) {
                        showRewardDialog();
                    } else {
                        QDToast.show(AudioPlayActivity.this, message, false);
                    }

                }
            });
            orderDialog.refresh();
            orderDialog.show();
        } else {
            orderDialog = new AudioBuyDialog(this, adid, balance, chapter, audioBook.ChargeType, new AudioBuyDialog.BuyCallback() {
                @Override
                public void onBuySuccess() {
                    QDToast.show(AudioPlayActivity.this, R.string.dingyue_chenggong, true);
                    playChapter(chapter.ChapterIndex - 1);
                }

                @Override
                public void onBuyFailure(int errCode, String message) {
                    if (errCode == 401) {
                        showRewardDialog();
                    } else {
                        QDToast.show(AudioPlayActivity.this, message, false);
                    }
                }


            });
            orderDialog.show();
        }
    }

    /**
     * Copies the server fields into the given item in place. The opt getters return 0 or "" for a
     * missing key, so an absent field overwrites any earlier value with that default. A null book
     * is left untouched.
     */
    public void applyAudioBookInfo(AudioBookItem book, JSONObject object) {
        if (book != null) {
            book.Adid = object.optLong("Adid");
            book.AudioName = object.optString("AudioName");
            book.CoverUrl = object.optString("CoverUrl");
            book.AnchorName = object.optString("AnchorName");
            book.AuthorName = object.optString("AuthorName");
            book.BookId = object.optLong("BookId");
            book.AllAudioChapters = object.optInt("AllAudioChapters");
            book.Intro = object.optString("Intro");
            book.ChargeType = object.optInt("ChargeType");
            book.Price = object.optInt("Price");
            book.StartChargeChapterSort = object.optInt("StartChargeChapterSort");
            book.LastChapterId = object.optLong("LastChapterId");
            book.LastChapterName = object.optString("LastChapterName");
            book.ScheduleStatus = object.optInt("ScheduleStatus");
            book.Creator = object.optString("Creator");
            book.Status = object.optInt("Status");
            book.CreateTime = object.optLong("CreateTime");
            book.UpdateTime = object.optLong("UpdateTime");
            book.LastUpdateTime = object.optLong("LastUpdateTime");
            book.RecordText = object.optString("RecordText");
            book.IsFreeLimit = object.optInt("IsFreeLimit");
            book.IsFreeLimitMsg = object.optString("IsFreeLimitMsg");
            book.RemainingTime = object.optLong("RemainingTime");
            book.EndTime = object.optLong("EndTime");
            book.LimitFreeType = object.optInt("LimitFreeType");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 119 retries the current chapter's purchase the same way a
        // payment broadcast does.
        if (requestCode == 119) {
            autoBuyChapter();
        }
    }

    /*
         * 判断用户是否已经有下载的章节
         */
    private boolean isChapterDownloaded(long bookId, long id) {
        // A chapter counts as downloaded when a file exists at <audio root><user id>/<book
        // id>/<chapter id>. Only existence is checked, not size or content, and the path differs
        // per logged-in user.
        String path = StoragePaths.getAudioRootDir() + QDUserManager.getInstance().getUserId() + "/" + bookId;
        String cachePath = path + "/" + id;
        File file = new File(cachePath);
        return file.exists();
    }

    @Override
    public void finish() {
        // The slide-out-bottom exit mirrors the slide-in-up entry used by both start methods.
        super.finish();
        overridePendingTransition(R.anim.fake_anim, R.anim.slide_out_bottom);
    }
}
