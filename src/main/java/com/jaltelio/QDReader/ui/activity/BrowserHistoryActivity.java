/*
 * Shows the user's browse history as a book list and lets them clear it. showFooter passes
 * initRiskHandler to AsyncTaskRunner.executeWithCallback as the task and notifyLanguageChanged as
 * its callback. The first rebuilds bookShelfItems from BrowseHistoryDao, and the second pushes
 * that list into the adapter. Creation, pull-to-refresh and clearing all end in showFooter, so
 * each reload runs both steps in that order over the same shared lists.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.cache.BrowseHistoryDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.core.thread.AsyncTaskRunner;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookShelfAdapter;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserHistoryActivity extends BaseActivity {
	
	private QDRefreshLayout refreshLayout;
	private BookShelfAdapter adapter;
	/**
	 * Rows handed to the adapter. They are cleared and refilled on each load, with one EMPTY row
	 * added when nothing was loaded.
	 */
	private List<BookShelfItem> bookShelfItems = new ArrayList();
	/**
	 * Raw entries from the latest load. clearHistory deletes exactly these entries by QDBookId.
	 */
	private ArrayList<BookItem> bookItems = new ArrayList();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarEnabled(true);
		setContentView(R.layout.activity_browser_history);
		initViews();
		showFooter();
		Map<String, Object> pageParams = new HashMap<>();
        withParams(this, pageParams);
	}
	
	private void showFooter() {
		AsyncTaskRunner.executeWithCallback(() -> BrowserHistoryActivity.this.initRiskHandler(), () -> BrowserHistoryActivity.this.notifyLanguageChanged());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		setTitle(getString(R.string.liulan_jilu));
		setMoreButton(getString(R.string.qingkong_lishi), v -> showClearDialog());
		refreshLayout = this.findViewById(R.id.browser_history_booklist);
		refreshLayout.setOnRefreshListener(refreshListener);
	}

	private void initRiskHandler(){
		// Cleared first so that repeated reloads do not append duplicates of earlier rows.
		if (bookShelfItems.size() > 0) {
			bookShelfItems.clear();
		}
		bookItems =BrowseHistoryDao.getBrowseHistory();
		for (int i = 0; i < bookItems.size(); i++) {
			// Entries not read for 30 days or more are removed from storage
			long time = (System.currentTimeMillis() - bookItems.get(i).LastReadTime) / 86400000L / 30L;
			// Integer division turns the elapsed time into whole 30-day periods. For example, 45
			// days gives 45 / 30 = 1, so the entry is deleted, while 29 days gives 0.
			if (time >= 1) {
				BrowseHistoryDao.deleteBrowseHistory(bookItems.get(i).QDBookId);
			}
			BookItem bookItem = bookItems.get(i);
			// A null Type is set to "qd" on the loaded item itself, before BookShelfItem wraps it.
			if (bookItem.Type == null) {
				bookItem.Type = "qd";
			}
			BookShelfItem shelfItem = new BookShelfItem(bookItems.get(i));
			shelfItem.setViewType(BookShelfItem.BookViewType.ITEM);
			this.bookShelfItems.add(shelfItem);
			Logger.e("BookId", "" + bookItems.get(i).BookId);
		}
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// The toast shows only when both checks report no network. In either case the spinner
			// stops and the list reloads through onNoticeClick.
			if ((!NetworkUtil.isNetworkAvailable()) && (!NetworkUtil.isNetworkConnected())) {
				QDToast.show(BrowserHistoryActivity.this, ErrorCode.getResultMessage(-10004), false, ToastUtil.getToastParam(BrowserHistoryActivity.this));
			}
			refreshLayout.setRefreshing(false);
			BrowserHistoryActivity.this.onNoticeClick();
		}
	};
	
	private void notifyLanguageChanged() {
		// showPrepare runs before the EMPTY placeholder is added, so the clear button appears only
		// when real history rows exist.
		showPrepare();
		if (this.bookShelfItems.size() <= 0) {
			BookShelfItem emptyItem = new BookShelfItem(1);
			emptyItem.setViewType(BookShelfItem.BookViewType.EMPTY);
			this.bookShelfItems.add(emptyItem);
		}
		// The adapter is created once and reused on later reloads; only its item list is replaced.
		if (this.adapter == null) {
			this.adapter = new BookShelfAdapter(this, refreshLayout);
		}
		this.adapter.setItems(this.bookShelfItems);
		refreshLayout.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
		// Disables load-more 500 ms later instead of at once, so it takes effect after
		// notifyDataSetChanged has run.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				adapter.setLoadMoreEnabled(false);
			}
		}, 500L);
	}

	private void showPrepare() {
		if (this.bookShelfItems.size() > 0) {
			setMoreVisible(true);
		} else {
			setMoreVisible(false);
		}
	}

	public void onNoticeClick() {
		this.showFooter();
	}
	
	private void showClearDialog() {
		DialogUtils.showConfirmDialog(this, this.getResources().getString(R.string.wenxin_tishi), this.getResources().getString(R.string.quedingyaoqingkongliulanjilu),
					this.getResources().getString(R.string.queding), this.getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BrowserHistoryActivity.this.clearHistory();
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
						}
					});
	}

	private void clearHistory() {
		// Deletes each entry from the last load by QDBookId, then shows a toast and reloads, which
		// rebuilds the list from BrowseHistoryDao.
		for (int i=0; i<bookItems.size();i++) {
			BrowseHistoryDao.deleteBrowseHistory(bookItems.get(i).QDBookId);
		}
		QDToast.show(this, getString(R.string.clear_success),true, ToastUtil.getToastParam(this));
		onNoticeClick();
	}
}
