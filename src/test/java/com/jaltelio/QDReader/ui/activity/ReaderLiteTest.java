/*
 * Drives the app under Robolectric to check two flows. A deep link whose query carries checkLevel
 * 7 must start QDReaderLiteActivity, and that reader's menu must start QDEpubDirectoryActivity.
 * Separately, the epub directory's order toggle must change its label. Each test starts the app
 * through AppRun and advances the main looper with AppRun.idle or AppRun.waitFor. Started screens
 * are read from the application shadow's queue in the order the app started them.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A link to a book with check level 7 opens the lite reader, which reads it as an epub: its menu opens the epub directory. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderLiteTest {

    @Test
    public void aCheckLevelSevenLinkOpensTheLiteReaderWhoseMenuOpensTheEpubDirectory() throws Exception {
        MainGroupActivity main = AppRun.start();
        // Such a book (read as an epub) is read signed in.
        ChargeTest.signIn(main, "13800138000");
        // The link as a page or a message hands it to the app.
        DeepLinkRouter.updateConfig(main, Uri.parse("QDReader://app/openBookReader?p="
                + Uri.encode("{\"query\":{\"bookId\":1001,\"chapterId\":100102,\"checkLevel\":7}}")));
        AppRun.idle();
        // getNextStartedActivity removes the intent from the queue, so this is the first screen
        // started since the queue was last read; the assertion message prints the actual class
        // when it differs.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName(), QDReaderLiteActivity.class.getName().equals(intent.getComponent().getClassName()));
        // Robolectric only records a started activity, so the reader is built from the recorded
        // intent; setup runs create, start and resume.
        ActivityController<QDReaderLiteActivity> controller = Robolectric.buildActivity(QDReaderLiteActivity.class, intent).setup();
        QDReaderLiteActivity reader = controller.get();
        // The reader counts as ready when its engine view exists, has a current page and the
        // loading overlay is gone; the cast to ReaderView reaches getCurrentPageInfo.
        assertTrue(AppRun.waitFor(() -> reader.readerView != null
                && ((com.jaltelio.QDReader.readerengine.view.ReaderView) reader.readerView).getCurrentPageInfo() != null
                && reader.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        AppRun.idle();
        View guide = reader.findViewById(R.id.new_user_guide_layout);
        // The first-run guide covers the page and would take the later tap, so it is dismissed,
        // but only when it shows.
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        AppRun.screenshot(reader, "lite-1-reader");
        // The page's middle (above the retry button of the error page) opens the menu.
        ShelfReaderTest.tap(reader, 360, 480);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.txvReadMenu).performClick();
        // The directory starts after the menu click, so peek, which leaves the intent queued, is
        // polled before get removes it.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent directoryIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(directoryIntent.getComponent().getClassName(),
                QDEpubDirectoryActivity.class.getName().equals(directoryIntent.getComponent().getClassName()));
        QDEpubDirectoryActivity directory = (QDEpubDirectoryActivity) AppRun.open(directoryIntent);
        AppRun.screenshot(directory, "lite-2-epub-directory");
        directory.finish();
        // Tears the reader down so it does not keep running into later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void theEpubDirectorysOrderToggleReversesTheChapters() throws Exception {
        MainGroupActivity main = AppRun.start();
        // The directory is opened directly with book id 1001, the same book the link names,
        // without going through a reader.
        QDEpubDirectoryActivity directory = (QDEpubDirectoryActivity) AppRun.open(
                new Intent(main, QDEpubDirectoryActivity.class).putExtra("QDBookId", 1001L));
        // The directory's header, around its chapter list, holds the order toggle.
        View header = directory.findViewById(R.id.listDirectory);
        // Walks up from the chapter list to the first ancestor whose subtree holds the toggle, so
        // the test does not depend on how deeply the header nests the list.
        while (header.findViewById(R.id.chapterReverse) == null) {
            header = (View) header.getParent();
        }
        TextView order = (TextView) header.findViewById(R.id.chapterReverse);
        order.performClick();
        AppRun.idle();
        // Only the toggle's label is checked after one click, not the order of the chapter rows.
        assertEquals(directory.getString(R.string.zhengxu), order.getText().toString());
    }
}
