/*
 * Hosts the chapter purchase screen for one book and chapter taken from the launching Intent.
 * onCreate calls showRewardDialog when isRefreshing() is false; otherwise it builds a
 * BuyChapterView through onNoticeClick. onActivityResult can later rebuild that view or finish the
 * screen. A charge receiver registered in onStart reports payment results through chargeListener
 * to onChargeResult, which switches the view to its buying progress. onDestroy releases the view's
 * cache and unregisters the receiver.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.buy.BuyChapterView;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.util.HashMap;
import java.util.Map;

public class BuyActivity extends BaseActivity {
	public long bookId;
	public long chapterId;

	private BuyChapterView chapterView;
	public BookItem book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isRefreshing()) {
			showRewardDialog();
		} else {
			onNoticeClick();
		}
		trackEvent("qd_P_PayPage", false);

		// bookId is read from the Intent only in onNoticeClick, so when the other branch ran it is
		// still 0 in these page params.
		Map<String, Object> pageParams = new HashMap<>();
		pageParams.put("qdBookId", String.valueOf(bookId));
		withParams(this, pageParams);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private BroadcastReceiver chargeReceiver;

	@Override
	protected void onStart() {
		super.onStart();
		if (chargeReceiver == null) {
			chargeReceiver = ChargeHelper.registerChargeReceiver(this, chargeListener);
		}
	}

	@Override
	public long getBookId() {
		return bookId;
	}

	protected boolean needsLogin() {
		return true;
	}

	@Override
	protected void onDestroy() {
		if (chapterView != null) {
			chapterView.releaseCache(this);
		}
		// Unregisters the receiver that onStart registered. onStart runs again after each onStop,
		// but registers a receiver only while this field is still unset.
		unregisterReceiver(chargeReceiver);
		super.onDestroy();
	}

	private void onNoticeClick() {
		// A missing QDBookId defaults to 0 and a missing ChapterId defaults to -1. Both values go
		// unchanged to BuyChapterView.
		bookId = getIntent().getLongExtra("QDBookId", 0);
		chapterId = getIntent().getLongExtra("ChapterId", -1);
		book = BookShelfManager.getInstance().findByQdBookId(bookId);

		String algInfo = getIntent().getStringExtra("AlgInfo");

		chapterView = new BuyChapterView(this, bookId, chapterId);
		chapterView.setAlgInfo(algInfo);
		// The whole screen is the BuyChapterView built here. onDestroy and the result handlers
		// reach it through chapterView.
		setContentView(chapterView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 111 finishes only with RESULT_OK and passes OK back to the caller. Any other
		// result for 111 matches none of the checks below and does nothing.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		if (requestCode == 100) {
			// For request 100 the purchase view is rebuilt from the Intent when isRefreshing() is
			// true; otherwise the screen closes.
			if (isRefreshing()) {
				onNoticeClick();
			} else {
				finish();
			}
			return;
		}
		if (requestCode == 119) {
			// For request 119 the existing view reloads its batch info. chapterView is null if
			// onNoticeClick never ran.
			if (chapterView != null) {
				chapterView.loadBatchInfo(false);
			}
		}
	}

	private ChargeReceiver.PayResultCallback chargeListener = new ChargeReceiver.PayResultCallback() {
		@Override
		public void onPayResult(int resultCode) {
			onChargeResult(resultCode);
		}
	};

	public void showConfirmDialog(String msg, final boolean recharge, final boolean login) {

		if (isFinishing()) {
			return;
		}
		TipDialog dialog = new TipDialog.TipDialogBuilder(this)
				.setButtonMode(1)
				.setTitle(getResources().getString(R.string.tishi))
				.setSubTitle(msg)
				.setLeftText(getResources().getString(R.string.btn_cancel))
				.setLeftListener(new TipDialog.TipLeftClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setRightText(getResources().getString(R.string.queren))
				.setRightListener(new TipDialog.TipRightClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// recharge takes precedence over login. With both flags false, the confirm
						// button's listener calls nothing.
						if (recharge)
							openRecharge("BuyActivity");
						else if (login)
							showRewardDialog();
					}
				}).build();
		dialog.show();
	}

	private void onChargeResult(int resultCode) {
		// Only result code 0 reaches the view, and only once onNoticeClick has created it.
		if (resultCode == 0 && chapterView != null) {
			chapterView.showBuyingProgress();
		}
	}

}
