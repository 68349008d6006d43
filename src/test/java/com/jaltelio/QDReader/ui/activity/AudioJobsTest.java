package com.jaltelio.QDReader.ui.activity;

import static com.jaltelio.QDReader.ui.activity.ComicJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerService;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.service.AudioTimerIntentService;
import com.jaltelio.QDReader.traditional.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.AppServer;

/** The audio book jobs, from the app's start as a user goes: the square and lists, a book's detail and chapters, playing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioJobsTest {
    private static final String BOOK = "星河剑途（有声版）";

    @After
    public void noPlayerLeft() {
        // The next test is a new device: no player service is bound there.
        AudioPlayerHolder.service = null;
    }

    @Test
    public void audioSquareShowsTheBooks() throws Exception {
        MainGroupActivity main = openSquare();
        AppRun.screenshot(main, "audio-square");
    }

    @Test
    public void squareListShowsItsBooks() throws Exception {
        MainGroupActivity main = openSquare();
        AppRun.tap(main, "热门听书");
        AudioListActivity list = AppRun.next(AudioListActivity.class);
        waitForText(list, BOOK);
        AppRun.screenshot(list, "audio-list");
    }

    @Test
    public void allAudioBooksOpenFromTheSquare() throws Exception {
        MainGroupActivity main = openSquare();
        AppRun.tap(main, "全部听书");
        AudioAllActivity all = AppRun.next(AudioAllActivity.class);
        waitForText(all, BOOK);
        waitForText(all, "听书列表(2)");
        AppRun.screenshot(all, "audio-all");
    }

    @Test
    public void detailShowsTheBook() throws Exception {
        QDAudioDetailActivity detail = openDetail();
        AppRun.screenshot(detail, "audio-detail");
    }

    /** The detail's 目录 lists the chapters; a chapter picked there starts the player at it. */
    @Test(timeout = 120000)
    public void chapterListShowsTheChaptersAndPlaysThePickedOne() throws Exception {
        QDAudioDetailActivity detail = openDetail();
        AppRun.tap(detail, "目录");
        AudioDirectoryActivity directory = AppRun.next(AudioDirectoryActivity.class);
        waitForText(directory, "第2章 一根树枝");
        AppRun.screenshot(directory, "audio-chapters");
        hostPlays();
        AppRun.tap(directory, "第2章 一根树枝");
        AudioPlayActivity play = playerPlays("一根树枝");
        assertEquals(400102, AudioPlayerHolder.service.getCurrentSong().getId());
        AppRun.screenshot(play, "audio-directory-play");
    }

    /** A book on the shelf whose chapters the app already holds (the server has nothing newer): its 目录 still opens. */
    @Test
    public void aShelfBooksDirectoryOpensWhenItsChaptersAreCurrent() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDAudioDetailActivity detail = openDetail(main);
        assertTrue(AppRun.waitFor(detail.findViewById(R.id.dirLayout)::isClickable));
        detail.findViewById(R.id.addBookShelfLayout).performClick();
        waitForText(detail, detail.getString(R.string.yizaishujia));
        detail.finish();
        QDAudioDetailActivity again = openDetail(main);
        assertTrue("目录 answers", AppRun.waitFor(again.findViewById(R.id.dirLayout)::isClickable));
        AppRun.tap(again, "目录");
        AppRun.next(AudioDirectoryActivity.class);
    }

    /** The detail stores the book's two chapters (no cover page before them): on the first, one is left unheard. */
    @Test
    public void theFirstChapterLeavesTheSecondUnheard() throws Exception {
        QDAudioDetailActivity detail = openDetail();
        assertTrue(AppRun.waitFor(detail.findViewById(R.id.dirLayout)::isClickable));
        ChapterManager chapters = ChapterManager.getInstance(4001, false);
        assertEquals(0, chapters.getChapterIndex(400101));
        assertEquals(1, chapters.getReverseIndex(chapters.getChapterIndex(400101)));
    }

    @Test(timeout = 120000)
    public void playPlaysTheFirstChapter() throws Exception {
        AudioPlayActivity play = openPlayer();
        assertTrue(AudioPlayerHolder.service.getPosition() > 0);
        AppRun.screenshot(play, "audio-play");
    }

    @Test(timeout = 120000)
    public void pauseHoldsThePlaceAndPlayGoesOn() throws Exception {
        AudioPlayActivity play = openPlayer();
        play.findViewById(R.id.ivPlayOrPause).performClick();
        assertTrue(play(() -> AudioPlayerHolder.service.getPlayState() == 1));
        long at = AudioPlayerHolder.service.getPosition();
        play(() -> false);
        assertEquals(at, AudioPlayerHolder.service.getPosition());
        AppRun.screenshot(play, "audio-paused");
        play.findViewById(R.id.ivPlayOrPause).performClick();
        assertTrue(play(() -> playing() && AudioPlayerHolder.service.getPosition() > at));
    }

    /** Another app takes the audio focus for a while: the chapter pauses, and goes on when the focus comes back. */
    @Test(timeout = 120000)
    public void anotherAppsSoundPausesTheChapterUntilItEnds() throws Exception {
        openPlayer();
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(play(() -> !playing()));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(play(() -> playing()));
    }

    @Test(timeout = 120000)
    public void nextPlaysTheNextChapter() throws Exception {
        AudioPlayActivity play = openPlayer();
        play.findViewById(R.id.ivNext).performClick();
        assertTrue(play(() -> shows(play, "一根树枝") && playing()));
        AppRun.screenshot(play, "audio-next");
    }

    /**
     * The sleep timer counts down on the screen; when it runs out, the timer service that it started clears the
     * stop time (and would pause a chapter still playing) and the screen offers 定时 again.
     */
    @Test(timeout = 120000)
    public void sleepTimerCountsDownAndEnds() throws Exception {
        AudioPlayActivity play = openPlayer();
        tap(find(play.getWindow().getDecorView(), "定时"));
        play(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertTrue(play(() -> find(options, "5分钟") != null));
        View fiveMinutes = find(options, "5分钟");
        while (fiveMinutes.getParent() != options) {
            fiveMinutes = (View) fiveMinutes.getParent();
        }
        options.performItemClick(fiveMinutes, options.getPositionForView(fiveMinutes), 0);
        hostStarts(AudioTimerIntentService.class);
        assertTrue(play(() -> shows(play, "04:5")));
        AppRun.screenshot(play, "audio-timer");
        for (int i = 0; i < 300 && !"0".equals(QDConfig.getInstance().GetSetting("SettingAudioStopTime", "")); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertEquals("0", QDConfig.getInstance().GetSetting("SettingAudioStopTime", ""));
        assertTrue(play(() -> shows(play, "定时") && !playing()));
    }

    /** A sleep timer chosen again replaces the first: when the first one's time comes, the new stop time stays. */
    @Test(timeout = 120000)
    public void sleepTimerChosenAgainReplacesTheFirst() throws Exception {
        AudioPlayActivity play = openPlayer();
        chooseTimer(play, "5分钟");
        chooseTimer(play, "10分钟");
        String stop = QDConfig.getInstance().GetSetting("SettingAudioStopTime", "");
        for (int i = 0; i < 310; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(stop, QDConfig.getInstance().GetSetting("SettingAudioStopTime", ""));
    }

    /** Picks this sleep timer under 定时; the host runs the timer service that it starts. */
    static void chooseTimer(AudioPlayActivity play, String label) throws Exception {
        tap(play.findViewById(R.id.tvTime));
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertTrue(play(() -> find(options, label) != null));
        View option = find(options, label);
        while (option.getParent() != options) {
            option = (View) option.getParent();
        }
        options.performItemClick(option, options.getPositionForView(option), 0);
        hostStarts(AudioTimerIntentService.class);
        play(() -> false);
    }

    /** A signed-in user downloads the book's free chapters from its detail: the files land in the book's folder. */
    @Test(timeout = 180000)
    public void downloadStoresTheChapters() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13912345678");
        QDAudioDetailActivity detail = openDetail(main);
        AppRun.tap(detail, "下载");
        View batch = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> find(batch, "下载") != null));
        tapText(batch, "下载");
        // On mobile data the app asks before it downloads over it (the two chapters' size in MB); the user goes on.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(confirm, "当前为移动网络，下载需消耗.16流量"));
        tapText(confirm, "下载");
        File folder = new File(StoragePaths.getBookRootPath() + QDUserManager.getInstance().getUserId() + "/4001");
        assertTrue(AppRun.waitFor(() -> new File(folder, "400101").length() == 80044 && new File(folder, "400102").length() == 80044));
        AppRun.screenshot(detail, "audio-download");

        // Offline (no network, the server out of reach), 立即播放 plays the stored chapter through the decrypting
        // player. The stand-in's files are not encrypted with the content's key (which can't be had here): the
        // device's decoder reads no audio in what the player decrypts, and nothing plays.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Urls.apiTestBaseUrl = "http://127.0.0.1:1/";
        Urls.init(true);
        File decrypted = new File(StoragePaths.getAudioDirPath() + "cache");
        decrypted.delete();
        ShadowMediaPlayer.addException(DataSource.toDataSource(decrypted.getPath()), new IOException("no audio in the file"));
        hostPlays();
        AppRun.tap(detail, "立即播放");
        AudioPlayActivity play = playerStarts();
        assertTrue(play(() -> decrypted.length() == 80044 && !playing()));
        assertEquals(400101, AudioPlayerHolder.service.getCurrentSong().getId());
        AppRun.screenshot(play, "audio-download-offline");
    }

    /** An audio book the server does not know: its detail shows the server's failure, not a blank page. */
    @Test
    public void unknownBookShowsTheError() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDAudioDetailActivity.start(main, 9999);
        QDAudioDetailActivity detail = AppRun.next(QDAudioDetailActivity.class);
        waitForText(detail, "no such audio book");
    }

    static QDAudioDetailActivity openDetail() throws Exception {
        return openDetail(AppRun.start());
    }

    static QDAudioDetailActivity openDetail(MainGroupActivity main) throws Exception {
        openSquare(main);
        AppRun.tap(main, BOOK);
        QDAudioDetailActivity detail = AppRun.next(QDAudioDetailActivity.class);
        waitForText(detail, "《星河剑途》的有声版，讲述山村少年陆远的修行之路。");
        return detail;
    }

    /**
     * Opens the player from the book's detail and plays its first chapter. The host's part: a device's decoder
     * reads each chapter file's length (ShadowMediaPlayer is told it, from the WAV files that the stand-in serves),
     * and the host runs the player service that the app starts and connects the app's binding to it once it runs
     * (Robolectric runs no service by itself).
     */
    static AudioPlayActivity openPlayer() throws Exception {
        QDAudioDetailActivity detail = openDetail();
        hostPlays();
        AppRun.tap(detail, "立即播放");
        return playerPlays("山门下的少年");
    }

    /** The host's part before the player opens (see openPlayer). */
    static void hostPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File[] files = new File("stubs/server/data/audio/4001").listFiles();
        for (File file : files) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppServer.url() + "audio/4001/" + file.getName()),
                    new ShadowMediaPlayer.MediaInfo(wavMillis(file), 0));
        }
        // The spinner and the turning cover animate while the screen loads and plays: their frames come at the
        // display's pace, each frame does not move the clock on by itself.
        ShadowChoreographer.setPaused(true);
        ComponentName player = new ComponentName(app, AudioPlayerService.class);
        // The binding (flags 0) is answered only once the started service runs, as the host does.
        shadowOf(app).declareComponentUnbindable(player);
        AudioPlayerHolder.service = null;
    }

    /** The player that the app opened, its service run and bound by the host. */
    static AudioPlayActivity playerStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName player = new ComponentName(app, AudioPlayerService.class);
        AudioPlayActivity play = AppRun.next(AudioPlayActivity.class);
        AudioPlayerService service = hostStarts(AudioPlayerService.class);
        IBinder binder = service.onBind(new Intent(app, AudioPlayerService.class));
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(player, binder);
        }
        return play;
    }

    /** The player that the app opened plays the chapter of this name (after the mobile data prompt). */
    static AudioPlayActivity playerPlays(String chapter) throws Exception {
        AudioPlayActivity play = playerStarts();
        // The device is on mobile data: the app asks before it plays over it, the user allows it.
        assertTrue(play(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移动网络播放") != null));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移动网络播放").performClick();
        // Playing: the chapter's name, and its length once the screen has asked the player for it.
        assertTrue(play(() -> shows(play, chapter) && playing() && shows(play, "00:10")));
        return play;
    }

    /** The host creates the service of this type that the app started last and hands it the start. */
    static <T extends Service> T hostStarts(Class<T> type) {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (int i = started.size() - 1; i >= 0; i--) {
            if (type.getName().equals(started.get(i).getComponent().getClassName())) {
                return Robolectric.buildService(type, started.get(i)).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** A user's tap on the view (or the row that holds it), the screen then running in small steps. */
    static void tap(View view) throws Exception {
        assertNotNull(view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        play(() -> false);
    }

    static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.idle();
    }

    /** A WAV file's length in ms: its data size over its bytes per second. */
    static int wavMillis(File file) throws Exception {
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath()), 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        return (int) (header.getInt(40) * 1000L / header.getInt(28));
    }

    static boolean playing() throws RemoteException {
        return AudioPlayerHolder.service != null && AudioPlayerHolder.service.isPlaying();
    }

    static boolean shows(Activity activity, String text) {
        return AppRun.findText(activity, text) != null;
    }

    /**
     * Runs the main thread until the condition holds (at most 2 s), its clock moving in small steps, so that a
     * chapter plays on about as far as it would on a device while the app loads.
     */
    static boolean play(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    static MainGroupActivity openSquare() throws Exception {
        return openSquare(AppRun.start());
    }

    static MainGroupActivity openSquare(MainGroupActivity main) throws Exception {
        AppRun.tap(main, "首页");
        AppRun.tap(main, "有声");
        waitForText(main, BOOK);
        return main;
    }

    static void waitForText(Activity activity, String text) {
        assertTrue(text, AppRun.waitFor(() -> AppRun.findText(activity, text) != null));
    }
}
