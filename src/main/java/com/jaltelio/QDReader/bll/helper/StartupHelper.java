/*
 * Moves the startup screen into the main activity, first seeding the bookshelf with preload books
 * when needed. enterApp takes the preload path when forced or when no site type is stored. On that
 * path it picks a site type and requests recommended books, then writes the response to the shelf
 * and settings, using a bundled local file as fallback, before MainGroupActivity opens. Otherwise
 * it opens MainGroupActivity at once. saveContent separately sends the chosen category ids and
 * reports the outcome with toasts.
 */
package com.jaltelio.QDReader.bll.helper;

import android.content.Intent;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.CategoryApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.presenter.FreeAreaPresenter;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupHelper {

    private int siteType;
    /**
     * Stops a second request from the same helper; it is set once the request is sent and is not
     * cleared in this class.
     */
    private boolean requesting = false;
    private BaseActivity activity;

    public StartupHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void enterApp(boolean isExcellent, String myInterestBookIds) {
        // "-1" is the default read when no site type has been stored yet.
        if (isExcellent || "-1".equalsIgnoreCase(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "-1"))) {
            detectSiteType();

            requestPreloadBooks(myInterestBookIds);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, MainGroupActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
            activity.finish();
        }
    }

    /**
     * 检测网站女生还是男生
     */
    private void detectSiteType() {
        // A stored "0" maps to siteType 1, and any other stored value, including the "-1" default,
        // maps to 0. siteType selects both the server list and the local fallback file.
        if ("0".equals(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"))) {
            siteType = 1;
        } else {
            siteType = 0;
        }
    }

    /**
     * 把预加载书籍保存本地
     */
    private void requestPreloadBooks(String mybookids) {
        if (!requesting) {
            BookRequestApi.requestRecommendCategories(activity, siteType, mybookids, new ResponseListener() {
                @Override
                public void onResponse(QDHttpResp response) {
                    // The payload is saved here, and an unsuccessful response falls back to the
                    // local list. Opening the main screen is left to onSuccess and onFailure.
                    super.onResponse(response);
                    if (response.isSuccess()) {
                        savePreloadBooks(response.getData());
                    } else {
                        savePreloadBooks(null);
                    }
                }

                @Override
                public void onSuccess(QDHttpResp response) {
                    goToMainActivity();
                }

                @Override
                public void onFailure(QDHttpResp errorResponse) {
                    // Seeds the shelf from the local list even on failure, before leaving the
                    // startup screen.
                    savePreloadBooks(null);
                    goToMainActivity();
                }
            });
            requesting = true;
        }
    }

    private void savePreloadBooks(String data) {
        // Blank data or an empty Books array uses the local file. A parse error, including a
        // missing Data or Books entry, is logged and also falls back to it.
        if (FormatUtils.isBlank(data)) {

            loadLocalPreloadBooks();
        } else {
            try {
                JSONObject jPData = new JSONObject(data);
                JSONObject jPbData = jPData.optJSONObject("Data");
                JSONArray jBooks = jPbData.optJSONArray("Books");

                if (jBooks != null && jBooks.length() == 0) {
                    loadLocalPreloadBooks();
                } else {
                    String value = "";
                    StringBuffer categoryIds = new StringBuffer();
                    JSONObject jBook;
                    // Walks the books from last to first, so Books [A,B,C] gives the ids "C,B,A".
                    // Index 0 is written last, without a trailing comma.
                    for (int i = jBooks.length() - 1; i >= 0; i--) {
                        jBook = jBooks.optJSONObject(i);

                        // New books are collected as their id followed by "=", so new books B and
                        // C give "C=B=".
                        if (jBook.optInt("IsNewBook") == 1)
                            value += jBook.optString("BookId") + "=";

                        if (i == 0)
                            categoryIds.append(jBook.optString("BookId"));
                        else {
                            categoryIds.append(jBook.optString("BookId"));
                            categoryIds.append(",");
                        }

                        // Each book is added to the shelf, and its recommendation text is stored
                        // as a setting for that book.
                        BookShelfManager.getInstance().addBookFromJson(jBook, false, false);
                        BookShelfManager.getInstance().setBookSetting(jBook.optLong("BookId"), "Recommendation", jBook.optString("Recommendation"));
                    }
                    QDConfig.getInstance().SetSetting("SettingPreViewBookIds", categoryIds.toString());

                    // Reloaded after the id list is saved, so the shelf manager reads the new
                    // preview ids.
                    BookShelfManager.getInstance().reloadPreviewBookIds();

                    QDConfig.getInstance().SetSetting("liBaoStr", value);
                }
            } catch (Exception ex) {

                Logger.exception(ex);
                loadLocalPreloadBooks();
            }
        }
    }

    /**
     * 加载本地预加载书籍
     */
    private void loadLocalPreloadBooks() {
        try {
            String strLocalPreBooksPath = "";

            byte[] bLocalPreBooks = null;
            // siteType 0 reads preloadbook_f.txt and 1 reads preloadbook_m.txt. When a read
            // returns nothing, parsing fails and ends in the catch below.
            if (siteType == 0) {
                bLocalPreBooks = FileUtil.readFile(activity == null ? AppContext.getInstance() : activity, "preloadbook_f.txt");
                if (bLocalPreBooks != null)
                    strLocalPreBooksPath = new String(bLocalPreBooks);
            } else if (siteType == 1) {
                bLocalPreBooks = FileUtil.readFile(activity == null ? AppContext.getInstance() : activity, "preloadbook_m.txt");

                if (bLocalPreBooks != null)
                    strLocalPreBooksPath = new String(bLocalPreBooks);
            }
            // The file uses the same layout as a server response and is handled the same way.
            JSONObject jData = new JSONObject(strLocalPreBooksPath);
            JSONObject jData1 = jData.optJSONObject("Data");
            JSONArray jBooks = jData1.optJSONArray("Books");
            String value = "";
            StringBuffer categoryIds = new StringBuffer();
            JSONObject jBook;
            for (int i = jBooks.length() - 1; i >= 0; i--) {
                jBook = jBooks.optJSONObject(i);

                if (jBook.optInt("IsNewBook") == 1)
                    value += jBook.optString("BookId") + "=";

                if (i == 0)
                    categoryIds.append(jBook.optString("BookId"));
                else {
                    categoryIds.append(jBook.optString("BookId"));
                    categoryIds.append(",");
                }

                BookShelfManager.getInstance().addBookFromJson(jBook, false, false);
                BookShelfManager.getInstance().setBookSetting(jBook.optLong("BookId"), "Recommendation", jBook.optString("Recommendation"));
            }
            QDConfig.getInstance().SetSetting("SettingPreViewBookIds", categoryIds.toString());

            BookShelfManager.getInstance().reloadPreviewBookIds();

            QDConfig.getInstance().SetSetting("liBaoStr", value);
        } catch (Exception ex) {
            // Errors are only logged, leaving the stored preview ids and new-book string as they
            // were.
            Logger.exception(ex);
        }
    }

    private void goToMainActivity() {

        QDConfig.getInstance().SetSetting("isActiveAdd", "YES");

        Intent intent = new Intent();
        // The popup flag works once: the extra is added to this launch and the setting is reset to
        // "0".
        if ("1".equals(QDConfig.getInstance().GetSetting("SettingBookShelfHongbaoPopup", "0"))) {
            intent.putExtra("ShowBShelfHongbaoPopup", true);
            QDConfig.getInstance().SetSetting("SettingBookShelfHongbaoPopup", "0");
        }
        intent.setClass(activity, MainGroupActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
        activity.finish();
    }

    /**
     * 保存内容（选择的分类）
     *
     * @param activity
     * @param selectCategoryIds
     * @param callback
     */
    public void saveContent(final BaseActivity activity, String selectCategoryIds, final FreeAreaPresenter.FreeAreaCallback callback) {
        // Uses the activity parameter, not the field, for toasts, finishing and the reward dialog.
        CategoryApi.updateCategoryIds(activity, selectCategoryIds, new CategoryApi.CategoryIdsCallback() {
            @Override
            public void onSuccess() {
                // On success, shows a toast, closes the screen, then calls the callback with null
                // items.
                QDToast.show(activity, activity.getString(R.string.baocunchenggong), Toast.LENGTH_SHORT);
                if (activity != null) {
                    activity.finish();
                }
                callback.onItemsLoaded(null);
            }

            @Override
            public void onMessageError(String error) {
                QDToast.show(activity, error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponseError(QDHttpResp response) {
                if (response != null) {
                    QDToast.show(activity, ErrorCode.getResultMessage(response.getCode()), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onUnauthorized() {
                // An unauthorized reply opens the activity's reward dialog instead of showing a
                // toast.
                activity.showRewardDialog();
            }
        });
    }
}
