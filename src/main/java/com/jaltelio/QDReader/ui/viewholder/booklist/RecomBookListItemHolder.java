/*
 * Binds one of the user's book lists inside a bottom dialog and, on click, starts adding the
 * current book to that list. Clicking an addable list dismisses the owning dialog. It then either
 * opens the add screen directly or first asks the server whether the book fits the list's label,
 * and passes any warning and the check result to the add screen. Both the item and the book detail
 * must be set before a click, because openEditActivity reads both.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomBookListEditOrAddBookActivity;
import com.jaltelio.QDReader.ui.dialog.RecomBookListBottomDialog;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import org.json.JSONObject;

public class RecomBookListItemHolder extends BaseViewHolder implements View.OnClickListener {

    public ImageView iconView;
    public TextView nameView;
    public TextView statusView;
    public View gapView;

    private BaseActivity activity;

    private View itemView;

    private QDRecomBookListMineTabItem item;

    private RecomBookListBottomDialog ownerDialog;

    private ShowBookDetailItem bookDetail;

    public RecomBookListItemHolder(View itemView, Context context, RecomBookListBottomDialog ownerDialog) {
        super(itemView);

        // The context must be a BaseActivity, which also starts the add screen for a result.
        activity = (BaseActivity) context;

        this.ownerDialog = ownerDialog;

        this.itemView = itemView;

        iconView = (ImageView) this.itemView.findViewById(R.id.imgBooklistIcon);
        nameView = (TextView) this.itemView.findViewById(R.id.tvBooklistName);
        statusView = (TextView) this.itemView.findViewById(R.id.tvBooklistStatus);
        gapView = itemView.findViewById(R.id.gap);
        this.itemView.setOnClickListener(this);
    }

    public void setBookDetail(ShowBookDetailItem bookDetail) {
        this.bookDetail = bookDetail;
    }

    public void setItem(QDRecomBookListMineTabItem item) {
        this.item = item;
    }

    /**
     * Packs the book's id, name and author, the target list id and label id, the check result and
     * the warning into extras. It starts the add screen with request code 1016, so the result
     * returns to the hosting activity's onActivityResult.
     */
    private void openEditActivity(String warnMessage, int isSameLabelBook) {
        Intent intent = new Intent(activity, QDRecomBookListEditOrAddBookActivity.class);
        intent.putExtra("recomBookListItemId", bookDetail.mQDBookId);
        intent.putExtra("recomBookListItemName", bookDetail.mBookName);
        intent.putExtra("recomBookListItemAuthor", bookDetail.mAuthor);
        intent.putExtra("recomBookListType", 1);
        intent.putExtra("recomBookListId", item.mListId);
        intent.putExtra("FromType", 1);
        intent.putExtra("isSameCategoryBook", isSameLabelBook);
        intent.putExtra("warnMessage", warnMessage);
        intent.putExtra("labelId", item != null ? item.mLabelId : 0);
        activity.startActivityForResult(intent, 1016);
    }

    private void requestCheckAddBook() {

        // The request carries the list id, label id and book id. Both callbacks lead to the same
        // add screen and differ only in the warning text and check result.
        BookActionApi.fetchBookListRelation(activity, item.mListId, item.mLabelId, bookDetail.mQDBookId,
                new JsonCallback() {

                    @Override
                    public void onSuccess(JSONObject result, String url, int code) {
                        // A null result opens nothing. A missing "Data" object opens the screen
                        // with no warning and the unknown marker -1.
                        if (result != null) {
                            JSONObject jsonObject = result.optJSONObject("Data");
                            if (jsonObject == null) {
                                openEditActivity("", -1);
                                return;
                            }
                            // optInt gives 0 and optString gives "" when a key is missing, so a
                            // partial Data object still opens the screen.
                            int isSameLabelBook = jsonObject.optInt("isSameCategoryBook");
                            String warnMessage = jsonObject.optString("warningMessage");
                            //直接进添加页面，区别是是否有警告提示信息在页面提示
                            openEditActivity(warnMessage, isSameLabelBook);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp, String errorMessage) {
                        // A failed check does not block the add; it opens the screen with no
                        // warning and -1.
                        openEditActivity("", -1);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only lists whose mIsAdd is 1 react; for any other item, or no item, the row is made
        // non-clickable instead.
        if (item != null && item.mIsAdd == 1) {
            // Label ids above 100 go through the server check first: label 120 sends the request,
            // while label 50 opens the screen at once.
            if (item.mLabelId > 100) {
                requestCheckAddBook();
            } else {
                openEditActivity("", -1);
            }
            // The dialog is dismissed right away, before any server response arrives.
            if (ownerDialog != null) {
                ownerDialog.dismiss();
            }
            UedasUidLoader.track("qd_E61", false);
        } else {
            itemView.setClickable(false);
        }
    }

}
