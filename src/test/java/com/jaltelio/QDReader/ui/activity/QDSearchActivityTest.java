/*
 * UI tests of search, opened from the store tab's search button. They cover keyword results in
 * each result tab, the empty page for no match and the toast for an empty keyword. Two more tests
 * bind view holders directly with hand-built SearchItem values. The search helper types the
 * keyword and clicks the button, idling after each so results are in place before any assertion.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search.item.AuthorViewHolder;
import com.jaltelio.QDReader.ui.viewholder.searchresult.CategoryHitViewHolder;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Search from the store's search button: hot words, a keyword's books in their tab, no match, the empty keyword. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QDSearchActivityTest {
    private QDSearchActivity openSearch() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        main.findViewById(R.id.search).performClick();
        return AppRun.next(QDSearchActivity.class);
    }

    private static void search(QDSearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.booksview_activity_search_edittext)).setText(keyword);
        // Idling after typing lets the text change settle before the button is clicked.
        AppRun.idle();
        search.findViewById(R.id.booksview_search_btn).performClick();
        AppRun.idle();
    }

    @Test
    public void keywordListsMatchingBooksComicsAudioAndLists() throws Exception {
        QDSearchActivity search = openSearch();
        assertTrue("hot words", StoreViews.shows(search, "长街灯火"));
        AppRun.screenshot(search, "search-hot-words");

        search(search, "星河");
        assertTrue(StoreViews.shows(search, "星河剑途"));
        // assertNull on text means no view with that text exists, not merely one off screen.
        assertNull("other books stay out", StoreViews.text(search.getWindow().getDecorView(), "长街灯火"));
        AppRun.screenshot(search, "search-books");
        // The 有声 tab is chosen after the search and shows the same keyword's audio results.
        StoreViews.tap(search, "有声");
        assertTrue(StoreViews.shows(search, "星河剑途（有声版）"));
        AppRun.screenshot(search, "search-audio");

        search(search, "猫咪");
        StoreViews.tap(search, "漫画");
        assertTrue(StoreViews.shows(search, "猫咪侦探社"));
        AppRun.screenshot(search, "search-comics");

        search(search, "幻想");
        StoreViews.tap(search, "书单");
        assertTrue(StoreViews.shows(search, "东方幻想入门"));
        AppRun.screenshot(search, "search-book-lists");
    }

    @Test
    public void noMatchShowsTheEmptyPageAndEmptyKeywordThePrompt() throws Exception {
        QDSearchActivity search = openSearch();
        search(search, "没有这本书");
        assertTrue(StoreViews.shows(search, search.getString(R.string.search_no_data_txt2)));
        AppRun.screenshot(search, "search-no-match");

        // Reset so the toast checked is the one this search shows, not an earlier one.
        ShadowToast.reset();
        // An empty keyword shows the prompt toast instead of results.
        search(search, "");
        assertEquals(search.getString(R.string.bookstore_sousuo_nokey_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendTextWithoutItsBoldWordStillShows() throws Exception {
        QDSearchActivity search = openSearch();
        // The holder is built from an inflated layout with no list around it. The activity only
        // supplies the inflater.
        CategoryHitViewHolder holder = new CategoryHitViewHolder(
                search.getLayoutInflater().inflate(R.layout.search_category_hit_item, null));
        SearchItem item = new SearchItem();
        item.Type = 17;
        item.Recommend = "读过星河剑途的人还喜欢";
        // RecommendTarget doesn't occur in the Recommend text, so there is no word to bold. The
        // title must still read the whole Recommend string.
        item.RecommendTarget = "东方玄幻";
        holder.setItem(item);
        holder.bind();
        assertEquals(item.Recommend, ((TextView) holder.itemView.findViewById(R.id.recommend_title)).getText().toString());
    }

    @Test
    public void anAuthorWithoutBooksLeavesTheEarlierAuthorsBooks() throws Exception {
        QDSearchActivity search = openSearch();
        AuthorViewHolder holder = new AuthorViewHolder(
                search.getLayoutInflater().inflate(R.layout.search_autocomplete_author, null));

        SearchItem writer = new SearchItem();
        writer.AuthorName = "林晚";
        writer.AuthorBooks = new ArrayList<>();
        BookItem book = new BookItem();
        book.BookName = "星河剑途";
        writer.AuthorBooks.add(book);
        holder.setItem(writer);
        holder.bind();
        // The newcomer leaves AuthorBooks unset. Binding it to the same holder must leave the
        // earlier writer's list at its one book.
        SearchItem newcomer = new SearchItem();
        newcomer.AuthorName = "沈舟";
        holder.setItem(newcomer);
        holder.bind();

        assertEquals(1, writer.AuthorBooks.size());
    }
}
