/*
 * Shows one column in a pull-to-refresh list and acts as the view side of
 * SpecialColumnDetailPresenter, which it creates itself and which calls back the show methods.
 * Refresh, the more menu, activity results and author updates all reuse the column id given to
 * loadColumn, so loadColumn must be called first. The changed flag collects whether anything
 * happened worth reporting, and finishWithResult turns it into RESULT_OK for the host. Both
 * showDetail and showItems feed the title callback.
 */
package com.jaltelio.QDReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.jaltelio.QDReader.component.entity.SpecialColumnDetailEntry;
import com.jaltelio.QDReader.component.entity.SpecialColumnDetailItem;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SpecialColumnDetailAdapter;
import com.jaltelio.QDReader.ui.contract.SpecialColumnDetailContract;
import com.jaltelio.QDReader.ui.presenter.SpecialColumnDetailPresenter;
import com.jaltelio.QDReader.ui.widget.PopupMenu;

import java.util.List;

/**
 * One special column: its items below the column's head. The title callback hears the column's
 * title, or an empty one while the head is in view. The more menu collects or un-collects the
 * column; the share dialog shares its share link.
 */
public class SpecialColumnDetailView extends QDRefreshLayout implements SpecialColumnDetailContract.SpecialColumnDetailView2,
        SwipeRefreshLayout.OnRefreshListener {
    private SpecialColumnDetailPresenter presenter;
    private SpecialColumnDetailAdapter adapter;
    private ValidateResultListener titleCallback;
    private long columnId;
    /**
     * Set by a returning RESULT_OK, by showTitle and by every showDetail; nothing resets it, so
     * once set it stays for the life of the view.
     */
    private boolean changed;

    public SpecialColumnDetailView(Context context) {
        super(context);
        init(context);
    }

    public SpecialColumnDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        presenter = new SpecialColumnDetailPresenter(context, this);
        adapter = new SpecialColumnDetailAdapter(context);
        setAdapter(adapter);
        setOnRefreshListener(this);
    }

    public void loadColumn(boolean showLoading, long columnId) {
        this.columnId = columnId;
        if (showLoading) {
            showLoadingView();
        }
        presenter.loadColumn(columnId);
    }

    public void setTitleCallback(ValidateResultListener titleCallback) {
        this.titleCallback = titleCallback;
    }

    public void detachPresenter() {
        presenter.loadComments();
    }

    public void showShareDialog() {
        SpecialColumnDetailEntry detail = presenter.getDetail();
        // Without a loaded detail or a share link there is nothing to share, so nothing opens.
        if (detail == null || detail.shareUrl == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, detail.shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, detail.shareUrl);
        // A plain-text ACTION_SEND with the title as subject and the link as text, shown through a
        // chooser so the user picks the app.
        getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.fenxiang)));
    }

    public void showMoreMenu(View anchor) {
        // The detail is read once here, and the menu's handler uses this same snapshot, so the
        // follow or unfollow choice matches the label that was shown.
        final SpecialColumnDetailEntry detail = presenter.getDetail();
        if (detail == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext());
        // With isCollect 1 the single item shows the quxiaoshoucang label and unfollows; any other
        // value shows shoucang and follows.
        menu.addItem(getContext().getString(detail.isCollect == 1 ? R.string.quxiaoshoucang : R.string.shoucang));
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (detail.isCollect == 1) {
                    presenter.unfollowColumn(columnId);
                } else {
                    presenter.followColumn(columnId);
                }
            }
        });
        menu.show(anchor, true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            changed = true;
            presenter.loadColumn(columnId);
        }
    }

    /**
     * Closes the host, telling it with RESULT_OK whether the column changed here.
     */
    public void finishWithResult() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (changed) {
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
        }
    }

    /**
     * Reloads the column when its author's subscription changed elsewhere.
     */
    public void refreshIfAuthorMatches(long authorId, boolean subscribed) {
        SpecialColumnDetailEntry detail = presenter.getDetail();
        // Only a loaded column whose authorId equals the given id reloads; before the first detail
        // arrives, nothing happens.
        if (detail != null && detail.authorId == authorId) {
            presenter.loadColumn(columnId);
        }
    }

    @Override
    public void onRefresh() {
        presenter.loadColumn(columnId);
    }

    @Override
    public void showTitle(String title) {
        // Shows the given text as a toast, marks the column changed and reloads it through the
        // presenter.
        changed = true;
        Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
        presenter.loadColumn(columnId);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showReportOptions(List<ReportKeyValuePair> showItems, List<String> selected) {
    }

    @Override
    public void showSubtitle(String subTitle) {
        Toast.makeText(getContext(), subTitle, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDetail(SpecialColumnDetailEntry detail) {
        setRefreshing(false);
        changed = true;
        if (titleCallback != null) {
            // A null detail sends an empty title.
            titleCallback.onResult(detail == null ? "" : detail.title);
        }
    }

    @Override
    public void showItems(List<SpecialColumnDetailItem> showItems) {
        setRefreshing(false);
        adapter.setItems(showItems);
        adapter.notifyDataSetChanged();
        // The title is sent again once items arrive, if the presenter already holds a detail.
        if (titleCallback != null && presenter.getDetail() != null) {
            titleCallback.onResult(presenter.getDetail().title);
        }
    }

    @Override
    public void showError(QDHttpResp mError, int code, String parseHint) {
        setRefreshing(false);
        // A non-empty parseHint wins over the response's own message. This error replaces the list
        // with the loading error view, while showNetworkError only shows a toast and keeps the
        // list.
        setLoadingError(parseHint != null && parseHint.length() > 0 ? parseHint : mError.getErrorMessage());
    }

    @Override
    public void showNetworkError(QDHttpResp mError, String parseHint) {
        setRefreshing(false);
        showMessage(parseHint != null && parseHint.length() > 0 ? parseHint : mError.getErrorMessage());
    }

    @Override
    public void setPresenter(SpecialColumnDetailContract.SpecialColumnDetailPresenter presenter) {
    }
}
