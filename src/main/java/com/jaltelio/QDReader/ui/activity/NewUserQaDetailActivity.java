/*
 * Shows one question per day in a ViewPager, starting on the day passed in the intent, and loads a
 * day's question from NewUserQuestionApi when its page has no cached item. Items are cached in
 * questionItems keyed by day (1-based), while page views are cached in pageViews keyed by pager
 * position (0-based), and day = position + 1 links the two. Each page is a refresh layout with a
 * QuestionDetailAdapter stored as its tag. The adapter's first row is the question, and the rows
 * after it are the books recommended for the chosen answer. Answering goes through submitAnswer,
 * whose response replaces the cached item and rebinds its page. onCreate reads the intent before
 * building the pager, because the page count, the start page and the first request come from it.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.api.NewUserQuestionApi;
import com.jaltelio.QDReader.component.bll.callback.ResultCallback;
import com.jaltelio.QDReader.component.entity.NewUserQuestionEntry;
import com.jaltelio.QDReader.component.entity.NewUserQuestionItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.newuser.BaseTrainingViewHolder;
import com.jaltelio.QDReader.ui.viewholder.newuser.BookRecommendViewHolder;
import com.jaltelio.QDReader.ui.viewholder.newuser.NewUserQuestionViewHolder;
import com.jaltelio.QDReader.ui.widget.OperatingWaitingView;
import com.jaltelio.QDReader.ui.widget.QDActionBarView;

import java.util.HashMap;

import org.json.JSONArray;

public class NewUserQaDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Page views by 0-based position. The adapter creates them lazily and keeps them after they
     * are detached from the pager.
     */
    private SparseArray<View> pageViews = new SparseArray<View>();
    /**
     * Question items by 1-based day; a missing key means that day has not loaded yet.
     */
    private SparseArray<NewUserQuestionItem> questionItems = new SparseArray<NewUserQuestionItem>();

    private LayoutInflater inflater;
    private ViewPager viewPager;
    private QuestionPagerAdapter pagerAdapter;
    private OperatingWaitingView loadingView;
    /**
     * Number of pages, from the ListSize extra (default 1).
     */
    private int pageCount;
    /**
     * Starting day, from the Day extra. The default of 0 makes onNoticeClick call finish.
     */
    private int day;
    private QDActionBarView actionBar;

    int siteType = 0;
    /**
     * Answer passed in the intent, or -1 when there is none. It is applied once, after the first
     * load.
     */
    int selection = -1;
    /**
     * Read once from the pager and passed to every question row as its size.
     */
    private ViewGroup.LayoutParams pageLayoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_user_qa_detail_layout);
        // onNoticeClick reads the intent and the site type, which showLoadingMore needs for the
        // page count, the start page and the first request.
        onNoticeClick();
        showLoadingMore();
        withParams(this,new HashMap());
    }

    private void onNoticeClick() {
        Intent data = getIntent();
        pageCount = data.getIntExtra("ListSize", 1);
        day = data.getIntExtra("Day", 0);
        if (data.hasExtra("selection")) {
            selection = data.getIntExtra("selection", -1);
        }
        if (day == 0) {
            finish();
        }
        inflater = LayoutInflater.from(this);
        try {
            // A non-numeric setting is logged and siteType stays 0.
            siteType = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }


    private void showLoadingMore() {
        actionBar = (QDActionBarView) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.new_user_area));

        actionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        loadingView = (OperatingWaitingView) findViewById(R.id.loading_view);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new QuestionPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        // Pages are 0-based, so day 3 opens position 2.
        viewPager.setCurrentItem(day - 1);
        viewPager.addOnPageChangeListener(this);
        // showSelection is true only for this first load, so an answer passed in the intent is
        // submitted once. Loads for later pages pass false.
        loadQuestion(siteType, day, true);
        pageLayoutParams = viewPager.getLayoutParams();
    }

    /**
     * Sends Sid and Day, keeps the first item of the returned list under that day, and rebinds
     * page day - 1. For example, day 2 is stored under key 2 and page 1 is rebound. An empty list
     * changes nothing, and a result of another type is reported through onError with the failure
     * string.
     */
    private void loadQuestion(int sid, final int day, final boolean showSelection) {
        setLoading(true);
        ContentValues values = new ContentValues();
        values.put("Sid", String.valueOf(sid));
        values.put("Day", String.valueOf(day));
        NewUserQuestionApi.submitProfileForm(this, values, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                setLoading(false);
                if (result instanceof NewUserQuestionEntry) {
                    NewUserQuestionEntry entry = (NewUserQuestionEntry) result;
                    if (entry.List != null && entry.List.size() > 0) {
                        NewUserQuestionItem item = entry.List.get(0);
                        questionItems.put(day, item);
                        if (pagerAdapter != null) {
                            View pageView = pageViews.get(day - 1);
                            bindQuestionView(pageView, day);
                            pagerAdapter.notifyDataSetChanged();

                            // answer passed in by the caller is submitted right after the first load
                            if (showSelection && selection != -1 && questionItems.get(day) != null) {
                                submitAnswer(selection, questionItems.get(day));
                            }
                        }
                    }
                } else {
                    onError(-1, getString(R.string.failure));
                }
            }

            @Override
            public void onError(int code, String message) {
                setLoading(false);
                QDToast.show(NewUserQaDetailActivity.this, message, 1);
            }
        });
    }


    /**
     * getCount is fixed at pageCount. Views are created on first request and reused after that,
     * because destroyItem only detaches them.
     */
    private class QuestionPagerAdapter extends PagerAdapter {

        public QuestionPagerAdapter() {
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            if (view == null) {
                view = createPageView(position);
                pageViews.put(position, view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup viewGroup, int i, Object o) {

        }

        @Override
        public void startUpdate(ViewGroup viewGroup) {
            super.startUpdate(viewGroup);
        }

        @Override
        public void finishUpdate(ViewGroup viewGroup) {
            super.finishUpdate(viewGroup);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is day 1. A cached item is rebound without a request; otherwise that day is
        // fetched without applying the intent's selection.
        int day = position + 1;
        if (questionItems.get(day) != null) {
            bindQuestionView(pageViews.get(position), day);
        } else {
            loadQuestion(siteType, day, false);
        }
    }

    /**
     * Does nothing if the day has no cached item or the view has no adapter tag, so it can be
     * called before data arrives.
     */
    public void bindQuestionView(View pageView, int day) {
        QuestionDetailAdapter adapter = (QuestionDetailAdapter) pageView.getTag();
        NewUserQuestionItem item = questionItems.get(day);
        if (item != null && adapter != null) {
            adapter.setQuestion(item);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * i is the 0-based position. The adapter gets day i + 1 and is stored as the tag that
     * bindQuestionView reads.
     */
    private View createPageView(int i) {
        QDRefreshLayout views = new QDRefreshLayout(this);
        views.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        views.setBackgroundResource(R.color.all_view_bg);

        QuestionDetailAdapter adapter = new QuestionDetailAdapter(this);
        views.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        // Pull-to-refresh is turned off, and the listener above is empty anyway.
        views.setRefreshEnable(false);
        views.setAdapter(adapter);
        adapter.setPosition(i + 1);

        views.setTag(adapter);
        return views;
    }

    public class QuestionDetailAdapter extends BaseRecyclerAdapter {
        /**
         * Books for the chosen answer. This stays null until setQuestion receives an answered
         * item.
         */
        private JSONArray recBooks;
        private String recTitle;
        /**
         * The 1-based day this page shows, used as the key into questionItems.
         */
        private int position;

        protected QuestionDetailAdapter(Context ctx) {
            super(ctx);
        }

        // row 0 shows the question, the rest the recommended books
        @Override
        protected int getContentItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        protected int getContentItemCount() {
            // With no recommendations the list has one row, the question; with 3 books it has 4.
            return recBooks != null ? recBooks.length() + 1 : 1;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int viewType) {
            BaseTrainingViewHolder holder = null;
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.new_user_view_pager_item, null);
                NewUserQuestionViewHolder vh = new NewUserQuestionViewHolder(view);
                holder = vh;
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.new_user_view_recommend_books_item, null);
                BookRecommendViewHolder vh = new BookRecommendViewHolder(view);
                holder = vh;
            }
            return holder;
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            BaseTrainingViewHolder holder = (BaseTrainingViewHolder) viewHolder;
            Object object = null;
            if (position == 0) {
                // Row 0 reads the day's item from questionItems at bind time, so it reflects the
                // latest cached answer.
                object = questionItems.get(this.position);
                if (holder instanceof NewUserQuestionViewHolder) {
                    NewUserQuestionViewHolder viewHolder1 = (NewUserQuestionViewHolder) holder;
                    viewHolder1.setOptionClickListener(answerClickListener);
                    viewHolder1.setSize(pageLayoutParams.width, pageLayoutParams.height);
                }

            } else {
                // Book row n shows recBooks entry n - 1, so row 1 is the first book.
                object = recBooks.optJSONObject(position - 1);
                if (holder instanceof BookRecommendViewHolder) {
                    BookRecommendViewHolder viewHolder1 = (BookRecommendViewHolder) holder;
                    viewHolder1.setGroupTitle(recTitle);
                }
            }
            holder.setItemData(object, position);
            holder.bindViews();
        }

        @Override
        public Object getItem(int position) {
            return questionItems.get(this.position);
        }

        /**
         * An unanswered item (UserAnswer 0) leaves the rows unchanged, so a fresh page shows only
         * the question row. Answer 1 selects list A and 2 selects list B; any other non-zero value
         * keeps the item's current RecBookList.
         */
        public void setQuestion(NewUserQuestionItem item) {
            if (item.UserAnswer != 0) {
                if (item.UserAnswer == 1) {
                    item.RecBookList = item.RecBookListA;
                } else if (item.UserAnswer == 2) {
                    item.RecBookList = item.RecBookListB;
                }

                recBooks = item.RecBookList;
                recTitle = item.RecTitle;
                notifyDataSetChanged();
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Posts questionId, Sid, Day and Answer. On success, the first returned item replaces the
     * cache entry for its own Day, and that day's page is rebound to show the books for the given
     * answer. A successful result of another type only hides the loader.
     */
    public void submitAnswer(final int answer, final NewUserQuestionItem item) {
        setLoading(true);
        ContentValues values = new ContentValues();
        values.put("questionId", String.valueOf(item.Id));
        values.put("Sid", String.valueOf(siteType));
        values.put("Day", String.valueOf(item.Day));
        values.put("Answer", String.valueOf(answer));
        NewUserQuestionApi.submitSecondForm(this, values, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                setLoading(false);
                if (result instanceof NewUserQuestionEntry) {
                    NewUserQuestionEntry entry = (NewUserQuestionEntry) result;
                    if (entry.List != null && entry.List.size() > 0) {
                        NewUserQuestionItem item = entry.List.get(0);
                        // Answer 1 picks list A; any other value, 2 included, picks list B.
                        if (answer == 1) {
                            item.RecBookList = item.RecBookListA;
                        } else {
                            item.RecBookList = item.RecBookListB;
                        }
                        // The item is keyed by the Day in the response, not by the item that was
                        // submitted.
                        questionItems.put(item.Day, item);
                        if (pagerAdapter != null) {
                            View view = pageViews.get(item.Day - 1);
                            bindQuestionView(view, item.Day);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                setLoading(false);
                QDToast.show(NewUserQaDetailActivity.this, message, 1);
            }
        });
    }

    private View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold the question item. Clicks on views with other ids
            // are ignored.
            NewUserQuestionItem question = (NewUserQuestionItem) v.getTag();
            if (v.getId() == R.id.answer_a) {
                submitAnswer(1, question);
            } else if (v.getId() == R.id.answer_b) {
                submitAnswer(2, question);
            }
        }
    };

    /**
     * Visibility and the view's own loading state always change together.
     */
    private void setLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading(true);
        } else {
            loadingView.setVisibility(View.GONE);
            loadingView.showLoading(false);
        }
    }
}
