/*
 * Lists the comments on one column, with a subtitle counting them and a bottom bar for writing a
 * new one. CommentCount, OnwerCommentCount and id come from the intent. The starting count is kept
 * so finish can report a new count only if it changed. The activity sends loads, likes, page loads
 * and reports to a SpecialColumnCommentPresenter, which answers through the ReportView callbacks
 * showComments, showLikeResult, showReportOptions and the error methods. A result code of 1001
 * from the reply screen goes to onCommentPosted, which raises the count and refreshes the list.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.OnViewPositionListener;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.entity.SpecialColumnCommentsItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SpecialColumnCommentAdapter;
import com.jaltelio.QDReader.ui.contract.ReportContract;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.ui.presenter.SpecialColumnCommentPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialColumnCommentsActivity extends BaseActivity implements View.OnClickListener,OnViewPositionListener,ReportContract.ReportView {
    /**
     * Cleared and refilled in place by showComments, and passed to the adapter by showLoadingMore.
     */
    private List<SpecialColumnCommentsItem> comments = new ArrayList();
    private QDRefreshLayout commentsList;
    private SpecialColumnCommentAdapter commentAdapter;
    private ReportContract.ReportPresenter presenter;
    private TextView commentInput;
    private long columnId;
    private Animation menuEnterAnim;
    private int commentCount;
    /**
     * Snapshot taken at creation and compared in finish to decide whether to send a count back.
     */
    private int initialCommentCount;
    private int ownerCommentCount;//作者自己评论的条数
    private boolean isLoading = false;

    @Override
    public void setPresenter(ReportContract.ReportPresenter presenter) {
        setPresenterImpl(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_special_column_comments);
        setTitle(getString(R.string.zhuanlan_pinlun));

        commentCount = getIntent().getIntExtra("CommentCount", 0);
        initialCommentCount = commentCount;
        ownerCommentCount = getIntent().getIntExtra("OnwerCommentCount",0);
        columnId = getIntent().getLongExtra("id",0);
        // Created before onNoticeClick, because that method may call loadComments, which uses the
        // presenter.
        presenter = new SpecialColumnCommentPresenter(this,this);
        onNoticeClick();

        Map<String, Object> params = new HashMap<>();
        withParams(this, params);
    }

    @Override
    protected void onDestroy() {
        if(presenter!=null){
            presenter.loadComments();
        }
        super.onDestroy();
    }

    private void onNoticeClick() {//初次进入处理
        menuEnterAnim = AnimationUtils.loadAnimation(this, R.anim.reader_menu_bottom_enter);
        commentsList = (QDRefreshLayout) findViewById(R.id.viewBookCommentsList);
        commentsList.setVisibility(View.VISIBLE);
        commentsList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the error goes to the list's error view and no request is made.
                if (!NetworkUtil.isNetworkAvailable()) {
                    if (commentsList != null) {
                        commentsList.setLoadingError(ErrorCode.getResultMessage(-10004));
                    }
                } else {
                    commentsList.setLoadMoreComplete(false);
                    // A pull-to-refresh reloads with refresh=true and without the full loading
                    // view.
                    loadComments(false, true);
                }
            }
        });
        commentsList.setEmptyViewInfo(getString(R.string.nocommnets), R.drawable.v7_nocomments, false);
        commentsList.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments(false, false);
            }
        });
        showHeader();
        commentInput = (TextView) findViewById(R.id.edtMsg);
        // Pre-fills the input with the text saved under SettingLastComment, or leaves it empty.
        commentInput.setText(QDConfig.getInstance().GetSetting("SettingLastComment", ""));
        findViewById(R.id.layoutBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TouchZone.isDebounced()) {
                    // Opens the reply screen in plain comment mode, with an empty quote, an empty
                    // name and review id 0. Its result code 1001 comes back through
                    // onActivityResult.
                    SpecialColumnCommentReplyActivity.start(SpecialColumnCommentsActivity.this,columnId,false,"","",0);
                }
            }
        });

        // The first load starts here, with the loading view, only when isRefreshing() returns
        // true. Otherwise showRewardDialog runs instead.
        if (!isRefreshing()) {
            showRewardDialog();
        } else {
            loadComments(true,false);
        }
    }

    private void loadComments(boolean needLoading, boolean refresh) {
        // Only the first load passes needLoading=true. Refresh and load-more calls keep the
        // current list on screen.
        if (needLoading) {
            commentsList.showLoadingView();
        }
        // Every load goes through presenter.setPraised with the column id and the refresh flag.
        presenter.setPraised(columnId,refresh);
    }

    private void showLoadingMore() {//刷新评论列表
        // The adapter is built once, using presenter.getCommentId() at that moment. Later calls
        // only hand it the current list.
        if(commentAdapter==null){
            commentAdapter = new SpecialColumnCommentAdapter(this,presenter.getCommentId());
            commentAdapter.setActionListener(this);
            commentsList.setAdapter(commentAdapter);
        }
        commentAdapter.setComments(comments);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btnBack:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onPositionChanged(View v, int position, int compentId, int type) {
        // With no comments loaded, a tap does nothing.
        if ((comments==null || comments.size()<=0) ) {
            return;
        }
        // type is the index into comments. position picks the action: 0 likes that comment, 1 asks
        // the presenter for another page.
        long commentId = comments.get(type).commentId;
        if(position==0){//点赞操作
            UedasUidLoader.track("qd_C211",false);
            presenter.likeComment(commentId,type);
        }else if (position == 1){//加载更多
            presenter.loadPage(type);
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent result) {
        super.onActivityResult(requestcode, resultcode, result);
        // For request 100, RESULT_OK reloads the list and any other result closes this screen.
        if(requestcode==100){
            if(resultcode==RESULT_OK){
                loadComments(false,false);
            }else{
                finish();
            }
        }else if(resultcode==1001){
            onCommentPosted(getString(R.string.fabiaochenggong));
        }
    }


    @Override
    public void finish() {
        // A result is sent only if the count changed, and a negative count is sent as 0. For
        // example, a starting count of 5 with one new post sends back 6.
        if (commentCount != initialCommentCount) {
            Intent intent = new Intent();
            intent.putExtra("CommentCount", commentCount > 0 ? commentCount : 0);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The plain RESULT_OK set here is replaced by finish's result with the count attached
            // when the count has changed.
            setResult(RESULT_OK);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void showHeader() {
        // The count goes through formatWanCount for display, and a negative value is shown as 0.
        setSubTitle(String.format(getString(R.string.xx_tiao), DateFormatUtil.formatWanCount(this,commentCount < 0 ? 0 : commentCount)));
    }

    /**
     * 举报原因选择
     */
    private void showReportDialog(final List<ReportKeyValuePair> listPairs, List<String> listShows, final long commentId) {
        // With no report reasons there is nothing to pick, so no dialog opens.
        if (listPairs == null || listPairs.size() <= 0)
            return;

        List<OptionListDialog.OptionItem> reportList = new ArrayList<>();

        // The label at each position must match the entry in listPairs at the same index, because
        // a click looks up listPairs by that position.
        for (String str : listShows) {
            reportList.add(new OptionListDialog.OptionItem(str));
        }

        final OptionListDialog dialog = new OptionListDialog(this);
        dialog.setTitle(getString(R.string.reporthongbaomsgtype_choose));
        dialog.setItems(reportList);
        dialog.setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick(int position) {
                if (dialog != null)
                    dialog.dismiss();

                int id = listPairs.get(position).getId();
                String reportString = listPairs.get(position).getDesc();
                presenter.submitReport(commentId, id, reportString,position);
                UedasUidLoader.track("qd_C212",false);
            }
        });
        dialog.show();
    }

    public void setPresenterImpl(ReportContract.ReportPresenter presenterImpl){
        presenter = presenterImpl;
    }

    @Override
    public void showComments(List<SpecialColumnCommentsItem> items,boolean canLoadMore) {
        // Stops the refresh indicator, then replaces the whole list with the new items instead of
        // adding to it.
        commentsList.setRefreshing(false);
        if(comments!=null)
            comments.clear();
        comments.addAll(items);
        commentsList.setLoadMoreComplete(canLoadMore);
        showLoadingMore();
        // The subtitle count is taken from presenter.getPageIndex() after every load, which
        // replaces any count changed locally.
        commentCount = presenter.getPageIndex();
        showHeader();
    }

    @Override
    public void showNetworkError(QDHttpResp resp, String message) {
        // Code -10004 is shown in the list's error view. Other errors appear as a toast, using the
        // response's own message when the given message is blank.
        if (resp.getCode() == -10004) {
            commentsList.setLoadingError(resp.getErrorMessage());
        } else if (FormatUtils.isBlank(message)) {
            QDToast.show(AppContext.getApplication(), resp.getErrorMessage(), false);
        } else {
            QDToast.show(AppContext.getApplication(), message, false);
        }
    }

    public void onCommentPosted(String msg){
        commentInput.setText("");
        // The count is raised at once for the subtitle, and the refresh that follows resets it
        // from the presenter when showComments runs.
        commentCount++;
        showHeader();
        loadComments(false,true);
        QDToast.show(getApplicationContext(), getString(R.string.fabiao_pinglun_chenggong), true);
    }

    @Override
    public void showLikeResult(String msg,int pageIndex) {
        // An index outside the list is ignored, so a late answer after a reload cannot remove the
        // wrong entry.
        if(comments==null ||comments.size()<=pageIndex)
            return;

        comments.remove(pageIndex);
        // The count never goes below zero: at 1 it becomes 0, and at 0 it stays 0.
        if(commentCount>0)
            commentCount--;
        showHeader();
        showLoadingMore();
    }

    @Override
    public void showReportOptions(List<ReportKeyValuePair> items, List<String> strings, int position) {
        // Checks the position before using it to pick the comment that the report dialog is for.
        if(comments==null || position>=comments.size())
            return;
        showReportDialog(items,strings,comments.get(position).commentId);
    }

    @Override
    public void showPraiseResult(String error, int pageIndex) {
        QDToast.show(AppContext.getApplication(), error, true);
    }

    @Override
    public void showReportError(QDHttpResp resp,String msg) {
        if (FormatUtils.isBlank(msg)) {
            QDToast.show(AppContext.getApplication(), resp.getErrorMessage(), false);
        } else {
            QDToast.show(AppContext.getApplication(), msg, false);
        }
        // A 401 code also opens the reward dialog, after the toast.
        if (resp.getCode() == 401)
            showRewardDialog();
    }
}
