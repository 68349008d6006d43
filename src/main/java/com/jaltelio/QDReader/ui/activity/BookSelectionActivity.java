/*
 * Lets the user pick up to three books from their bookshelf. showLoadingMore reads the shelf items
 * on a thread-pool thread and posts the result back through a Handler, where showHeader creates or
 * refreshes the adapter and showFooter updates the confirm button. Each check or uncheck in the
 * adapter goes to BookCheckListener, which updates selectedIds, blocks further selection once
 * three are chosen, and redraws the button label with the current count. onNoticeClick must run
 * before showLoadingMore, because the posted work uses listView and confirmButton.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookShelfHelper;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BaseBookShelfAdapter;
import com.jaltelio.QDReader.ui.adapter.BookShelfAdapter2;

import java.util.ArrayList;
import java.util.HashMap;

public class BookSelectionActivity extends BaseActivity
    implements View.OnClickListener
{

    public BookSelectionActivity()
    {
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.bookselection_activity);
        onNoticeClick();
        showLoadingMore();
        Intent intent = getIntent();
        // source is set only when the intent carries the Source extra; otherwise it stays null.
        if (intent != null && intent.hasExtra("Source"))
        {
            source = intent.getStringExtra("Source");
        }
        withParams(this, new HashMap());
    }

    private void onNoticeClick()
    {
        findViewById(R.id.tvBack).setOnClickListener(this);
        listView = (QDRefreshLayout)findViewById(R.id.recyclerView);
        // Pull-to-refresh is off; the list is loaded once when the screen is created.
        listView.setRefreshEnable(false);
        listView.setEmptyViewInfo(getString(R.string.shujia_zanwu_zuopin), R.drawable.booklist_tip_empty, false);
        confirmButton = (TextView)findViewById(R.id.tvBottomActionBtn);
        // The button starts disabled, with a label showing 0 of a maximum of 3.
        confirmButton.setEnabled(false);
        confirmButton.setText(String.format(getString(R.string.queding_num_maxnum), new Object[] {
            Integer.valueOf(0), Integer.valueOf(3)
        }));
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvBottomActionBtn:
                onConfirmClick();
                break;
            default:
                break;
        }
    }

    private void showLoadingMore()
    {
        listView.showLoadingView();
        // Created on the thread that calls this method (the UI thread from onCreate), so the
        // posted Runnable runs there and can touch the views.
        final Handler handler = new Handler();
        ThreadPool.getInstance(0).submit(new Runnable() {

            @Override
            public void run()
            {
                final ArrayList list = BookShelfHelper.getQdBookShelfItems(false, false, true);
                if (handler != null)
                {
                    handler.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            listView.setRefreshing(false);
                            // If the query returns null, bookList keeps its earlier contents (null
                            // on the first load). showHeader and showFooter still run, and
                            // showFooter then shows the empty state.
                            if (list != null)
                            {
                                if (bookList == null)
                                {
                                    bookList = new ArrayList<BookShelfItem>();
                                } else
                                {
                                    bookList.clear();
                                }
                                // bookList is cleared and filled again in place rather than
                                // replaced, because the adapter holds this same list after its
                                // first setData.
                                bookList.addAll(list);
                            }
                            showHeader();
                            showFooter();
                        }
                    });
                }
            }
        });
    }

    private void showHeader()
    {
        // The adapter is built only once; later loads just notify it of the changed bookList.
        if (adapter == null)
        {
            adapter = new BookShelfAdapter2(this, true, false, false);
            adapter.setData(bookList);
            adapter.setActionListener(new BookCheckListener());
            listView.setAdapter(adapter);
            return;
        } else
        {
            adapter.notifyDataSetChanged();
            return;
        }
    }

    private void showFooter()
    {
        if (bookList != null && bookList.size() != 0)
        {
            listView.setIsEmpty(false);
            if (confirmButton.getVisibility() != View.VISIBLE)
            {
                confirmButton.setVisibility(View.VISIBLE);
            }
            int i;
            // Example: with two books checked the button is enabled and shows 2 of 3; with none it
            // shows 0 of 3 and stays disabled.
            if (selectedIds == null)
            {
                i = 0;
            } else
            {
                i = selectedIds.size();
            }
            confirmButton.setEnabled(i > 0);
            confirmButton.setText(String.format(getString(R.string.queding_num_maxnum), new Object[] {
                Integer.valueOf(i), Integer.valueOf(3)
            }));
        } else
        {
            // When there are no books, the button is hidden and the list's empty view appears.
            confirmButton.setVisibility(View.GONE);
            listView.setIsEmpty(true);
        }
    }

    private void onConfirmClick()
    {
    }

    private QDRefreshLayout listView;
    private BookShelfAdapter2 adapter;
    private ArrayList<BookShelfItem> bookList;
    private ArrayList<Long> selectedIds;
    private TextView confirmButton;
    private String source;


    private class BookCheckListener
        implements BaseBookShelfAdapter.OnBookShelfListener
    {

        @Override
        public void onBookChecked(long l, boolean flag)
        {
            if (flag)
            {
                if (selectedIds == null)
                {
                    selectedIds = new ArrayList<Long>();
                }
                selectedIds.add(Long.valueOf(l));
            } else
            if (selectedIds != null)
            {
                // Removal uses a boxed Long, so it removes the matching id value rather than an
                // index.
                selectedIds.remove(Long.valueOf(l));
            }
            BookShelfAdapter2 bookshelfadapter2 = adapter;
            boolean flag1;
            // Example: checking a third book makes the size 3 and selection is blocked; unchecking
            // one brings it back to 2 and allows selection again.
            if (selectedIds == null || selectedIds.size() < 3)
            {
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            bookshelfadapter2.setAllowSelect(flag1);
            showFooter();
        }

        @Override
        public void onBookRemoved(long l)
        {
        }

        @Override
        public void onDataChanged()
        {
        }

        @Override
        public void onItemAction(BookShelfItem bookshelfitem, int i)
        {
        }

        @Override
        public void onEditStart()
        {
        }

        BookCheckListener()
        {
        }
    }

}
