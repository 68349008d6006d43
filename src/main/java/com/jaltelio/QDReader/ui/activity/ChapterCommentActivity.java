/*
 * Shows the comments on one chapter in two swipeable tabs, each a ChapterCommentView, with a popup
 * that filters them by type. onCreate first reads the book and chapter from the Intent in
 * showLoadingMore, then showHeader builds the views, pager and indicator that depend on those
 * values. A filter choice is kept in sortType and applied to the visible tab at once. refreshTab
 * applies it to the other tab when that page is selected, reloading a tab only when its type
 * differs from sortType or its list is empty. Results of launched screens are forwarded to the
 * visible tab's view.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.actionsheet.ChoicePopup;
import com.jaltelio.QDReader.ui.view.ChapterCommentView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.util.SafePhoneHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChapterCommentActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private long bookId;
    private long chapterId;
    private String bookName = "";
    private String coverUrl;
    private String authorName;
    private String chapterName = "";

    private TextView btnBack;
    private TextView btnRight;
    private TextView btnSend;
    private QDViewPagerIndicator indicator;
    private QDViewPager viewPager;
    private ChoicePopup sortPopup;
    private ArrayList<View> pageViews;
    private ChapterCommentView hotCommentView;
    private ChapterCommentView latestCommentView;
    private ListPagerAdapter pagerAdapter;
    private Intent intent;


    /**
     * Shared by both tabs. Each view keeps its own type, and refreshTab reloads a view once that
     * type differs from this value.
     */
    private int sortType = 0;// 0 综合排序 1 章评 2引用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_comment);
        showLoadingMore();
        // showHeader must follow showLoadingMore, because the comment views copy the intent field,
        // which is null until showLoadingMore sets it.
        showHeader();
        // Tracking also comes after showLoadingMore, so bookId and chapterId carry the Intent
        // values rather than 0.
        UedasUidLoader.track("qd_P_ShuoList", false, new IdNamePair(20161017, String.valueOf(bookId)),
                new IdNamePair(20161018, String.valueOf(chapterId)),
                new IdNamePair(20162012, String.valueOf(0)));

        Map<String, Object> pageParams = new HashMap<>();
        pageParams.put("qdBookId", String.valueOf(bookId));
        withParams(this, pageParams);
    }

    public static void start(Context context, int requestCode, long bookId, String bookName, String authorName, long chapterId, String chapterName, long reviewId, boolean needShowBookCard) {
        Intent intent = new Intent(context, ChapterCommentActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("authorName", authorName);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterName", chapterName);
        // reviewId is added only when it is positive, while needShowBookCard is always added.
        if (reviewId > 0) {
            intent.putExtra("reviewId", reviewId);
        }
        intent.putExtra("showBookCard", needShowBookCard);
        // A positive requestCode needs a BaseActivity context for the cast. Zero or a negative
        // value starts the screen without a result, so any Context works.
        if (requestCode > 0) {
            ((BaseActivity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    private void showLoadingMore() {
        // Missing longs default to 0. Missing strings come back null and replace the "" defaults
        // of bookName and chapterName.
        intent = getIntent();
        bookId = intent.getLongExtra("bookId", 0);
        bookName = intent.getStringExtra("bookName");
        coverUrl = Urls.getCoverImageUrlDefault(bookId);
        authorName = intent.getStringExtra("authorName");
        chapterId = intent.getLongExtra("chapterId", 0);
        chapterName = intent.getStringExtra("chapterName");
    }

    private void showHeader() {
        viewPager = (QDViewPager) findViewById(R.id.viewpagerContainer);
        indicator = (QDViewPagerIndicator) findViewById(R.id.indicator);
        btnBack = (TextView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(clickListener);
        btnRight = (TextView) findViewById(R.id.tvRightBtn);
        btnRight.setOnClickListener(clickListener);
        btnSend = (TextView) findViewById(R.id.tvSend);
        btnSend.setOnClickListener(clickListener);


        // Both views get the same Intent; in this file, the sort values 0 and 1 are the only
        // settings that differ between them.
        hotCommentView = new ChapterCommentView(this);
        hotCommentView.setIntentData(intent);
        hotCommentView.setSort(0);

        latestCommentView = new ChapterCommentView(this);
        latestCommentView.setIntentData(intent);
        latestCommentView.setSort(1);

        // Page order here must match the title order below and the indexes used by refreshTab and
        // onActivityResult: index 0 is hotCommentView and index 1 is latestCommentView.
        pageViews = new ArrayList<View>();
        pageViews.add(hotCommentView);
        pageViews.add(latestCommentView);

        pagerAdapter = new ListPagerAdapter(pageViews);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.tuijian));
        titles.add(getString(R.string.zuixin));

        pagerAdapter.setItems(titles);
        viewPager.setAdapter(pagerAdapter);
        indicator.bindViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        viewPager.setCurrentItem(0);
        // The first tab is loaded here directly; onPageSelected handles later page changes.
        refreshTab(0);
        // The label starts as the first popup option, matching the initial sortType of 0.
        btnRight.setText(getString(R.string.quanbu));

    }

    public void refreshTab(int index) {
        if (index == 0) {
            // Example: after index 2 is chosen in the popup, sortType is 2, so the visible view is
            // set to 2 and reloaded. The other tab, still at its old type, reloads when its page
            // is next selected. When the types match, a reload happens only for an empty list.
            if (hotCommentView.getType() != sortType) {
                hotCommentView.setType(sortType);
                hotCommentView.loadComments(true, true);
            } else if (hotCommentView.isReviewListEmpty()) {
                hotCommentView.loadComments(true, true);
            }
        } else {
            if (latestCommentView.getType() != sortType) {
                latestCommentView.setType(sortType);
                latestCommentView.loadComments(false, true);
            } else if (latestCommentView.isReviewListEmpty()) {
                latestCommentView.loadComments(false, true);
            }
        }
    }

    public void onNoticeClick() {
        this.refreshTab(viewPager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a popup that is still showing, then drops the reference.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        sortPopup = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results, including request 1021 from the comment editor, go only to the view on the
        // current page. Indexes other than 0 and 1 are ignored.
        int index = viewPager.getCurrentItem();
        if (index == 0) {
            hotCommentView.onActivityResult(requestCode, resultCode, data);
        } else if (index == 1) {
            latestCommentView.onActivityResult(requestCode, resultCode, data);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnBack) {
                ChapterCommentActivity.this.finish();
            } else if (v.getId() == R.id.tvRightBtn) {
                UedasUidLoader.track("qd_F174", false, new IdNamePair(20161017, String.valueOf(bookId)), new IdNamePair(20161018, String.valueOf(chapterId)), new IdNamePair(20162012, String.valueOf(0)));
                ChapterCommentActivity.this.showFooter();
            } else if (v.getId() == R.id.tvSend) {
                // A tap on send is dropped while TouchZone reports a debounce.
                if (TouchZone.isDebounced()) {
                    return;
                }

                // When isRefreshing() is false, showRewardDialog() runs instead of the phone
                // check.
                if (!ChapterCommentActivity.this.isRefreshing()) {
                    ChapterCommentActivity.this.showRewardDialog();
                } else {
                    SafePhoneHelper.checkSafePhoneOrCallback(ChapterCommentActivity.this, 2, bookId, new ConfigApi.ConfigCallback() {
                        @Override
                        public void onResult(boolean res, JSONObject result) {
                            // The editor opens only when the callback reports res as true; on
                            // false nothing happens here.
                            if (res) {
                                Intent intent = new Intent();
                                intent.putExtra("bookId", bookId);
                                intent.putExtra("bookName", bookName);
                                intent.putExtra("authorName", authorName);
                                intent.putExtra("chapterId", chapterId);
                                intent.putExtra("chapterName", chapterName);

                                ChapterCommentEditActivity.startForResult(ChapterCommentActivity.this, intent, 1021);
                                UedasUidLoader.track("qd_F131", false, new IdNamePair(20161017, String.valueOf(bookId)), new IdNamePair(20161018, String.valueOf(chapterId)), new IdNamePair(20162012, String.valueOf(0)));
                            }
                        }
                    });
                }
            }
        }
    };

    private void showFooter() {
        // The popup is created once and reused, but its items and listener are set again on every
        // open.
        if (sortPopup == null) {
            sortPopup = new ChoicePopup(this);
        }
        ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.quanbu));
        items.add(getString(R.string.zhikan_zhangping));
        items.add(getString(R.string.zhikan_yinyong));

        // sortType is passed as the preselected index, so the popup opens on the current filter.
        sortPopup.setItems(items, sortType, new ChoicePopup.ChoiceItemListener() {
            @Override
            public void onItemSelected(int index) {
                sortType = index;
                IdNamePair bookid = new IdNamePair(20161017, String.valueOf(bookId));
                IdNamePair chapterid = new IdNamePair(20161018, String.valueOf(chapterId));
                IdNamePair isfromrecommend = new IdNamePair(20162012, String.valueOf(0));
                // Each index sets the button label to the same string resource used for that item
                // in the list above and logs its own tracking event.
                if (index == 0) {
                    btnRight.setText(getString(R.string.quanbu));
                    UedasUidLoader.track("qd_F175", false, bookid, chapterid, isfromrecommend);
                } else if (index == 1) {
                    btnRight.setText(getString(R.string.zhikan_zhangping));
                    UedasUidLoader.track("qd_F176", false, bookid, chapterid, isfromrecommend);
                } else if (index == 2) {
                    btnRight.setText(getString(R.string.zhikan_yinyong));
                    UedasUidLoader.track("qd_F177", false, bookid, chapterid, isfromrecommend);
                }
                // Only the visible tab reloads now. The other tab picks up sortType through
                // refreshTab when its page is selected.
                onNoticeClick();
            }
        });

        // The popup is not shown while the activity is finishing or while it is already open.
        if (!this.isFinishing() && !sortPopup.isShowing()) {
            sortPopup.showAsDropDown(btnRight);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        IdNamePair bookid = new IdNamePair(20161017, String.valueOf(bookId));
        IdNamePair chapterid = new IdNamePair(20161018, String.valueOf(chapterId));
        IdNamePair isfromrecommend = new IdNamePair(20162012, String.valueOf(0));
        if (index == 0) {
            // 热门
            UedasUidLoader.track("qd_F173", false, bookid, chapterid, isfromrecommend);
        } else if (index == 1) {
            // 最新
            UedasUidLoader.track("qd_F172", false, bookid, chapterid, isfromrecommend);
        }
        // Selecting a page applies the current sortType to that tab, reloading it if its type
        // differs or its list is empty.
        refreshTab(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
