/*
 * Drives the column screens end to end under Robolectric with native graphics. Each test starts
 * the app through AppRun, moves on by tapping visible text or resource strings, and waits for
 * server-loaded content before it checks and screenshots. Screens opened for a result are handled
 * by the helpers: send and write fill the child activity, wait until it is finishing, and hand its
 * result code and intent back to the parent through the shadow's receiveResult, so the parent gets
 * the result it would get on a device. The last test hosts the list view in a bare activity and
 * compares the adapter's change notifications with its item count.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SpecialColumnNewAdapter;
import com.jaltelio.QDReader.ui.view.SpecialColumnListView;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The special columns beyond the square: its writers and topics, a column's comments, the reader's own columns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialColumnsTest {
    @Test
    public void theSquaresWritersAndTopicsOpen() throws Exception {
        // The square's cards come from the server, so the R.string.zhuanlanzhu entry is waited for
        // before it is tapped.
        SpecialColumnSquareActivity square = openSquare(AppRun.start());
        assertTrue(AppRun.waitFor(() -> AppRun.findText(square, square.getString(R.string.zhuanlanzhu)) != null));
        AppRun.screenshot(square, "column-square-cards");
        AppRun.tap(square, square.getString(R.string.zhuanlanzhu));
        SpecialColumnAuthersActivity writers = AppRun.next(SpecialColumnAuthersActivity.class);
        // The writers list loads after the screen opens; once the first name is there, the column
        // title beside it is checked without a second wait.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(writers, "星河夜读") != null));
        assertTrue(AppRun.findText(writers, "星河剑脉的修行体系梳理") != null);
        AppRun.screenshot(writers, "column-writers");

        // The topics entry is tapped on the square, not on the writers screen, so the square must
        // still respond after the writers screen has opened.
        AppRun.tap(square, square.getString(R.string.zhuanlan_huati));
        SpecialColumnTopicListActivity topics = AppRun.next(SpecialColumnTopicListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(topics, "书中最爱的角色") != null));
        AppRun.screenshot(topics, "column-topics");
        AppRun.tap(topics, "书中最爱的角色");
        SpecialColumnTopicDetailsActivity topic = AppRun.next(SpecialColumnTopicDetailsActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(topic, "江南渡口里的旧事") != null));
        assertTrue(AppRun.findText(topic, "星河剑脉的修行体系梳理") != null);
        AppRun.screenshot(topic, "column-topic");
    }

    @Test
    public void aColumnsCommentsOpenFromItsDetailAndTakeANewComment() throws Exception {
        MainGroupActivity main = AppRun.start();
        // Posting a comment needs a signed-in account, so sign-in comes before the square opens;
        // the posted comment is then listed under the account's name, checked after the post.
        ChargeTest.signIn(main, "13800138000");
        SpecialColumnSquareActivity square = openSquare(main);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(square, "星河剑脉的修行体系梳理") != null));
        AppRun.tap(square, "星河剑脉的修行体系梳理");
        SpecialColumnDetailActivity column = AppRun.next(SpecialColumnDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(column, "这张境界表收藏了") != null));
        AppRun.screenshot(column, "column-detail-comments");
        // The detail shows only a preview of the comments; R.string.chakangengduo opens the full
        // list that the rest of the test works on.
        AppRun.tap(column, column.getString(R.string.chakangengduo));

        SpecialColumnCommentsActivity comments = AppRun.next(SpecialColumnCommentsActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(comments, "化河之后还有没有境界？") != null));
        AppRun.screenshot(comments, "column-comments");
        // The post button opens the comment input as its own activity, which send then fills and
        // completes.
        AppRun.tap(comments, comments.getString(R.string.fabiao_pinglun));
        send(comments, "表格里化河那一栏写得最清楚");
        assertTrue(AppRun.waitFor(() -> AppRun.findText(comments, "表格里化河那一栏写得最清楚") != null));
        assertTrue(AppRun.findText(comments, "书友小安") != null);
        AppRun.screenshot(comments, "column-comment-posted");

        // A long press on another reader's comment offers to answer it.
        AppRun.findText(comments, "化河之后还有没有境界？").performLongClick();
        // The long press shows a popup window, not a dialog, so it is fetched from the shadow
        // application; its tvRecomment item opens the reply input.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.tvRecomment).performClick();
        // Idling lets the reply input's start be recorded before send looks it up.
        AppRun.idle();
        send(comments, "化河之后是归星，书里第三卷提过");
        // A reply is listed as 回复@ plus the answered reader's name and then the text, so the check
        // matches that prefix and the reply's start.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(comments, "回复@书海行舟 化河之后是归星") != null));
        AppRun.screenshot(comments, "column-comment-replied");
    }

    /** Writes a text in the comment input that the comments screen opened, sends it, and hands its result back. */
    private static void send(SpecialColumnCommentsActivity comments, String text) throws Exception {
        // send is always called right after the tap that starts the input, so next finds that
        // input.
        SpecialColumnCommentReplyActivity input = AppRun.next(SpecialColumnCommentReplyActivity.class);
        ((EditText) input.findViewById(R.id.edittext)).setText(text);
        AppRun.idle();
        AppRun.screenshot(input, "column-comment-input");
        input.findViewById(R.id.submitBtn).performClick();
        // Submitting finishes the input once the post is done; waiting on isFinishing makes sure
        // the result code and intent are set before they are read.
        assertTrue(AppRun.waitFor(input::isFinishing));
        // The input's own intent is handed back so the shadow can match the result to the request
        // the comments screen made.
        shadowOf(comments).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void aColumnWrittenFromMyColumnsIsPublishedOrKeptAsADraft() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        MainTabsAccountTest.row(main, "我的专栏").performClick();
        // The row's click starts an intent aimed at the main screen; delivering it through
        // onNewIntent leads on to the column list that next picks up.
        main.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SpecialColumnListActivity mine = AppRun.next(SpecialColumnListActivity.class);

        // The first column ends with R.string.fabiao and the second with R.string.baocun, the two
        // endings the test name covers; after each, the list must show the new title.
        write(mine, "我读《长街灯火》", "老街的灯一盏盏亮起来，故事就开始了。", R.string.fabiao);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "我读《长街灯火》") != null));
        write(mine, "月光下的咖啡馆", "还没写完的草稿。", R.string.baocun);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "月光下的咖啡馆") != null));
        // The first title is checked again after the second column, so the second must be added
        // beside it and not in its place.
        assertTrue(AppRun.findText(mine, "我读《长街灯火》") != null);
        AppRun.screenshot(mine, "my-columns");
    }

    @Test
    public void uncollectingTheOnlyFavouriteOfALongListShowsTheEmptyFavouritesRow() throws Exception {
        // The reader's columns as the list shows them: ten written, then the favourites with one column.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SpecialColumnListView list = new SpecialColumnListView(host);
        list.setSpecialColumnType(2);
        host.setContentView(list);
        // Thirteen rows in all: a dataType 100 row at index 0, ten specialType 1 rows at 1 to 10,
        // a dataType 101 row at 11 and the one specialType 2 row at 12.
        List<SpecialColumnNewItem> rows = new ArrayList<>();
        rows.add(row(100, null, 0));
        for (int i = 1; i <= 10; i++) {
            rows.add(row(0, "我写的第" + i + "篇", 1));
        }
        rows.add(row(101, null, 0));
        rows.add(row(0, "收藏的一篇", 2));
        list.showItems(rows, false);
        // The favourite sits below ten written rows and is off screen until the list scrolls to
        // the last position.
        list.getQDRecycleView().scrollToPosition(rows.size() - 1);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(host, "收藏的一篇") != null));

        SpecialColumnNewAdapter adapter = (SpecialColumnNewAdapter) list.getAdapter();
        // told starts at the item count and follows each notification: onChanged resets it to the
        // count and range events add or subtract. It equals getItemCount at the end only if every
        // change was reported.
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { told[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { told[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { told[0] -= count; }
        });
        // What the favourite's row does once its uncollect succeeds.
        adapter.removeItem(12);
        assertEquals("rows the list was told of", adapter.getItemCount(), told[0]);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(host, host.getString(R.string.zanwushoucang)) != null));
        assertTrue(AppRun.findText(host, "收藏的一篇") == null);
        AppRun.screenshot(host, "my-columns-favourite-uncollected");
    }

    /**
     * Builds an item with only the three fields this test sets; every other field keeps its
     * default.
     */
    private static SpecialColumnNewItem row(int dataType, String title, int specialType) {
        SpecialColumnNewItem row = new SpecialColumnNewItem();
        row.dataType = dataType;
        row.title = title;
        row.specialType = specialType;
        return row;
    }

    /** Taps 写专栏 on the reader's columns, writes a column and publishes or saves it; the list gets the editor's result. */
    private static void write(SpecialColumnListActivity mine, String title, String content, int button) throws Exception {
        AppRun.tap(mine, mine.getString(R.string.xie_zhuanlan));
        SpecialColumnEditActivity edit = AppRun.next(SpecialColumnEditActivity.class);
        // The title field is found by the R.string.wu_biaoti_wenzhang text it shows; the content
        // field is taken as the second child of the title's parent, so this helper depends on the
        // editor's layout order.
        EditText titleEdit = (EditText) AppRun.findText(edit, edit.getString(R.string.wu_biaoti_wenzhang));
        titleEdit.setText(title);
        ((EditText) ((ViewGroup) titleEdit.getParent()).getChildAt(1)).setText(content);
        AppRun.screenshot(edit, "column-edit");
        AppRun.tap(edit, edit.getString(button));
        // As in send, the editor must be finishing before its result is read and handed to the
        // list.
        assertTrue(AppRun.waitFor(edit::isFinishing));
        shadowOf(mine).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    static SpecialColumnSquareActivity openSquare(MainGroupActivity main) throws Exception {
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        StoreViews.tap(main, "专栏");
        return AppRun.next(SpecialColumnSquareActivity.class);
    }
}
