/*
 * Shows one user's book reviews page by page: pull-to-refresh restarts at page 1 and load-more
 * fetches the next page. Results build up in the reviews list, which a refresh clears and each
 * successful page extends before it is handed to BookCommentAdapter. pageIndex is raised before a
 * load-more request and lowered again when the request fails, so the next attempt asks for the
 * same page. onNoticeClick must run first because it creates the refresh layout and the adapter
 * that every later step uses.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.AuthorHomeApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.homepage.BookReviewListBean;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookCommentAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QDHomePageBookReviewsActivity extends BaseActivity
  implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener
{
  private long userId;
  private int reviewCount = 0;
  private BookCommentAdapter reviewsAdapter;
  private Gson gson;
  private QDRefreshLayout refreshLayout;
  private boolean firstLoad = true;
  /**
   * 1-based page number sent with each request.
   */
  private int pageIndex = 1;
  /**
   * Every page fetched since the last refresh, in arrival order; the adapter is given this same
   * list.
   */
  private List<BookReviewListBean> reviews = new ArrayList();

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarEnabled(true);
    setContentView(R.layout.v7_homepage_author_books_activity);
    // -1 when the extra is missing; it is still sent as the user id and compared with the token id
    // for the title.
    this.userId = getIntent().getLongExtra("UserId", -1L);
    this.reviewCount = getIntent().getIntExtra("Count", 0);
    onNoticeClick();
    showLoadingMore();
    loadReviews(this, true);
    HashMap params = new HashMap();
    withParams(this, params);
  }

  private void loadReviews(Context context, final boolean refresh)
  {
    if (this.gson == null)
      this.gson = new Gson();
    // Only the first refresh shows the full loading view; load-more never does.
    if ((refresh) && (this.firstLoad))
    {
      this.refreshLayout.showLoadingView();
      this.firstLoad = false;
    }
    AuthorHomeApi.loadFollowerList(context, this.userId, this.pageIndex, new JsonCallback()
    {
      public void onSuccess(JSONObject json, String message, int subCode)
      {
        QDHomePageBookReviewsActivity.this.refreshLayout.setRefreshing(false);
        if (json == null)
        {
          QDHomePageBookReviewsActivity.this.refreshLayout.setIsEmpty(true);
          QDHomePageBookReviewsActivity.this.refreshLayout.setLoadingError(message);
        }
        else
        {
          if ((json.optInt("Result") == 0) && (json.has("Data")))
          {
            JSONObject data = json.optJSONObject("Data");
            if (data == null)
            {
              QDHomePageBookReviewsActivity.this.refreshLayout.setIsEmpty(true);
              QDHomePageBookReviewsActivity.this.refreshLayout.setLoadingError(message);
            }
            else
            {
              // Overwritten from Data.Count on each successful response; a missing Count gives 0.
              QDHomePageBookReviewsActivity.this.reviewCount = data.optInt("Count");
              String reviewListJson = data.optString("BookReviewList");
              if (FormatUtils.isBlank(reviewListJson))
              {
                QDHomePageBookReviewsActivity.this.refreshLayout.setIsEmpty(true);
                QDHomePageBookReviewsActivity.this.refreshLayout.setLoadingError(message);
              }
              else
              {
                Type type = new TypeToken<ArrayList<BookReviewListBean>>()
                {
                }
                .getType();
                List list = QDHomePageBookReviewsActivity.this.gson.fromJson(reviewListJson, type);
                // A refresh drops the old pages before adding the new one, while a load-more
                // appends. An empty page on refresh shows the empty state; an empty load-more page
                // adds nothing.
                if (refresh)
                  QDHomePageBookReviewsActivity.this.reviews.clear();
                if ((list != null) && (!list.isEmpty()))
                  QDHomePageBookReviewsActivity.this.reviews.addAll(list);
                else if (refresh)
                  QDHomePageBookReviewsActivity.this.refreshLayout.setIsEmpty(true);
                // This page's item count, or 0 when parsing gave null, goes through
                // ResultCodes.isOk, and that flag is handed to setLoadMoreComplete.
                boolean loadMoreComplete = ResultCodes.isOk(list == null ? 0 : list.size());
                QDHomePageBookReviewsActivity.this.refreshLayout.setLoadMoreComplete(loadMoreComplete);
                QDHomePageBookReviewsActivity.this.reviewsAdapter.setBookReviews(QDHomePageBookReviewsActivity.this.reviews);
                QDHomePageBookReviewsActivity.this.reviewsAdapter.notifyDataSetChanged();
              }
            }
          }
          else
          {
            // Undoes the increment from onLoadMore so a retry requests the same page; page 1 is
            // never lowered. Example: pageIndex is 3 after a load-more, Result is non-zero, it
            // drops to 2, and the next load-more asks for 3 again.
            if (QDHomePageBookReviewsActivity.this.pageIndex > 1)
              QDHomePageBookReviewsActivity.this.pageIndex -= 1;
            QDHomePageBookReviewsActivity.this.refreshLayout.setLoadingError(message);
          }
        }
      }

      public void onFailure(QDHttpResp resp, String message)
      {
        QDHomePageBookReviewsActivity.this.refreshLayout.setRefreshing(false);
        // Same rollback as for a non-zero Result, done before either failure branch.
        if (QDHomePageBookReviewsActivity.this.pageIndex > 1)
          QDHomePageBookReviewsActivity.this.pageIndex -= 1;
        if ((resp == null) || (resp.toJson() == null))
        {
          QDHomePageBookReviewsActivity.this.refreshLayout.setLoadingError(message);
        }
        else
        {
          // Clears only the adapter's list; the reviews field keeps its pages and is handed back
          // on the next success.
          QDHomePageBookReviewsActivity.this.reviewsAdapter.setBookReviews((List)null);
          QDHomePageBookReviewsActivity.this.refreshLayout.setIsEmpty(true);
          QDHomePageBookReviewsActivity.this.refreshLayout.setLoadingError(message);
          QDHomePageBookReviewsActivity.this.reviewsAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  private void onNoticeClick()
  {
    // When isRefreshing() is true, a user whose token id equals userId gets the wodeshuping title
    // and anyone else gets tadeshuping; when it is false, tadeshuping is used.
    if (isRefreshing())
    {
      int ownReviews = AppConfig.getInstance().getUserTokenId() == this.userId ? 1 : 0;
      setTitle(getResources().getString(ownReviews != 0 ? R.string.wodeshuping : R.string.tadeshuping));
    }
    else
    {
      setTitle(getResources().getString(R.string.tadeshuping));
    }
    // Formats the intent's Count, held in reviewCount at this point, into the xx_tiao pattern.
    setSubTitle(String.format(getResources().getString(R.string.xx_tiao), new Object[] { String.valueOf(this.reviewCount) }));
    this.refreshLayout = ((QDRefreshLayout)findViewById(R.id.refreshlayout));
    this.reviewsAdapter = new BookCommentAdapter(this);
    this.refreshLayout.setAdapter(this.reviewsAdapter);
    this.refreshLayout.setIsEmpty(false);
  }

  private void showLoadingMore()
  {
    this.refreshLayout.setOnRefreshListener(this);
    this.refreshLayout.setOnLoadMoreListener(this);
  }

  public void onRefresh()
  {
    // Restarts from page 1, and refresh=true makes the success path clear the accumulated reviews.
    this.pageIndex = 1;
    loadReviews(this, true);
  }

  public void onLoadMore()
  {
    this.pageIndex += 1;
    // Marks load-more as not complete before the request; the success path sets the final flag
    // from the page size.
    this.refreshLayout.setLoadMoreComplete(false);
    loadReviews(this, false);
  }
}
