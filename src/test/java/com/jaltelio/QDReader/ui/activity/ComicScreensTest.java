package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.ui.adapter.ComicSquareAdapter;
import com.jaltelio.QDReader.ui.fragment.DalsaTorStorePagerFragment;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The comic screens that the 漫画 page and a comic's detail lead to: the free square, a list's 更多, the update log, the topics, 书友还看过. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComicScreensTest {
    @Test
    public void theFreeSquareOpensFromItsButton() throws Exception {
        MainGroupActivity main = openComicPage();
        AppRun.tap(main, "免费漫画");
        DalsaTorSquareActivity square = AppRun.next(DalsaTorSquareActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(square, "限时免费") != null && AppRun.findText(square, "云端快递") != null));
        AppRun.screenshot(square, "comic-free-square");
    }

    /** The page shows the first comic of 热门连载; its title row (更多) lists them all. */
    @Test
    public void moreListsTheWholeList() throws Exception {
        MainGroupActivity main = openComicPage();
        AppRun.tap(main, "热门连载");
        DalsaTorSquareItemDetailActivity list = AppRun.next(DalsaTorSquareItemDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "云端快递") != null && AppRun.findText(list, "猫咪侦探社") != null));
        AppRun.screenshot(list, "comic-square-list");
    }

    /** Further down the page, the update log's title opens the week's updates at today's, where the daily comic is. */
    @Test
    public void theUpdateLogOpensAtToday() throws Exception {
        MainGroupActivity main = openComicPage();
        RecyclerView rows = list(main.getWindow().getDecorView(), ComicSquareAdapter.class);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppRun.idle();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "更新日志") != null));
        AppRun.tap(main, "更新日志");
        DalsaTorSquareUpdateLogDetailActivity log = AppRun.next(DalsaTorSquareUpdateLogDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(log, "猫咪侦探社") != null));
        AppRun.screenshot(log, "comic-update-log");
    }

    /** Refreshed, the update log shows the week's updates of the new answer, not those it showed before. */
    @Test
    public void theUpdateLogShowsTheRefreshedUpdates() throws Exception {
        MainGroupActivity main = openComicPage();
        RecyclerView rows = list(main.getWindow().getDecorView(), ComicSquareAdapter.class);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppRun.idle();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "更新日志") != null));
        String path = "atom.axd/api/comicsquare/getsquare";
        server.AppServer.Route[] square = new server.AppServer.Route[1];
        // The next answer names today's updates anew.
        square[0] = server.AppServer.route(path, r -> {
            com.google.gson.JsonObject answer = (com.google.gson.JsonObject) square[0].handle(r);
            for (com.google.gson.JsonElement comic : answer.getAsJsonObject("Data").getAsJsonObject("UpdateMap").getAsJsonArray("0")) {
                comic.getAsJsonObject().addProperty("ComicName", "今日新番");
            }
            return answer;
        });
        try {
            fragment(main.getSupportFragmentManager(), DalsaTorStorePagerFragment.class).onRefresh();
            assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "今日新番") != null));
        } finally {
            server.AppServer.route(path, square[0]);
        }
    }

    @Test
    public void theTopicsOpenFromTheirButton() throws Exception {
        MainGroupActivity main = openComicPage();
        AppRun.tap(main, "漫画专题");
        DalsaTorTopicListActivity topics = AppRun.next(DalsaTorTopicListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(topics, "天空冒险") != null));
        AppRun.screenshot(topics, "comic-topics");
        AppRun.tap(topics, "天空冒险");
        DalsaTorTopicDetailsActivity topic = AppRun.next(DalsaTorTopicDetailsActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(topic, "云端快递员的第一份差事。") != null));
        AppRun.screenshot(topic, "comic-topic");
    }

    /** A comic's detail shows what its readers also read; the row opens the whole list. */
    @Test
    public void readersAlsoReadOpensFromTheDetail() throws Exception {
        DalsaTorDetailActivity detail = ComicJobsTest.openDetail();
        String title = detail.getString(R.string.shuyouhaikanguo);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, title) != null));
        AppRun.tap(detail, title);
        DalsaTorReadRecommendActivity list = AppRun.next(DalsaTorReadRecommendActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "云端快递") != null));
        AppRun.screenshot(list, "comic-readers-also-read");
    }

    /** The buttons' row bound again to a row without buttons shows none of those it showed before. */
    @Test
    public void theButtonsRowReboundWithoutButtonsShowsNone() throws Exception {
        MainGroupActivity main = openComicPage();
        RecyclerView rows = list(main.getWindow().getDecorView(), ComicSquareAdapter.class);
        com.jaltelio.QDReader.ui.viewholder.comic.ComicGroupButtonHolder buttons = null;
        for (int i = 0; buttons == null && i < rows.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rows.getChildViewHolder(rows.getChildAt(i));
            buttons = holder instanceof com.jaltelio.QDReader.ui.viewholder.comic.ComicGroupButtonHolder
                    ? (com.jaltelio.QDReader.ui.viewholder.comic.ComicGroupButtonHolder) holder : null;
        }
        assertTrue(AppRun.findText(((RecyclerView.ViewHolder) buttons).itemView, "免费漫画") != null);
        com.jaltelio.QDReader.component.entity.ComicSquareItem empty = new com.jaltelio.QDReader.component.entity.ComicSquareItem();
        empty.setBookStoreAdItems(new java.util.ArrayList<>());
        empty.setViewType(101);
        buttons.setData(empty, 0, 1);
        buttons.bindData();
        assertTrue(AppRun.findText(((RecyclerView.ViewHolder) buttons).itemView, "免费漫画") == null);
    }

    /** The shown list whose adapter is of this type (the pages beside a store page hold lists too), or null. */
    static RecyclerView list(View view, Class<?> adapterType) {
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i), adapterType);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The fragment of this type under the manager or its fragments' own, or null. */
    static <T> T fragment(android.support.v4.app.FragmentManager manager, Class<T> type) {
        for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment)
                    : fragment != null && fragment.isAdded() ? fragment(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static MainGroupActivity openComicPage() throws Exception {
        MainGroupActivity main = AppRun.start();
        AppRun.tap(main, "首页");
        AppRun.tap(main, "漫画");
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "猫咪侦探社") != null));
        return main;
    }
}
