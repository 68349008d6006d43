/*
 * Runs the book-list relation flows end to end under Robolectric. Each test starts the app through
 * AppRun and walks from a book's detail or the 书单 square into the relation, own-list, add-book and
 * flower screens, asserting on text found in the views. A screen started by a tap is picked up
 * with AppRun.next. Robolectric does not deliver activity results on its own, so results are
 * handed from child to parent with shadowOf(...).receiveResult. Helpers from sibling tests
 * (openBook, signIn, createList, square) supply the starting state, and each step waits with
 * AppRun.waitFor for the text it needs before acting on it.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A book's detail: the book lists that hold it, adding it to one's own list, and a list's flowers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookListRelationTest {
    @Test
    public void theListsThatHoldTheBookOpenFromItsDetail() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "长街灯火");
        ((android.support.design.widget.AppBarLayout) detail.findViewById(R.id.appbarLayout)).setExpanded(false, false);
        // The user scrolls down to the section (comments above it may have grown).
        android.view.View section = detail.findViewById(R.id.recommendWordsLayout);
        // The more button is read as a TextView because its text carries the count, ending in 条,
        // which later steps parse and tap.
        android.widget.TextView more = section.findViewById(R.id.ivMoreBtn);
        // Waits until the count has loaded and shows; before that the text need not end in 条, and
        // the parse below would fail.
        assertTrue(AppRun.waitFor(() -> more.isShown() && more.getText().toString().endsWith("条")));
        ((android.support.v4.widget.NestedScrollView) detail.findViewById(R.id.recycler_view_target)).scrollTo(0, section.getTop());
        // Three of the lists that hold the book (four, and those users add it to) show; the title row says how many.
        String count = more.getText().toString().replace("条", "");
        // The count is the title text with 条 stripped, e.g. "5条" gives "5", which parses to 5 and
        // passes; a text that is not a number throws NumberFormatException and fails the test.
        assertTrue(Integer.parseInt(count) >= 4);
        assertTrue(StoreViews.shows(detail, "出租车开过的每条街都有故事。"));
        AppRun.screenshot(detail, "relation-detail");
        // The row is tapped by its full text, rebuilt from the parsed count, so the tap only lands
        // while the shown text still matches.
        StoreViews.tap(detail, count + "条");
        QDRecomBookListRelationActivity relation = AppRun.next(QDRecomBookListRelationActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(relation, "写给父亲的书") != null));
        // The relation page's header must carry the same number the detail showed, e.g. 推荐语(5) for
        // 5条.
        assertTrue(AppRun.findText(relation, "推荐语(" + count + ")") != null);
        AppRun.screenshot(relation, "relation-lists");
        // Opening one holding list leads to its own detail, identified by its description text.
        AppRun.tap(relation, "写给父亲的书");
        RecomBookListDetailActivity list = AppRun.next(RecomBookListDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "那些关于父辈的往事。") != null));
        AppRun.screenshot(list, "relation-list-detail");
    }

    @Test
    public void aBookOnTheShelfGoesIntoOnesOwnList() throws Exception {
        MainGroupActivity main = AppRun.start();
        // The own-list flow needs an account, so it signs in before touching the shelf or the
        // square.
        ChargeTest.signIn(main, "13900000251");
        QDBookDetailActivity book = QDBookDetailActivityTest.openBook(main, "长街灯火");
        // The book goes on the shelf first; the shelf label turning to R.string.yizaishujia
        // confirms that before the picker is expected to list it.
        book.findViewById(R.id.addBookShelfLayout).performClick();
        assertTrue(StoreViews.shows(book, book.getString(R.string.yizaishujia)));
        // The detail is closed so that the square flow in createList runs from main.
        book.finish();
        RecomBookListDetailActivity list = BookListScreensTest.createList(main, "夜路书单");
        AppRun.screenshot(list, "relation-own-list");
        // On one's own list this layout opens the add-book picker, which AppRun.next then expects.
        list.findViewById(R.id.guanzhuLayout).performClick();
        AppRun.idle();
        QDRecomBookListAddBookActivity pick = AppRun.next(QDRecomBookListAddBookActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(pick, "长街灯火") != null));
        AppRun.screenshot(pick, "relation-pick-book");
        AppRun.tap(pick, "长街灯火");
        QDRecomBookListEditOrAddBookActivity words = AppRun.next(QDRecomBookListEditOrAddBookActivity.class);
        ((android.widget.EditText) words.findViewById(R.id.etInputBookRecomWord)).setText("夜里开出租的人，也有自己的故事。");
        AppRun.idle();
        AppRun.screenshot(words, "relation-add-words");
        // mMoreTextView acts as the save action; the page finishing is the only sign waited for
        // that the save went through.
        words.findViewById(R.id.mMoreTextView).performClick();
        assertTrue(AppRun.waitFor(words::isFinishing));
        // Back through the picker (it closes on the saved words) to the list, which reloads.
        shadowOf(pick).receiveResult(words.getIntent(), shadowOf(words).getResultCode(), null);
        assertTrue(pick.isFinishing());
        // The list receives the picker's result the same way, again with no data intent.
        shadowOf(list).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), null);
        // onRefresh is called directly so the list reloads before the book is looked for.
        list.onRefresh();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "长街灯火") != null));
        AppRun.screenshot(list, "relation-own-list-book");
    }

    @Test
    public void aListsFlowersShowWhoSentThem() throws Exception {
        // square() leaves main on the 书单 tab with the list titles loaded, so the list below can be
        // tapped by its title.
        MainGroupActivity main = BookListScreensTest.square();
        AppRun.tap(main, "深夜读完的好故事");
        RecomBookListDetailActivity list = AppRun.next(RecomBookListDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "长街灯火") != null));
        // The detail's flower count must read exactly "8"; the message names the field if it
        // doesn't.
        assertTrue("the flower count", ((android.widget.TextView) list.findViewById(R.id.xianhuaCount)).getText().toString().equals("8"));
        // Tapping the count area opens the flower panel as a dialog, which ShadowDialog then
        // exposes.
        list.findViewById(R.id.xianhuaCountLayout).performClick();
        // Two readers sent flowers; with no coins the panel asks for a charge before sending any.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2人送过鲜花") != null));
        // Taken after the wait succeeds, so it is the same dialog that already showed the 2人送过鲜花
        // row.
        android.app.Dialog flowers = ShadowDialog.getLatestDialog();
        // The panel offers the R.string.chongzhi action, as expected when there are no coins.
        assertTrue(AppRun.findText(flowers.getWindow().getDecorView(), list.getString(R.string.chongzhi)) != null);
        ShelfGroupsTest.screenshot(list, flowers, "relation-flower-panel");
        // Tapping the senders row leaves the panel for the list of readers who sent flowers.
        AppRun.findText(flowers.getWindow().getDecorView(), "2人送过鲜花").performClick();
        AppRun.idle();
        QDRecomBookListFlowersActivity senders = AppRun.next(QDRecomBookListFlowersActivity.class);
        // Both senders from the fixture must be listed; the first is waited for, then the second
        // is checked at once.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(senders, "书海行舟") != null));
        assertTrue(AppRun.findText(senders, "夜归人") != null);
        AppRun.screenshot(senders, "relation-flower-senders");
    }

    /** The owner's flowers page of a list the server no longer has: it shows empty rather than crashing. */
    @Test
    public void theOwnersFlowersOfAListThatIsGoneShowEmpty() throws Exception {
        MainGroupActivity main = AppRun.start();
        // The page is opened straight from an Intent with a bookListId of 99999 and isSelfCreate
        // true, skipping the screens that normally lead there.
        QDRecomBookListFlowersActivity flowers = (QDRecomBookListFlowersActivity) AppRun.open(new android.content.Intent(main,
                QDRecomBookListFlowersActivity.class).putExtra("bookListId", 99999L).putExtra("isSelfCreate", true));
        // Besides the empty tip showing, reaching this line at all means opening the page did not
        // throw.
        assertTrue(AppRun.findText(flowers, flowers.getString(R.string.booklist_tips_empty)) != null);
    }
}
