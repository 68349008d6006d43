package com.jaltelio.QDReader;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.db.BookDatabase;
import com.jaltelio.QDReader.core.db.ConfigDatabase;
import com.jaltelio.QDReader.core.db.ReadDurationDatabase;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.core.db.ReadingStatsDb;
import com.jaltelio.QDReader.framework.db.BaseDatabase;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Test helper: the app's start as the host does it (the manifest's Application, its launcher activity and the
 * screens it hands on to until the main tabs show), with the server stand-in running, and what a user does next.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the server stand-in, points the app at it and boots the app from its launcher to the main tabs. */
    public static MainGroupActivity start() throws Exception {
        System.setProperty("qd.server.url", AppServer.start());
        AppServer.reset();
        newDevice();
        Application app = RuntimeEnvironment.getApplication();
        // The user grants what the first screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The device's storage is mounted, with room to write (the reader checks both before it opens a book).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        Intent intent = new Intent(main).setClassName(app, launchers.get(0).activityInfo.name);
        Activity activity = null;
        for (int i = 0; i < 5 && !(activity instanceof MainGroupActivity); i++) {
            activity = open(intent);
            Intent next = shadowOf(app).getNextStartedActivity();
            View skip = activity.findViewById(R.id.tvSkip);
            if (skip == null) {
                // The splash that an earlier start of this device downloaded counts down in real time.
                skip = activity.findViewById(R.id.splash_skip_button);
            }
            if (next == null && skip != null) {
                // A guide page or a splash waits for the user: they skip it.
                skip.performClick();
                idle();
                next = shadowOf(app).getNextStartedActivity();
            }
            if (!(activity instanceof MainGroupActivity)) {
                if (next == null) {
                    // The splash starts the next screen after its check on a pool thread, which a loaded machine runs late.
                    waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
                    next = shadowOf(app).getNextStartedActivity();
                }
                assertNotNull(activity.getClass().getSimpleName() + " started no screen", next);
                intent = next;
            }
        }
        idle();
        return (MainGroupActivity) activity;
    }

    /**
     * Each test is a new device, but the JVM keeps the app's static state: the databases that an earlier test
     * opened (on that test's files) are closed, so that each opens this test's files, and the settings are read again.
     */
    public static void newDevice() throws Exception {
        close(ConfigDatabase.class, "instance");
        close(ReaderDatabase.class, "instance");
        close(BookDatabase.class, "instances");
        close(ReadDurationDatabase.class, "instances");
        close(ReadingStatsDb.class, "instances");
        QDConfig.getInstance().reload();
        // So are the chapter lists and laid pages that the reader keeps per book in memory.
        Field chapterManagers = com.jaltelio.QDReader.component.bll.manager.ChapterManager.class.getDeclaredField("instanceCache");
        chapterManagers.setAccessible(true);
        chapterManagers.set(null, null);
        com.jaltelio.QDReader.readerengine.cache.PageCache.getInstance().resetCache();
        // So are the reader's settings (font, line height, page turn, single-hand mode), which a singleton read once.
        Field readerSetting = com.jaltelio.QDReader.component.setting.QDReaderUserSetting.class.getDeclaredField("instance");
        readerSetting.setAccessible(true);
        readerSetting.set(null, null);
        // The time of the last tap, which the app compares with the clock to drop double taps, is of the last test.
        Field lastClick = com.jaltelio.QDReader.framework.core.util.ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // The comic reader's app (its database, with the downloads and purchases) is made anew on the first comic screen.
        com.jaltelio.QDReader.comic.bll.manager.ComicManager.getInstance().setAppContext(null);
    }

    /** Closes and forgets the databases that a database class holds in a static field (one, a map or a SparseArray). */
    private static void close(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object held = field.get(null);
        java.util.List<Object> databases = new java.util.ArrayList<>();
        if (held instanceof java.util.Map) {
            databases.addAll(((java.util.Map<?, ?>) held).values());
            ((java.util.Map<?, ?>) held).clear();
        } else if (held instanceof android.util.SparseArray) {
            for (int i = 0; i < ((android.util.SparseArray<?>) held).size(); i++) {
                databases.add(((android.util.SparseArray<?>) held).valueAt(i));
            }
            ((android.util.SparseArray<?>) held).clear();
        } else if (held != null) {
            databases.add(held);
        }
        Field database = BaseDatabase.class.getDeclaredField("database");
        database.setAccessible(true);
        for (Object db : databases) {
            if (database.get(db) != null) {
                ((SQLiteDatabase) database.get(db)).close();
            }
        }
    }

    /** Creates, starts and resumes the screen that an Intent names, as the host does, and lets it load. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the app started last (after a click), opened; fails when it started none of that type. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return type.cast(open(intent));
    }

    /** Runs the main thread's work until the app is quiet for a moment (network answers arrive on other threads). */
    public static void idle() {
        long end = System.currentTimeMillis() + 3000;
        long lastQuiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !ShadowLooper.shadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (busy) {
                lastQuiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastQuiet > 300) {
                return;
            }
            sleep(20);
        }
    }

    /** Runs the main thread's work until the condition holds, at most 30 s (a loaded machine is slow); returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /** Lays the screen out (at least 720x1280, as a draw would) and returns the shown TextView (or field, by its hint)
     * holding the text, or null. */
    public static TextView findText(Activity activity, String text) {
        View root = layout(activity);
        return findText(root, text);
    }

    /** Taps the shown view holding the text (or the first clickable view around it), as a user does, and lets it work;
     * fails when none shows. */
    public static void tap(Activity activity, String text) {
        View view = findText(activity, text);
        assertNotNull("no \"" + text + "\" on " + activity.getClass().getSimpleName(), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The shown TextView under a view (a dialog's window, say) holding the text (or hint), or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && (((TextView) view).getText().toString().contains(text)
                || String.valueOf(((TextView) view).getHint()).contains(text))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen (at least 720x1280) into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // At least 720x1280; a test of a taller phone (its qualifiers) gets its own height.
        int width = Math.max(720, activity.getResources().getDisplayMetrics().widthPixels);
        int height = Math.max(1280, activity.getResources().getDisplayMetrics().heightPixels);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        return root;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
