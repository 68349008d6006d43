package com.jaltelio.QDReader.ui.activity;

import static com.jaltelio.QDReader.ui.activity.ComicJobsTest.click;
import static com.jaltelio.QDReader.ui.activity.ComicJobsTest.find;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltelio.QDReader.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The audio book jobs, from the app's start as a user goes: the square and lists, a book's detail and chapters, playing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioJobsTest {
    private static final String BOOK = "星河剑途（有声版）";

    @Test
    public void audioSquareShowsTheBooks() throws Exception {
        MainGroupActivity main = openSquare();
        AppRun.screenshot(main, "audio-square");
    }

    @Test
    public void squareListShowsItsBooks() throws Exception {
        MainGroupActivity main = openSquare();
        click(main, "热门听书");
        AudioListActivity list = AppRun.next(AudioListActivity.class);
        waitForText(list, BOOK);
        AppRun.screenshot(list, "audio-list");
    }

    @Test
    public void detailShowsTheBook() throws Exception {
        QDAudioDetailActivity detail = openDetail();
        AppRun.screenshot(detail, "audio-detail");
    }

    @Test
    public void chapterListShowsTheChapters() throws Exception {
        QDAudioDetailActivity detail = openDetail();
        click(detail, "目录");
        AudioDirectoryActivity directory = AppRun.next(AudioDirectoryActivity.class);
        waitForText(directory, "第2章 一根树枝");
        AppRun.screenshot(directory, "audio-chapters");
        AppRun.screenshot(directory, "audio-chapters");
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
        MainGroupActivity main = openSquare();
        click(main, BOOK);
        QDAudioDetailActivity detail = AppRun.next(QDAudioDetailActivity.class);
        waitForText(detail, "《星河剑途》的有声版，讲述山村少年陆远的修行之路。");
        return detail;
    }

    static MainGroupActivity openSquare() throws Exception {
        MainGroupActivity main = AppRun.start();
        click(main, "首页");
        click(main, "有声");
        waitForText(main, BOOK);
        return main;
    }

    static void waitForText(Activity activity, String text) {
        assertTrue(text, AppRun.waitFor(() -> find(activity.getWindow().getDecorView(), text) != null));
    }
}
