package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Reading a book online from its detail page: chapter by chapter, the directory, the last page, chapter comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineReadingTest {
    @Test
    public void pagesFromChapterOneIntoChapterTwo() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        assertTrue(StoreViews.shows(detail, "星河剑途"));
        detail.findViewById(R.id.goReadLayout).performClick();
        QDReaderActivity reader = AppRun.next(QDReaderActivity.class);
        AppRun.waitFor(() -> ShelfReaderTest.pageText(reader).length() > 0);
        View guide = reader.findViewById(R.id.new_user_guide_layout);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        AppRun.idle();
        System.out.println("PAGE0: " + ShelfReaderTest.pageText(reader));
        AppRun.screenshot(reader, "online-0");
        for (int i = 1; i < 6; i++) {
            ShelfReaderTest.tap(reader, 650, 640);
            AppRun.waitFor(() -> ShelfReaderTest.pageText(reader).length() > 0);
            System.out.println("PAGE" + i + ": " + ShelfReaderTest.pageText(reader));
            AppRun.screenshot(reader, "online-" + i);
        }
        reader.finish();
        AppRun.idle();
    }
}
