/*
 * Lists all books by one author in a pull-to-refresh list with no paging. onCreate reads AuthorId
 * and count from the intent, then builds the title, refresh layout and adapter in onNoticeClick
 * and wires the refresh listener in showLoadingMore. It then calls loadBooks, and each pull runs
 * it again. loadBooks replaces the adapter's whole list from the BookList field of the response,
 * or switches the layout into its empty or error state.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.AuthorHomeApi;
import com.jaltelio.QDReader.component.entity.homepage.AuhtorBookListBean;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.AuthorBooksAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QDHomePageAuthorBooksActivity extends BaseActivity
  implements SwipeRefreshLayout.OnRefreshListener
{
  /**
   * Shown in the subtitle; it comes from the intent's count extra and the response never changes
   * it.
   */
  private int bookCount = 0;
  private AuthorBooksAdapter booksAdapter;
  private long authorId;
  private Gson gson;
  /**
   * Makes the full-screen loading view appear only for the first request, not on later pulls.
   */
  private boolean firstLoad = true;
  private QDRefreshLayout refreshLayout;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarEnabled(true);
    setContentView(R.layout.v7_homepage_author_books_activity);
    // -1 when the extra is missing; the request is still sent with that id.
    this.authorId = getIntent().getLongExtra("AuthorId", -1L);
    this.bookCount = getIntent().getIntExtra("count", 0);
    // Creates refreshLayout and booksAdapter, so it must run before showLoadingMore and loadBooks,
    // which use both.
    onNoticeClick();
    showLoadingMore();
    loadBooks(this);
    HashMap params = new HashMap();
    withParams(this, params);
  }

  private void loadBooks(Context context)
  {
    // One Gson instance is created lazily and reused for every response.
    if (this.gson == null)
      this.gson = new Gson();
    if (this.firstLoad)
    {
      this.refreshLayout.showLoadingView();
      this.firstLoad = false;
    }
    AuthorHomeApi.loadUserSummary(context, this.authorId, new JsonCallback()
    {
      public void onSuccess(JSONObject json, String message, int subCode)
      {
        // Stops the pull indicator first, so every outcome below ends the refresh.
        QDHomePageAuthorBooksActivity.this.refreshLayout.setRefreshing(false);
        if (json == null)
        {
          QDHomePageAuthorBooksActivity.this.refreshLayout.setIsEmpty(true);
          QDHomePageAuthorBooksActivity.this.refreshLayout.setLoadingError(message);
        }
        else
        {
          // Result 0 with a Data key is the success path; any other Result only shows the error
          // and keeps the books already listed.
          if ((json.optInt("Result") == 0) && (json.has("Data")))
          {
            JSONObject data = json.optJSONObject("Data");
            if (data == null)
            {
              QDHomePageAuthorBooksActivity.this.refreshLayout.setIsEmpty(true);
              QDHomePageAuthorBooksActivity.this.refreshLayout.setLoadingError(message);
            }
            else
            {
              // optString yields "" when BookList is absent, which counts as blank; a JSON array
              // value comes back as its text, so "[]" parses to an empty list and shows the empty
              // state rather than an error.
              String bookListJson = data.optString("BookList");
              if (FormatUtils.isBlank(bookListJson))
              {
                QDHomePageAuthorBooksActivity.this.refreshLayout.setIsEmpty(true);
                QDHomePageAuthorBooksActivity.this.refreshLayout.setLoadingError(message);
              }
              else
              {
                // The anonymous TypeToken subclass keeps the element type at runtime; without it
                // Gson could not tell it to build AuhtorBookListBean objects.
                Type type = new TypeToken<ArrayList<AuhtorBookListBean>>()
                {
                }
                .getType();
                List list = QDHomePageAuthorBooksActivity.this.gson.fromJson(bookListJson, type);
                if ((list == null) || (list.isEmpty()))
                {
                  // An empty parse clears any books from an earlier load before the empty state is
                  // shown.
                  QDHomePageAuthorBooksActivity.this.booksAdapter.setBooks((List)null);
                  QDHomePageAuthorBooksActivity.this.refreshLayout.setIsEmpty(true);
                  QDHomePageAuthorBooksActivity.this.booksAdapter.notifyDataSetChanged();
                }
                else
                {
                  QDHomePageAuthorBooksActivity.this.booksAdapter.setBooks(list);
                  QDHomePageAuthorBooksActivity.this.booksAdapter.notifyDataSetChanged();
                }
              }
            }
          }
          else
          {
            QDHomePageAuthorBooksActivity.this.refreshLayout.setLoadingError(message);
          }
        }
      }

      public void onFailure(QDHttpResp resp, String message)
      {
        QDHomePageAuthorBooksActivity.this.refreshLayout.setRefreshing(false);
        // Without a JSON body the list is left as it is and only the error is shown; with one the
        // list is cleared and Result picks the error (non-zero) or the empty state (zero).
        if ((resp == null) || (resp.toJson() == null))
        {
          QDHomePageAuthorBooksActivity.this.refreshLayout.setLoadingError(message);
        }
        else
        {
          QDHomePageAuthorBooksActivity.this.booksAdapter.setBooks((List)null);
          if (resp.toJson().optInt("Result") != 0)
            QDHomePageAuthorBooksActivity.this.refreshLayout.setLoadingError(message);
          else
            QDHomePageAuthorBooksActivity.this.refreshLayout.setIsEmpty(true);
          QDHomePageAuthorBooksActivity.this.booksAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  private void onNoticeClick()
  {
    setTitle(getResources().getString(R.string.quanbuzuopin));
    setSubTitle(String.valueOf(this.bookCount) + getResources().getString(R.string.lastpage_author_bu));
    this.refreshLayout = ((QDRefreshLayout)findViewById(R.id.refreshlayout));
    this.refreshLayout.setIsEmpty(false);
    this.refreshLayout.setEmptyViewInfo(getResources().getString(R.string.book_top_empty), R.drawable.v7_ic_empty_book_or_booklist, false);
    this.booksAdapter = new AuthorBooksAdapter(this);
    this.refreshLayout.setAdapter(this.booksAdapter);
  }

  private void showLoadingMore()
  {
    // Load-more is turned off because one request returns the whole list.
    this.refreshLayout.setLoadMoreEnable(false);
    this.refreshLayout.setOnRefreshListener(this);
  }

  public void onRefresh()
  {
    loadBooks(this);
  }
}
