/*
 * Shows a book's chapter list and bookmark list as two swipeable pages and returns the user's
 * choice to the caller. The book id and source read from the intent feed every other part: the
 * page views, tracking, purchase dialogs and the result sent back. Chapter or note taps open the
 * reader directly when the source is "bookinfo"; otherwise they set a result and finish. Purchase
 * flows go through shared dialog fields that onActivityResult, the charge receiver and the
 * download callback refresh, while chapterUnlocked and pendingResult decide whether the result
 * code is 1002 instead of RESULT_OK.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.component.bll.callback.QDBookDownloadCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderBaseDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.VolumeBookDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.WholeBookDialog;
import com.jaltelio.QDReader.ui.view.BookmarkPanel;
import com.jaltelio.QDReader.ui.view.ChapterDirectoryView;
import com.jaltelio.QDReader.ui.view.NoteListView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录界面
 */
public class QDDirectoryActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, BatchOrderDialog.BatchOrderCallback,
		ChapterDirectoryView.BuyClickListener, ChapterDirectoryView.ChapterClickListener, NoteListView.NoteClickListener {
	private ChapterDirectoryView chapterListView;
	private BookmarkPanel bookMarkListView;

	/**
	 * Set on the first selection of the bookmark page, so bookmarks are synced only once per
	 * screen.
	 */
	private boolean bookMarkLoaded;
	private long bookId;
	private int categoryId;
	private QDViewPagerIndicator pagerIndicator;
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ListPagerAdapter pagerAdapter;
	private TextView reverseButton;
	private TextView btnBack;
	private QDViewPager viewPager;
	/**
	 * Index of the page last switched to; it changes only through switchPage and drives the
	 * reverse button's visibility and which result cases sync bookmarks.
	 */
	private int currentPage;

	private BroadcastReceiver chargeReceiver;
	/**
	 * Set by any onPageScrolled call and never cleared, so after the first scroll every page
	 * selection also goes through switchPage.
	 */
	private boolean userScrolled;
	private String fromSource;
	private boolean fromReaderActivity;

	/**
	 * Batch-order dialog for ordinary books, created on the first buy tap and reused afterwards.
	 */
	private BatchOrderDialog directoryDialog;
	/**
	 * Used by both the series and whole-book branches of onBuyClick; each branch creates it only
	 * when it is null, so the first dialog created is reused.
	 */
	private BatchOrderBaseDialog purchaseDialog;

	private ChargeReceiver.PayResultCallback chargeListener = new ChargeReceiver.PayResultCallback() {
		@Override
		public void onPayResult(int status) {
			onChargeStatusChanged(status);
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy only for whole-sale books; when a
	 * download finishes it reloads the VIP chapter list, clears the list's download state and sets
	 * the result to 1002.
	 */
	private QDBookDownloadCallback downloadCallback = new QDBookDownloadCallback() {
		@Override
		protected void onDownloadUpdated(long downloadedBytes, int percent) {
		}

		@Override
		protected void onDownloadFinished(long bookId) {
			if (chapterListView != null) {
				chapterListView.getVipChapterList();
				chapterListView.onDownloadStateChanged(false, 0L);
				QDDirectoryActivity.this.setResult(1002);
			}
		}

		@Override
		protected void onDownloadStarted(long bookId) {
		}

		@Override
		protected void onDownloadProgress(long bookId, int downloadProgress) {
		}

		@Override
		protected void onDownloadError(long bookId, int errorCode, String errorInfo) {
		}
	};

	private ProgressBar loadingBar;
	/**
	 * pendingResult is set from outside through setPendingResult; chapterUnlocked is set after an
	 * unlock or a changed start chapter. Either one makes onChapterClick return 1002, and
	 * chapterUnlocked also does so on back.
	 */
	private boolean pendingResult;
	private boolean chapterUnlocked;

	@Override
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the base class sees automatic orientation turned off;
		// the intent's IsLandScape flag then selects landscape, and portrait otherwise.
		setAutoOrientation(false);
		super.onCreate(savedInstanceState);

		if(getIntent() != null){
			boolean IsLandScape = getIntent().getBooleanExtra("IsLandScape", false);
			if(IsLandScape){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		fromReaderActivity = getIntent().getBooleanExtra("fromReaderActivity", false);

		setContentView(R.layout.activity_reader_qddirectory);

		UedasUidLoader.track("qd_P_Book contents", false);

		// showHeader must run first because it reads bookId, categoryId and fromSource from the
		// intent, and showFooter builds the page views with that bookId.
		showHeader();
		showFooter();

		
		// bookId is already set here, so the tracking pair and the whole-sale check use the
		// intent's value; a missing extra leaves it at 0.
		UedasUidLoader.track("qd_M03", false, new IdNamePair(20161017, String.valueOf(bookId)));

		if (BookShelfManager.getInstance().isWholeSale(bookId)) {
			downloadCallback.register(QDDirectoryActivity.this);
		}
		showLoadingMore();
		chargeReceiver = ChargeHelper.registerChargeReceiver(this, chargeListener);

		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("qdBookId", String.valueOf(bookId));

		withParams(this, itemMap);
	}

	@Override
	protected void onDestroy() {
		if (chapterListView != null) {
			chapterListView.cancelPending();
		}

		if (bookMarkListView != null) {
			bookMarkListView.cancelPending();
		}

		if (directoryDialog != null) {
			directoryDialog.unregisterListener();
		}

		if (purchaseDialog != null) {
			purchaseDialog.closeDialog();
		}

		// Uses the same whole-sale test as onCreate, so only a callback that was registered gets
		// unregistered.
		if (BookShelfManager.getInstance().isWholeSale(bookId)) {
			downloadCallback.unregister(QDDirectoryActivity.this);
		}

		viewPager.removeOnPageChangeListener(this);

		unregisterReceiver(chargeReceiver);

		super.onDestroy();
	}

	private void showLoadingMore() {
		// Passes the reverse button and center layout ids to withIds, along with a tracker item
		// carrying the book id.
		withIds(new int[] { R.id.chapterReverse, R.id.btnCenterLayout }, new SingleTrackerItem(String.valueOf(bookId)));
	}

	private void showHeader() {
		bookId = getIntent().getLongExtra("QDBookId", 0L);
		categoryId = getIntent().getIntExtra("CategoryId", 0);

		fromSource = getIntent().getStringExtra("FromSource");
	}

	private void showFooter() {
		btnBack = (TextView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		viewPager = (QDViewPager) findViewById(R.id.viewpager);

		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		pagerIndicator = (QDViewPagerIndicator) findViewById(R.id.mPagerIndicator);
		reverseButton = (TextView) findViewById(R.id.chapterReverse);
		reverseButton.setOnClickListener(this);

		// Chapters are page 0 and bookmarks page 1, matching the titles list and the index checks
		// in onPageSelected and updateReverseButton.
		chapterListView = new ChapterDirectoryView(this, bookId, loadingBar);
		chapterListView.setChapterItemClickListener(this);
		chapterListView.setBuyButtonClickListener(this);
		pageViews.add(chapterListView);

		bookMarkListView = new BookmarkPanel(this, bookId);
		bookMarkListView.setBookMarkItemClickListener(this);
		pageViews.add(bookMarkListView);

		pagerAdapter = new ListPagerAdapter<>(pageViews);
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.mulu));
		titles.add(getString(R.string.shuqian));
		pagerAdapter.setTitles(titles);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setNotInterceptIndex(pagerAdapter.getCount() - 1);
		viewPager.addOnPageChangeListener(this);

		pagerIndicator.bindViewPager(viewPager);

		updateReverseButton();
	}

	private void updateReverseButton() {
		if (chapterListView != null) {
			// Only the chapter page shows the button, and its text follows the list's current
			// order: zhengxu when descending, daoxu otherwise.
			reverseButton.setVisibility(currentPage == 0 ? View.VISIBLE : View.GONE);
			reverseButton.setText(chapterListView.isDescending() ? getResources()
							.getString(R.string.zhengxu) : getResources()
							.getString(R.string.daoxu));
		}
	}

	private void switchPage(int pageIndex) {
		currentPage = pageIndex;
		viewPager.setCurrentItem(currentPage, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chapterReverse: {
			if (chapterListView != null) {
				chapterListView.toggleOrder();
				updateReverseButton();
			}
			break;
		}

		case R.id.btnBack: {
			finish();
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int pageIndex) {
	}

	@Override
	public void onPageScrolled(int pageIndex, float offset, int offsetPx) {
		userScrolled = true;
	}

	@Override
	public void onPageSelected(int pageIndex) {
		IdNamePair itemIdName = new IdNamePair(20161017, String.valueOf(bookId));

		// Before any scroll, selections do not go through switchPage, so currentPage keeps its old
		// value.
		if (userScrolled) {
			switchPage(pageIndex);
		}

		if (pageIndex == 1) {
			reverseButton.setVisibility(View.INVISIBLE);
			if (!bookMarkLoaded) {
				bookMarkLoaded = true;
				if (bookMarkListView != null) {
					bookMarkListView.syncBookMarks();
				}
			}
		} else if (pageIndex == 0) {
			reverseButton.setVisibility(View.VISIBLE);

			if (chapterListView != null) {
				// Runs on every selection of the chapter page, not only the first one.
				chapterListView.downloadAll();
			}
		}

		switch (pageIndex) {
		case 0:
			UedasUidLoader.track("qd_M03", false, itemIdName);
			break;
		case 1:
			UedasUidLoader.track("qd_M01", false, itemIdName);
			break;
		case 2:
			UedasUidLoader.track("qd_M04", false, itemIdName);
			break;
		}
	}

	@Override
	public void onChapterClick(long chapterId) {
		// From the book-info source, the reader opens at the chapter and the intent's AlgInfo is
		// passed along. Otherwise the chapter id goes back to the caller with code 1002 when
		// pendingResult or chapterUnlocked is set, and RESULT_OK if not. Both paths finish.
		if ("bookinfo".equals(fromSource)) {
			Intent intent = new Intent(this, QDReaderActivity.class);

			intent.putExtra("QDBookId", bookId);
			intent.putExtra("ChapterId", chapterId);
			intent.putExtra("FromSource", "bookinfo");
			intent.putExtra("AlgInfo", getIntent().getStringExtra("AlgInfo"));
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("ChapterId", chapterId);
			if (pendingResult || chapterUnlocked) {
				setResult(1002, intent);
			} else {
				setResult(Activity.RESULT_OK, intent);
			}
		}
		finish();
	}

	@Override
	public void onNoteClick(long bookId, long chapterId, int from) {
		int[] chapterPos = new int[] { (int) bookId, (int) chapterId };
		if (chapterPos != null) {
			// From book-info, the reader starts with the two-element position array. Otherwise the
			// chapter is looked up: a missing chapter shows a toast and keeps the screen open, and
			// a found one sends the array back in the launching intent with RefreshBookMark set.
			if ("bookinfo".equals(fromSource)) {
				Intent intent = new Intent(this, QDReaderActivity.class);

				intent.putExtra("QDBookId", this.bookId);
				intent.putExtra("GoToPosition", chapterPos);
				intent.putExtra("FromSource", "bookinfo");
				startActivity(intent);
			} else {
				// The chapter is looked up by the first value passed in (the note's Position, its
				// chapter id), cast to int, as the first array element.
				ChapterItem chapterItem = ChapterManager.getInstance(this.bookId, true).getChapter(
								chapterPos[0]);
				if (chapterItem == null) {
					QDToast.show(this, getString(R.string.chapter_not_exist), Toast.LENGTH_SHORT);
					return;
				}

				// Only notes whose from value is 1 are tracked.
				if (from == 1) {
					UedasUidLoader.track(
									"qd_F139",
									false,
									new IdNamePair(20161017, String
													.valueOf(this.bookId)),
									new IdNamePair(20161017, String
													.valueOf(chapterItem.ChapterId)));
				}

				Intent intent = getIntent();
				intent.putExtra("GoToPosition", chapterPos);
				intent.putExtra("RefreshBookMark", true);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		}
	}

	@Override
	public void onBuyClick() {
		// Books not found on the shelf do nothing. The checks run in order: an active download
		// only shows a toast, then series books, then whole-sale books, and any other book uses
		// the batch-order dialog.
		BookItem item = BookShelfManager.getInstance().findByQdBookId(bookId);

		if (item != null) {
			if (QDBookDownloadManager.getInstance().isDownloading(bookId)) {
				QDToast.show(this, getString(R.string.bookshelf_download_notify_txt),
						Toast.LENGTH_LONG);
			} else if (item.isSeriesBook()) {
				if (purchaseDialog == null) {
					purchaseDialog = new VolumeBookDialog(this, bookId, item.BookName);
				}

				if (!purchaseDialog.isShowing()) {
					purchaseDialog.show();
				}

			} else if (item.isWholeSale()) {
				if (purchaseDialog == null) {
					purchaseDialog = new WholeBookDialog(this, item.QDBookId, item.BookName);
				}

				if (!purchaseDialog.isShowing()) {
					purchaseDialog.show();
				}
			} else {
				if (directoryDialog == null) {
					directoryDialog = new BatchOrderDialog(this, bookId, item.Position);
					directoryDialog.setFromPage("Directory");
					directoryDialog.setCallback(this);
				} else {
					// Reusing the dialog needs the book and start position, taken from the shelf
					// item's Position, to be reset and the chapters reloaded before it is shown.
					directoryDialog.setBookAndChapter(bookId, item.Position);
					directoryDialog.reloadChapters();
				}

				if (!directoryDialog.isShowing()) {
					directoryDialog.show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 resyncs bookmarks for a page index that depends on whether the book is on
		// the shelf, then refreshes any showing dialog. Request 119 reloads batch info or re-shows
		// dialogs depending on OK or cancel. Requests 120 and 1008 reload the VIP chapter list.
		switch (requestCode) {
		case 100: {
			if (resultCode == Activity.RESULT_OK) {
				if (!BookShelfManager.getInstance().isInShelf(bookId)) {
					if (currentPage == 2) {
						bookMarkListView.syncBookMarks();
					}
				} else {
					if (currentPage == 1) {
						bookMarkListView.syncBookMarks();
					}
				}

				if (directoryDialog != null) {
					if (directoryDialog.isShowing()) {
						directoryDialog.reloadChapters();
					}
				}

				if (purchaseDialog != null) {
					if (purchaseDialog.isShowing()) {
						purchaseDialog.show();
					}
				}
			}
			break;
		}
		
		case 119: {
			if (resultCode == Activity.RESULT_OK) {
				if (directoryDialog != null) {
					if (directoryDialog.isShowing()) {
						if (directoryDialog.isChecked) {
							directoryDialog.loadBatchInfo(false);
						}
					}
				}
				
				if (purchaseDialog != null) {
					if (purchaseDialog.isShowing()) {
						if (purchaseDialog.otherChargeSelected) {
							purchaseDialog.show();
						}
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (directoryDialog != null) {
					if (directoryDialog.isShowing()) {
						directoryDialog.refreshAll();
					}
				}
				
				if (purchaseDialog != null) {
					if (purchaseDialog.isShowing()) {
						purchaseDialog.show();
					}
				}
			}
			
			break;
		}

		case 120: {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// -1 is the default when the chapterid extra is absent, so only a returned chapter
				// triggers the refresh and the 1002 result.
				long firstChid = data.getLongExtra("chapterid", -1);
				if (firstChid != -1) {
					chapterListView.getVipChapterList();
					chapterListView.onDownloadStateChanged(false, 0L);
					QDDirectoryActivity.this.setResult(1002);
				}
			}
			break;
		}

		case 1008: {
			if (resultCode == Activity.RESULT_OK) {
				// Setting chapterUnlocked makes later chapter clicks and back presses report 1002.
				chapterUnlocked = true;
				chapterListView.getVipChapterList();
			}
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before the default back handling, so the caller sees 1002 after an
		// unlock.
		if (keyCode == KeyEvent.KEYCODE_BACK && chapterUnlocked) {
			setResult(1002);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setPendingResult(boolean pending) {
		this.pendingResult = pending;
	}

	private void onChargeStatusChanged(int resultCode) {
		// Status 0 schedules a batch-dialog refresh and tells the purchase dialog the charge
		// returned; any other status only tells the purchase dialog that charging was dismissed.
		if (resultCode == 0) {
			if (directoryDialog != null) {
				directoryDialog.scheduleRefresh();
			}

			if (purchaseDialog != null) {
				purchaseDialog.onChargeReturn();
			}
		} else {
			if (purchaseDialog != null) {
				purchaseDialog.onChargeDismissed();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void finish() {
		super.finish();
		// When opened from the reader, closing uses the slide animations; the transition is set
		// right after super.finish so it applies to this exit.
		if (fromReaderActivity) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onStartChapterChanged(long firstChapter) {
		chapterListView.getVipChapterList();
		chapterUnlocked = true;
	}

	@Override
	public void onDownloadFinished(long bookId) {
		// A positive id passes true with that id; 0 or less passes false, e.g.
		// onDownloadFinished(0) calls onDownloadStateChanged(false, 0).
		if(bookId > 0) {
			chapterListView.onDownloadStateChanged(true, bookId);
		} else {
			chapterListView.onDownloadStateChanged(false, bookId);
		}
	}
}
