/*
 * Loads the book lists of one recommendation action page by page into a pull-to-refresh list. The
 * action id comes from the hosting activity's intent, and the first load starts from the
 * constructor. Pull-to-refresh resets to page 1 and replaces the list, while load-more advances
 * pageIndex and appends. Both paths go through loadData, whose callback adjusts pageIndex and the
 * shared item list and then updates the adapter.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.QDRecomActionItem;
import com.jaltelio.QDReader.component.entity.QDRecomBookListItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter.RecomBookListAdapter;

import java.util.List;

import org.json.JSONObject;

public class QDRecomBookListActionView extends QDRefreshLayout
{
  private QDRecomActionItem actionItem;
  private RecomBookListAdapter adapter;
  private BaseActivity activity;
  /**
   * Read from the "ActionId" int extra; it is 0 when the extra is absent.
   */
  private long actionId = 0;
  private List<QDRecomBookListItem> bookListItems;
  /**
   * One-based page number, shared by refresh, load-more and the failure handlers.
   */
  private int pageIndex = 1;
  SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
  {
    @Override
    public void onRefresh()
    {
      pageIndex = 1;
      loadData(false);
    }
  };

  public QDRecomBookListActionView(Context context)
  {
    super(context);
    // The context must be a BaseActivity, since its intent supplies the action id; any other
    // context fails the cast.
    this.activity = ((BaseActivity)context);
    initViews();
  }

  public QDRecomBookListActionView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.activity = ((BaseActivity)context);
    initViews();
  }

  private void initViews()
  {
    this.actionId = this.activity.getIntent().getIntExtra("ActionId", 0);
    setOnRefreshListener(this.refreshListener);
    setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener()
    {
      @Override
      public void onLoadMore()
      {
        QDRecomBookListActionView.this.loadNextPage();
      }
    });
    showLoadingView();
    loadData(false);
  }

  public void loadData(final boolean append)
  {
    // Requests 20 items for the current pageIndex. The append flag decides in the callback whether
    // the results are added to the list or replace it.
    CommentApi.fetchByIdAndRange(getContext(), this.actionId, this.pageIndex, 20, new ResponseListener()
    {
      @Override
      public void onFailure(QDHttpResp resp)
      {
        setRefreshing(false);
        setLoadingError(resp.getErrorMessage());
        // Only load-more pages are stepped back: if page 2 fails, pageIndex returns to 1 and the
        // next load-more asks for page 2 again.
        if (pageIndex > 1)
        {
          pageIndex -= 1;
          setLoadMoreComplete(false);
        }
      }

      @Override
      public void onSuccess(QDHttpResp resp)
      {
        setRefreshing(false);
        JSONObject result = resp.toJson();
        JSONObject data = result.optJSONObject("Data");
        // optInt yields 0 when the Result key is missing, so such a response is treated as
        // success.
        int resultCode = result.optInt("Result");
        String message = result.optString("Message");
        if (resultCode != 0)
        {
          setLoadingError(message);
          if (pageIndex > 1)
          {
            pageIndex -= 1;
            setLoadMoreComplete(false);
          }
          return;
        }
        actionItem = new QDRecomActionItem(data);
        if (append)
        {
          // An empty or null page still ends the load-more, passing 0 to ResultCodes.isOk.
          if ((actionItem.bookListItems != null) && (actionItem.bookListItems.size() > 0))
          {
            bookListItems.addAll(actionItem.bookListItems);
            setLoadMoreComplete(ResultCodes.isOk(actionItem.bookListItems.size()));
          }
          else
          {
            setLoadMoreComplete(ResultCodes.isOk(0));
          }
        }
        else
        {
          // The old list is cleared only when the new page has items, but the field is replaced in
          // every case, so an empty first page leaves bookListItems as that new null or empty
          // list.
          if ((actionItem.bookListItems != null) && (actionItem.bookListItems.size() > 0) && (bookListItems != null))
            bookListItems.clear();
          bookListItems = actionItem.bookListItems;
        }
        updateAdapter();
      }
    });
  }

  private void loadNextPage()
  {
    // The page number advances before the request and is stepped back if the request fails.
    this.pageIndex += 1;
    loadData(true);
  }

  private void updateAdapter()
  {
    // The adapter is created on the first successful load. Later loads push the same list, action
    // and header type into it and notify it.
    if (this.adapter == null)
    {
      this.adapter = new RecomBookListAdapter(getContext());
      this.adapter.setItems(this.bookListItems);
      this.adapter.setAction(this.actionItem);
      this.adapter.setHeaderType(1);
      setAdapter(this.adapter);
      return;
    }
    this.adapter.setItems(this.bookListItems);
    this.adapter.setAction(this.actionItem);
    this.adapter.setHeaderType(1);
    this.adapter.notifyDataSetChanged();
  }
}
