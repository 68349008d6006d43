/*
 * Starts a share described by the ShareItem passed in the intent and closes itself once the share
 * ends. onCreate picks a path from ShareTarget. Target 5 is handed to ShareWeiboActivity. Target 7
 * copies text to the clipboard and shows a dialog. Every other target gets a ShareBase from
 * createShareBase and a spinner while it runs. Results come back through shareCallBack, which
 * reports success to the server and may post a ShareEvent, then finishWithMessage shows a toast
 * and may delete the shared image. Facebook results arrive through onActivityResult, which
 * forwards them to the FacebookShare callback manager.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.share.AlipayShare;
import com.jaltelio.QDReader.component.share.ClipboardShare;
import com.jaltelio.QDReader.component.share.DefaultShare;
import com.jaltelio.QDReader.component.share.FacebookShare;
import com.jaltelio.QDReader.component.share.LinkShare;
import com.jaltelio.QDReader.component.share.QQShare;
import com.jaltelio.QDReader.component.share.ShareBase;
import com.jaltelio.QDReader.component.share.ShareEvent;
import com.jaltelio.QDReader.component.share.SystemShare;
import com.jaltelio.QDReader.component.share.WechatShare;
import com.jaltelio.QDReader.component.share.WeiboShare;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.progressbar.CircleProgressBar;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.share.ShareListenerManager;
import com.jaltelio.QDReader.traditional.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BaseActivity
{

	/**
	 * 所有分享页的基类
	 */
	ShareBase shareBase;
	/**
	 * Read from the "ShareItem" extra in onCreate. It stays null when the extra is missing, which
	 * is why the callback and finishWithMessage check it before use.
	 */
	ShareItem shareItem;

	/**
	 * Copied from the item only so the analytics parameters at the end of onCreate can read them.
	 * Both stay 0 when no item arrived.
	 */
	private int shareType;
	private int shareTarget;

	/**使用后删除图片*/
	private boolean deleteImageAfterShare;
	/**
	 * Set only by createShareBase for target 8. onActivityResult forwards results only while this
	 * is non-null.
	 */
	private FacebookShare facebookShare;


	/**
	 * Static, so every instance shares it, and each onCreate overwrites it from its item.
	 * shareCallBack posts ShareEvents for target 3 only when it is false.
	 */
	public static boolean appHandleResult = true;//把分享回调处理交给App

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = getIntent();
		deleteImageAfterShare = intent.getBooleanExtra("delImageAfterShare", false);
		shareItem = (ShareItem) intent.getSerializableExtra("ShareItem");
		// The label lets the target 6 checks jump past the share start straight to the analytics
		// step, so parameters are still recorded when the share is aborted.
		shareFlow:
		if (shareItem == null) {// 如果实体为空，退出
			finishWithMessage(getString(R.string.share_fail));
		} else {//初始化分享实体
			shareTarget = shareItem.ShareTarget;
			shareType=shareItem.ShareType;
			appHandleResult=shareItem.appHandleResult;
			// Target 5 is passed on with the same item to ShareWeiboActivity, and this activity
			// finishes right away without a callback.
			if (shareItem.ShareTarget == 5) {//微博
				shareBase = createShareBase(shareItem.ShareTarget);
				Intent i = new Intent();
				i.setClass(this, ShareWeiboActivity.class);
				i.putExtra("ShareItem", shareItem);
				startActivity(i);
				finish();
			}else if (shareItem.ShareTarget == 7) {//百度

				// Target 7 puts title, description and URL, joined by two spaces, on the
				// clipboard. It then waits on a dialog that finishes the activity when it is
				// confirmed or dismissed.
				shareBase =new ClipboardShare();//实现百度分享就调用这里
				// 获得剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
				// 设置内容到剪贴板的剪贴板
				cmb.setText(shareItem.Title + "  " + shareItem.Description + "  " + shareItem.Url);
				showBaiduShareDialog(getString(R.string.baidu_fenxiang_chenggong));
			}else{
				// Target 6 is checked for app presence and version before any spinner appears.
				// Each failure shows its own toast and finishes.
				if (shareItem.ShareTarget == 6) {//支付宝

					shareBase = createShareBase(shareItem.ShareTarget);
					if (!shareBase.isAppInstalled()) {
						finishWithMessage(getString(R.string.zhifubao_error));
						break shareFlow;
					}
					if (!shareBase.isVersionSupported())
					{
						finishWithMessage(getString(R.string.zhifubao_update_error));
						break shareFlow;
					}
				}

				// 显示加载动画
				CircleProgressBar progressBar = new CircleProgressBar(this);
				// A centered spinner on white becomes the whole content view while the ShareBase
				// runs.
				LinearLayout layout = new LinearLayout(this);
				layout.setGravity(Gravity.CENTER);
				layout.setBackgroundColor(Color.WHITE);
				layout.addView(progressBar,
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				setContentView(layout);

				// Only the target 6 branch has already built a ShareBase, so it is reused here
				// rather than built twice.
				if (shareBase == null)
					shareBase = createShareBase(shareItem.ShareTarget);

				// The outcome arrives asynchronously through shareCallBack, which finishes the
				// activity.
				shareBase.startShare(ShareActivity.this,
						shareItem, shareCallBack);
			}

		}

		// Runs on every path, including a null item, in which case both values are "0".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shareTarget", String.valueOf(shareTarget));
		params.put("shareType", String.valueOf(shareType));
		withParams(this, params);

	}



	/**
	 * On success it reports the share to the server and finishes without a toast. On failure it
	 * toasts errMessage. For target 3 with appHandleResult false it also posts 401 on success, and
	 * on failure 402 for an empty message or 404 otherwise. For example, a failure with "" posts
	 * 402 and shows no toast, because finishWithMessage skips empty text.
	 */
	ShareBase.ShareCallBack shareCallBack = new ShareBase.ShareCallBack() {
		@Override
		public void onComplete(boolean success,
                               String errMessage, ShareItem shareItem)
		{
			if (success)
			{
				reportShareSuccess(shareItem);
				if (!appHandleResult&&(ShareActivity.this.shareItem != null && ShareActivity.this.shareItem.ShareTarget == 3))
					EventBus.getInstance().post(
							new ShareEvent(401));
				finishWithMessage("");
			} else
			{
				if (!appHandleResult&&(ShareActivity.this.shareItem != null && ShareActivity.this.shareItem.ShareTarget == 3))
					EventBus.getInstance()
							.post(new ShareEvent("".equals(errMessage) ? 402 : 404));
				finishWithMessage(errMessage);
			}
		}


	};

	/**
	 * 创建一个分享对象
	 *
	 * @param shareTarget shareTarget
	 * @return ShareBase
	 */
	private ShareBase createShareBase(int shareTarget) {
		ShareBase shareBase = null;
		// 1 and 2 give WechatShare, 3 and 4 QQShare, 5 WeiboShare, 6 AlipayShare, 8 FacebookShare,
		// 9 LinkShare and 10 SystemShare. Every other value, 7 included, falls to DefaultShare.
		switch (shareTarget) {
			case 1:
			case 2:
				shareBase = new WechatShare();
				break;
			case 3:
			case 4:
				shareBase = new QQShare();
				break;
			case 5:
				//微博
				shareBase = new WeiboShare();
				break;
			case 6:
				//支付宝
				shareBase = new AlipayShare();
				break;
			case 8:
				// The Facebook callback posts 401, 402 or 403 whatever appHandleResult is, and
				// calls finish() directly, so these paths show no toast and delete no image. On
				// success it also tells the ShareListenerManager listener, using the activity's
				// item.
				shareBase = facebookShare = new FacebookShare();
				facebookShare.registerCallback(new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Log.d("ywshare", " fb onSuccess");
						EventBus.getInstance().post(new ShareEvent(401));
						if (ShareListenerManager.getInstance().getListener() != null) {
							ShareListenerManager.getInstance().getListener().onShareSuccess(shareItem);
						}
						finish();
					}

					@Override
					public void onCancel() {
						Log.d("ywshare", "  fb  onCancel");
						EventBus.getInstance().post(new ShareEvent(402));
						finish();
					}

					@Override
					public void onError(FacebookException error) {
						Log.d("ywshare", "  fb  onError");
						EventBus.getInstance().post(new ShareEvent(403));
						finish();
					}
				});

				break;
			case 9:
				shareBase = new LinkShare();
				break;
			case 10:
				shareBase = new SystemShare();
				break;
			default:
				shareBase = new DefaultShare();
				break;
		}

		return shareBase;
	}



	//##############################生命周期################################
	protected boolean isTitleBarEnabled() {
		return false;
	}

	/**
	 * Starts true, is set true again by onNewIntent, and becomes false once the activity restarts.
	 */
	private boolean isNewIntent = true;

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("ywshare", " onRestart");
		isNewIntent = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isNewIntent = true;
	}



	//##############################生命周期################################

	/**
	 * 显示toast并关闭自己
	 *
	 * @param message message
	 */
	void finishWithMessage(String message) {
		Log.d("ywshare", " doFinish");
		// A null or empty message finishes the activity without a toast.
		if (message != null && message.length() > 0) {
			QDToast.show(this, message, Toast.LENGTH_LONG);
		}

		if (deleteImageAfterShare && null != shareItem && shareItem.ShareTarget != 2&&shareItem.ShareTarget != 1) {
			String imageUrl = shareItem.ImageUrl;
			String protocol = "sdcard://";
			if(imageUrl!=null&&imageUrl.length()>protocol.length())
				imageUrl=imageUrl.substring(protocol.length(),imageUrl.length());
			else
				imageUrl =null;
			deleteImageFile(imageUrl);
		}


		finish();
	}

	/**
	 * 显示百度分享成功后提示，并退出
	 *
	 * @param message message
	 */
	void showBaiduShareDialog(String message) {
		Log.d("ywshare", " doFinish1");
		if (message != null && message.length() > 0) {
			// The dialog appears only for non-empty text. Both the confirm button and the dismiss
			// listener, attached after showCentered, finish the activity.
			DialogHelper mDialogHelper = new DialogHelper(this);
			mDialogHelper.setTitle(getString(R.string.share_to_baidu)).setDesc(message).setPositiveButton(getString(R.string.queren), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).showCentered();

			mDialogHelper.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
	}

	public void reportShareSuccess(final ShareItem shareItem) {
		// The POST runs on a pool thread so the UI does not wait for it. It sends target, book id,
		// type, "1", the user GUID, the URL-encoded description and the chapter id.
		ThreadPool.getInstance(0).submit(new Runnable()
		{

			@Override
			public void run() {
				QDHttpClient httpClient = new QDHttpClient.Builder()
						.setFlagB(true)
						.build();
				ContentValues contentValues = new ContentValues();
				contentValues.put("tg", String.valueOf(shareItem.ShareTarget));
				contentValues.put("bid", String.valueOf(shareItem.BookId));
				contentValues.put("t", String.valueOf(shareItem.ShareType));
				contentValues.put("s", "1");
				contentValues.put("gid", QDUserManager.getInstance().getGUID());
				contentValues.put("sw", URLEncoder.encode(shareItem.Description));
				contentValues.put("cid", String.valueOf(shareItem.ChapterId));
				httpClient.executePost(Urls.getShareSuccessAddStatusUrl(), contentValues);
			}
		});
	}

	/**
	 * 删除已有图片
	 */
	private void deleteImageFile(String filePath) {
		try {
			// A null path does nothing. The result of delete is ignored, and any exception is
			// printed, not rethrown.
			if(filePath!=null){
				File f = new File(filePath);
				if(f.exists())
					f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook SDK delivers share results through its CallbackManager, so without this
		// forward the callback registered in createShareBase would never fire.
		if(facebookShare!=null&& facebookShare.getCallbackManager()!=null)
			facebookShare.getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("ywshare", " onDestroy");
	}



}
