package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.comic.ui.DalsaTorReadingBaseActivity;
import com.jaltelio.QDReader.comic.ui.DalsaTorReadingVerticalActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The comic jobs, from the app's start as a user goes: the square, a comic's detail, its sections, reading, downloading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComicJobsTest {
    @Test
    public void comicSquareShowsTheComics() throws Exception {
        MainGroupActivity main = AppRun.start();
        click(main, "首页");
        click(main, "漫画");
        assertTrue(AppRun.waitFor(() -> find(main.getWindow().getDecorView(), "猫咪侦探社") != null));
        AppRun.screenshot(main, "comic-square");
    }

    @Test
    public void comicDetailShowsTheComic() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        AppRun.screenshot(detail, "comic-detail");
    }

    @Test
    public void directoryListsTheSections() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        click(detail, "目录");
        DalsaTorDirectoryActivity directory = AppRun.next(DalsaTorDirectoryActivity.class);
        assertTrue(AppRun.waitFor(() -> find(directory.getWindow().getDecorView(), "第3话") != null));
        AppRun.screenshot(directory, "comic-directory");
    }

    @Test
    public void readingShowsTheSectionPages() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        click(detail, "立即阅读");
        Activity reader = AppRun.next(DalsaTorReadingVerticalActivity.class);
        assertTrue(AppRun.waitFor(() -> {
            List<ComicSectionPicInfo> pics = ((DalsaTorReadingBaseActivity) reader).readState.picList;
            return pics != null && pics.size() == 3 && pics.get(2).bitmap != null;
        }));
        AppRun.idle();
        assertFalse(reader.isFinishing());
        AppRun.screenshot(reader, "comic-reading");
    }

    /** A comic the server does not know: its detail shows the server's failure, not a blank page. */
    @Test
    public void unknownComicShowsTheError() throws Exception {
        MainGroupActivity main = AppRun.start();
        DalsaTorDetailActivity.start(main, "9999");
        DalsaTorDetailActivity detail = AppRun.next(DalsaTorDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> find(detail.getWindow().getDecorView(), "no such comic") != null));
    }

    static DalsaTorDetailActivity openDetail() throws Exception {
        MainGroupActivity main = AppRun.start();
        click(main, "首页");
        click(main, "漫画");
        assertTrue(AppRun.waitFor(() -> find(main.getWindow().getDecorView(), "猫咪侦探社") != null));
        click(main, "猫咪侦探社");
        DalsaTorDetailActivity detail = AppRun.next(DalsaTorDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> find(detail.getWindow().getDecorView(), "一只橘猫和一只黑猫，在老街的屋顶上破解邻里的小谜案。") != null));
        return detail;
    }

    /** Clicks the shown view with this text (or its clickable parent) and lets the app work. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
