/*
 * Shows the About screen: it builds a version line, loads the logo, and sends taps on each row to
 * the store page, feedback, network check, update check, terms page or a data export. The export
 * zips the app's storage root on a ThreadPool thread and reports back through the UiHandler with a
 * result code: 1 opens the zip, and -1 or -2 shows a failure toast. Quick repeated taps on the
 * logo count toward a hidden action, and a reset runnable posted on the same handler clears the
 * count after a second. The update row's tag, set by showHeader, tells onClick whether to open the
 * store or run a check.
 */
package com.jaltelio.QDReader.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.update.AppUpdater;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.text.FileOpener;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.storage.SdCardHelper;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideFragmentHelper;
import com.jaltelio.QDReader.framework.widget.customerview.SmallDotsView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.UpdateManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.component.QDDebugComponentActivity;
import com.jaltelio.QDReader.util.AppInfoUtil;
import com.jaltelio.QDReader.util.FeedbackHelper;

import java.io.File;
import java.util.HashMap;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements Callback,
		OnClickListener {

	/**
	 * Shared by several onClick branches; it only holds the intent built most recently.
	 */
	private Intent intent;
	private UiHandler handler;
	private TextView versionText;
	private RelativeLayout praiseLayout, newUserIntroLayout, feedbackLayout;
	private RelativeLayout checkDataLayout, checkNetLayout, checkVersionLayout;
	private TextView checkUpdateText, checkUpdateMoreText, termsTextView;
	private UpdateManager updateChecker;
	private ProgressBar progressBar;
	/**
	 * Counts quick successive logo taps. It goes back to zero when resetClickRunnable fires a
	 * second after the last tap, or after the hidden action runs.
	 */
	private int clickCount = 0;
	private Runnable resetClickRunnable = new Runnable() {
		@Override
		public void run() {
			clickCount = 0;
		}
	};
	private ImageView logoImage;
	private SmallDotsView updateIconDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarStyle(true, true);
		setContentView(R.layout.activity_about);
		setTitle(String.format(getString(R.string.about_qidian_read),
				AppInfoUtil.getAppName(this)));
		// The handler is given this activity, which implements Handler.Callback and handles the
		// export thread's result codes in handleMessage.
		handler = new UiHandler(this);
		// Must run first, because it looks up every view field that showHeader and onNoticeClick
		// then use.
		showLoadingMore();
		showHeader();
		onNoticeClick();

		updateChecker = new UpdateManager(this);
		// When the update checker reports a dismiss, the update row is rebuilt from AppUpdater's
		// current state.
		updateChecker.setCallback(new UpdateManager.DismissCallback() {
			@Override
			public void onDismiss() {
				showHeader();
			}
		});
		this.withParams(AboutActivity.this, new HashMap());
	}

	private void onNoticeClick() {

		logoImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// Each tap cancels the pending reset and, below the threshold, posts a fresh one.
				// Taps must therefore come less than 1000 ms apart to keep counting.
				handler.removeCallbacks(resetClickRunnable);
				// Taps one to ten raise the count from 0 to 10, so the eleventh quick tap passes
				// this check. In debug mode it opens the debug settings; otherwise it reports
				// whether the preinstall marker file exists.
				if (clickCount >= 10) {
					if (AppConfig.getInstance().isDebugMode()) {
						startActivity(new Intent(AboutActivity.this,
								QDDdebugSettingActivity.class));
					} else {
						// 检查OPPO预装渠道标记文件
						try {
							if (new File(
									"/data/etc/appchannel/qdtraditional_preinstall.txt")
									.exists()) {
								QDToast.show(
										AboutActivity.this,
										getString(R.string.preinstall_channel)
												+ ": OPPO", Toast.LENGTH_LONG);
							} else {
								QDToast.show(AboutActivity.this,
										"No local source found.",
										Toast.LENGTH_LONG);
							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}

					// Restarting at zero means another eleven quick taps are needed before the
					// action fires again.
					clickCount = 0;
				} else {
					clickCount++;
					handler.postDelayed(resetClickRunnable, 1000);
				}
			}
		});
		logoImage.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(android.view.View view) {
				startActivity(new Intent(AboutActivity.this,
						QDDebugComponentActivity.class));
				// Returning false leaves the long press unconsumed, so the view may still deliver
				// a click and count a tap.
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 4005 removes the exported zip from external storage and
		// reports success.
		if (requestCode == 4005) {
			deleteLocalFile(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/QDReader.zip");
			QDToast.show(this, R.string.upload_qdreader_data_success,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the queued tap-reset runnable and any result messages not yet handled, so none of
		// them run after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		updateChecker.onDestroy();
	}

	private void showLoadingMore() {
		versionText = (TextView) findViewById(R.id.version_code);
		logoImage = (ImageView) findViewById(R.id.splash_logo_img);
		praiseLayout = (RelativeLayout) findViewById(R.id.give_praise_layout);
		newUserIntroLayout = (RelativeLayout) findViewById(R.id.new_user_intro_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		checkDataLayout = (RelativeLayout) findViewById(R.id.layoutCheckData);
		checkNetLayout = (RelativeLayout) findViewById(R.id.check_net_layout);
		checkVersionLayout = (RelativeLayout) findViewById(R.id.Check_new_version_layout);
		termsTextView = (TextView) findViewById(R.id.tiaokuan_zhengce_txt);
		checkUpdateText = (TextView) findViewById(R.id.jianchagengxin);
		checkUpdateMoreText = (TextView) findViewById(R.id.jianchagengxin_more);
		updateIconDots = (SmallDotsView) findViewById(R.id.gengxin_icon);
		progressBar = (ProgressBar) findViewById(R.id.pbLoading);

		praiseLayout.setOnClickListener(this);
		newUserIntroLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		checkDataLayout.setOnClickListener(this);
		checkNetLayout.setOnClickListener(this);
		checkVersionLayout.setOnClickListener(this);
		termsTextView.setOnClickListener(this);

		// Builds text like "Name 1.2.3(Build 45)". The debug label, when added, goes inside the
		// parentheses before the closing bracket.
		StringBuilder version = new StringBuilder();
		version.append(AppInfoUtil.getAppName(this)).append(" ")
				.append(AppConfig.getInstance().getVersionName()).append("(")
				.append("Build ").append(AppConfig.getInstance().getBuildNumber());
		if (AppConfig.getInstance().isDebugMode()) {
			version.append(getString(R.string.ceshiban));
		}
		version.append(")");
		versionText.setText(version.toString());
		newUserIntroLayout.setVisibility(View.GONE);
		// When AppConfig hides update checks, the whole row is gone and its click branch cannot be
		// reached.
		checkVersionLayout
				.setVisibility(AppConfig.isUpdateCheckHidden() ? View.GONE : View.VISIBLE);
		// The logo is drawn through Glide with 8 dp rounded corners. It uses the about_icon_cps
		// drawable when isCpsChannel is true.
		GlideFragmentHelper
				.getRequestManager(this)
				.load(ContextCompat.getDrawable(
						this,
						AppConfig.isCpsChannel() ? R.drawable.about_icon_cps
								: R.mipmap.icon))
				.apply(new RequestOptions()
						.transform(new RoundedCorners(DensityUtil.dp2px(8.0f))))
				.into(logoImage);
	}

	/**
	 * 软件版本是否更新
	 */
	private void showHeader() {
		// Tag 1 marks a newer version, tag 2 marks none. onClick reads this tag, so this method
		// must have run before the row can be clicked.
		if (AppUpdater.isLocalUpdateNewer()) {
			checkVersionLayout.setTag(1);
			updateIconDots.setVisibility(View.VISIBLE);
			checkUpdateText
					.setText(getString(R.string.jianchedaoxinbanben)
							+ AppUpdater.versionName);
			checkUpdateMoreText.setText(R.string.lijishengji);
		} else {
			checkVersionLayout.setTag(2);
			updateIconDots.setVisibility(View.GONE);
			checkUpdateText.setText(getString(R.string.jiancha_gengxin));
			checkUpdateMoreText.setText(R.string.yishizuixinban);
		}
	}

	@Override
	public void onClick(android.view.View view) {
		switch (view.getId()) {
		case R.id.give_praise_layout:
			// Opens the store listing for this package. If no app handles market URIs,
			// startActivity throws and a toast is shown instead.
			String toPraise = "market://details?id=" + this.getPackageName();
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(toPraise));
			try {
				startActivity(intent);
			} catch (Exception e) {

				QDToast.show(
						this,
						getResources().getString(
								R.string.meiyou_yingyongshichang),
						Toast.LENGTH_SHORT, ToastUtil.getToastTag(this));
			}
			break;

		case R.id.new_user_intro_layout:
			intent = new Intent();
			intent.setClass(this, IntroActivity.class);
			startActivity(intent);
			break;

		case R.id.feedback_layout:
			FeedbackHelper.openFeedback(this);
			break;

		case R.id.layoutCheckData:
			showFooter();
			break;

		case R.id.check_net_layout:
			intent = new Intent();
			intent.setClass(this, CheckNetworkActivity.class);
			startActivity(intent);
			break;

		case R.id.Check_new_version_layout:
			// showHeader sets the tag in both of its branches during onCreate, so here it holds 1
			// or 2.
			Integer checkState = (Integer) view.getTag();
			if (checkState == 1) {
				try {
					String url = "market://details?id=" + getPackageName();
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					QDToast.show(this, getString(R.string.no_android_market),
							Toast.LENGTH_SHORT);
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				// With no newer version known, a check is started with this activity's update
				// manager and handler.
				AppUpdater.checkForUpdate(this, updateChecker, handler, true);
			}
			break;

		// 服务条款和隐私政策的点击
		case R.id.tiaokuan_zhengce_txt:
			openBrowserWithRefresh(Urls.getRegisterProtocolUrl(), false,
					false, true);
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message hides the spinner that showFooter made visible, including codes this
		// method does not handle.
		progressBar.setVisibility(View.INVISIBLE);
		if (msg.what == 1) {
			String fzPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/QDReader.zip";
			File files = new File(fzPath);
			// The zip is opened only if it was written; otherwise the message just stops the
			// spinner.
			if (files.exists()) {
				FileOpener.open(files, this);
			}
			return true;
		} else if (msg.what == -1) {
			QDToast.show(this, R.string.upload_qdreader_data_fail,
					Toast.LENGTH_SHORT);
			return true;
		} else if (msg.what == -2) {
			QDToast.show(this, R.string.upload_qdreader_data_no_size,
					Toast.LENGTH_SHORT);
			return true;
		} else {
			return false;
		}
	}

	private void showFooter() {
		// The spinner stays up until handleMessage receives one of the result codes.
		progressBar.setVisibility(View.VISIBLE);
		final String fzPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/QDReader.zip";
		// The earlier export is deleted first, so the new zip replaces it.
		deleteLocalFile(fzPath);
		ThreadPool.getInstance(0).submit(
				new Runnable() {
					@Override
					public void run() {
						try {
							// The storage root's size is measured on this pool thread, away from
							// the UI thread, before any file is written.
							double size = SdCardHelper.getDirSize(StoragePaths.getRootPath(), 3);
							double canFree = SdCardHelper
									.getAvailableSize(Environment
											.getExternalStorageDirectory()
											.getAbsolutePath());
							// 外部存储空间不足时不打包
							if (canFree < size) {
								handler.sendEmptyMessage(-2);
								return;
							}
							// Success sends 1, which makes handleMessage open the zip. Any
							// exception, including one from the size checks, is logged and sent as
							// -1.
							FileUtil.zip(StoragePaths.getRootPath(), fzPath);
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							Logger.exception(e);
							handler.sendEmptyMessage(-1);
						}
					}
				});
	}

	/* 删除文件 */
	private void deleteLocalFile(String path) {
		// Does nothing when the file is absent.
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

}
