/*
 * Static helpers that open the app's screens. Each builds an explicit Intent for one activity,
 * stores ids and options as string-keyed extras, and starts it. Most routes go through
 * launchIntent, which starts a result-returning launch when given a positive request code and a
 * BaseActivity. The trend, dynamic-list and RBL-update routes call startActivity directly, so they
 * never report a result. The two gallery routes also swap the transition animation right after
 * launching, and no state is kept between calls.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.jaltelio.QDReader.comic.entity.ImageGalleryItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookCommentListActivity;
import com.jaltelio.QDReader.ui.activity.MicroBlogFeedDetailActivity;
import com.jaltelio.QDReader.ui.activity.MicroBlogMineActivity;
import com.jaltelio.QDReader.ui.activity.MicroBlogRBLUpdateActivity;
import com.jaltelio.QDReader.ui.activity.MicroBlogRecomActivity;
import com.jaltelio.QDReader.ui.activity.MicroBlogTrendDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDHomePageInfoActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDImageRemoveGalleryActivity;
import com.jaltelio.QDReader.ui.activity.QDImageSelectionGalleryActivity;
import com.jaltelio.QDReader.ui.activity.QDUserDynamicPublishActivity;
import com.jaltelio.QDReader.ui.activity.UserDynamicListActivity;

import java.util.ArrayList;

public class ActivityLauncher {
  /**
   * A result is requested only when requestCode is positive and the context is a BaseActivity. So
   * -1 (used by the single-id routes) or 0 starts normally. A positive code from a non-activity
   * context also starts normally, so no result ever comes back for it.
   */
  private static void launchIntent(Context context, Intent intent, int requestCode) {
    if (requestCode > 0 && context instanceof BaseActivity) {
      BaseActivity baseActivity = (BaseActivity) context;
      baseActivity.startActivityForResult(intent, requestCode);
    } else {
      context.startActivity(intent);
    }
  }

  /**
   * Opens the home page of the user with this id (its callers pass user ids).
   */
  public static void openBookDetail(Context context, long qdBookId) {
    Intent intent = new Intent(context, QDHomePageInfoActivity.class);
    intent.putExtra("UserId", qdBookId);
    launchIntent(context, intent, -1);
  }

  /**
   * Routes by the numeric book type. The audio value opens the audio detail screen. The comic
   * value opens the comic screen with the id as a string (e.g. 1024 becomes "1024"). Every other
   * value, including unknown ones, falls through to the plain book detail screen.
   */
  public static void openBookDetailByType(Context context, long qdBookId, int bookType) {
    if (bookType == QDBookType.AUDIO.getValue()) {
      QDAudioDetailActivity.start(context, qdBookId);
    } else if (bookType == QDBookType.COMIC.getValue()) {
      DalsaTorDetailActivity.start(context, String.valueOf(qdBookId));
    } else {
      ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(qdBookId);
      QDBookDetailActivity.start(context, showBookDetailItem);
    }
  }

  /**
   * Opens the home page of the author with this id (its callers pass author ids).
   */
  public static void openBookReader(Context context, long bookId) {
    Intent intent = new Intent(context, QDHomePageInfoActivity.class);
    intent.putExtra("AuthorId", bookId);
    launchIntent(context, intent, -1);
  }

  public static void openBookComments(Context context, long qdBookId, String bookName, int bookType, int type, boolean showDeliver) {
    // Passes -1 as the request code, so this variant never waits for a result.
    ActivityLauncher.openBookCommentsForResult(context, -1, qdBookId, bookName, bookType, type, showDeliver);
  }

  /**
   * The type argument is stored under the "dataType" key, not "type". A positive requestCode asks
   * for a result only if context is a BaseActivity.
   */
  public static void openBookCommentsForResult(Context context, int requestCode, long qdBookId, String bookName, int bookType, int type, boolean showDeliver) {
    Intent intent = new Intent(context, BookCommentListActivity.class);
    intent.putExtra("qdBookId", qdBookId);
    intent.putExtra("bookName", bookName);
    intent.putExtra("bookType", bookType);
    intent.putExtra("dataType", type);
    intent.putExtra("showDeliver", showDeliver);
    launchIntent(context, intent, requestCode);
  }
  public static void openMicroBlogTrend(Context mContext, long trendId){
    Intent intent = new Intent(mContext, MicroBlogTrendDetailActivity.class);
    intent.putExtra("id", trendId);
    // Starts directly rather than through launchIntent, so there is no request code and no result.
    mContext.startActivity(intent);
  }

  public static void openMicroBlogRecom(Context context, int requestCode) {
    Intent intent = new Intent(context, MicroBlogRecomActivity.class);
    launchIntent(context, intent, requestCode);
  }

  public static void openMicroBlogMine(Context context, int requestCode){
    Intent intent = new Intent(context, MicroBlogMineActivity.class);
    launchIntent(context, intent, requestCode);
  }

  /**
   * The checks run in order and only the first matching branch acts. With no network, a long toast
   * shows the message for error code -10004. Otherwise, when isRefreshing() is false, the reward
   * dialog is shown instead of the publish screen. The publish screen opens only when
   * isRefreshing() is true and the activity is not finishing.
   */
  public static void openUserDynamicPublish(BaseActivity context, int requestCode, DialogInterface.OnDismissListener dismissListener) {
    if (!NetworkUtil.isNetworkAvailable()) {
      QDToast.show(context, ErrorCode.getResultMessage(-10004), Toast.LENGTH_LONG);
    } else if (!context.isRefreshing()) {
      context.showRewardDialog();
    } else if (!context.isFinishing()) {
      Intent intent = new Intent(context, QDUserDynamicPublishActivity.class);
      launchIntent(context, intent, requestCode);
    }
  }

  public static void openImageSelectionGallery(Context context, int requestCode, ArrayList<ImageGalleryItem> images, int albumIndex, int imageIndex, int MAX_COUNT) {
    Intent intent = new Intent(context, QDImageSelectionGalleryActivity.class);
    intent.putParcelableArrayListExtra("images", images);
    intent.putExtra("albumIndex", albumIndex);
    intent.putExtra("index", imageIndex);
    intent.putExtra("bitmapWidth", 800);
    intent.putExtra("bitmapHeight", 800);
    // The count is clamped to at least zero, e.g. -3 is sent as 0 and 9 stays 9. The bitmap size
    // extras are always 800 by 800.
    intent.putExtra("MAX_COUNT", Math.max(0, MAX_COUNT));
    launchIntent(context, intent, requestCode);
    // The transition override follows the start call so it applies to this launch. It is only
    // available on an activity, so other contexts keep the default animation.
    if (context instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) context;
      activity.overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
    }
  }

  /**
   * Same launch as the selection gallery, but with no album index or count limit: only the index
   * and the fixed 800 by 800 bitmap extras are sent.
   */
  public static void openImageRemoveGallery(Context context, int requestCode, ArrayList<ImageGalleryItem> images, int index) {
    Intent intent = new Intent(context, QDImageRemoveGalleryActivity.class);
    intent.putParcelableArrayListExtra("images", images);
    intent.putExtra("index", index);
    intent.putExtra("bitmapWidth", 800);
    intent.putExtra("bitmapHeight", 800);
    launchIntent(context, intent, requestCode);
    if (context instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) context;
      activity.overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
    }
  }

  public static void openUserDynamicList(Context context, long userId, int dataFlag) {
    Intent intent = new Intent(context, UserDynamicListActivity.class);
    intent.putExtra("extra_user_id", userId);
    intent.putExtra("extra_flag", dataFlag);
    // Started directly, so no result comes back even when called from an activity.
    context.startActivity(intent);
  }

  public static void openMicroBlogFeedDetail(Context context, long id, int requestCode) {
    Intent intent = new Intent(context, MicroBlogFeedDetailActivity.class);
    intent.putExtra("id", id);
    launchIntent(context, intent, requestCode);
  }

  public static void openMicroBlogRblUpdate(Context context) {
    Intent intent = new Intent(context, MicroBlogRBLUpdateActivity.class);
    context.startActivity(intent);
  }
}
