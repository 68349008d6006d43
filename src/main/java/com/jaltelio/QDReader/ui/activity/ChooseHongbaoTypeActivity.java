/*
 * Lets the user pick which kind of red packet to send for one book. The hooks overridden from
 * BaseNetworkActivity read the book id, name and origin page from the intent, supply the title bar
 * and layout, and bind the four type rows to this activity's click handler. showPrepare checks the
 * login and fetches the book's red packet list from RedPacketApi. showHongbaoTypes then hides
 * every row and shows only those the server turns on. A row click opens SendHongBaoActivity for
 * result 1012 or opens SendHourHongBaoActivity, and showPrepare runs again on a language change or
 * after request 100 returns.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.util.ComicLoginChecker;
import com.jaltelio.QDReader.component.api.RedPacketApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseHongbaoTypeActivity extends BaseNetworkActivity implements Handler.Callback, View.OnClickListener {

    private UiHandler handler;

    private long bookId;
    private String bookName;
    private String fromPage;

    private View ptView;
    private View ypView;
    private View tjView;
    private View zdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new UiHandler(this);

        withParams(ChooseHongbaoTypeActivity.this, new HashMap());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from SendHongBaoActivity closes this screen, and its data is passed back
        // only when the origin page is "DiscussAreaActivity". Any other result leaves the screen
        // open.
        if (requestCode == 1012) {
            if (resultCode == RESULT_OK) {
                if ("DiscussAreaActivity".equals(fromPage)) {
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        } else if (requestCode == 100) {
            // After request 100 returns, the list is fetched again when isRefreshing() is true;
            // otherwise the screen closes.
            if (isRefreshing()) {
                showPrepare();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void showLoadingMore()
    {
        Intent intent = getIntent();
        if (intent != null) {
            bookName = intent.getStringExtra("bookName");
            // Without these extras bookId stays 0, and bookName and fromPage may be null; they are
            // passed on unchanged to the send screens.
            bookId = intent.getLongExtra("bookId", 0);
            fromPage = intent.getStringExtra("from");
        }
    }

    @Override
    protected TitleConfig showFooter() {
        // This activity is passed in as the title's listener, and onClick handles the tvBackBtn
        // and tvRightBtn ids.
        return new TitleConfig(getString(R.string.xuanzehongbaoleixing), getString(R.string.help), this);
    }

    @Override
    protected int showHeader()
    {
        return R.layout.layout_choose_hongbao;
    }

    @Override
    protected void onNoticeClick() {
        applyTitleBarStyle(lightStatusMode);
        ptView = findViewById(R.id.layoutPtHb);
        ypView = findViewById(R.id.layoutYpHb);
        tjView = findViewById(R.id.layoutTjHb);
        zdView = findViewById(R.id.layoutZdHb);
        // All four rows share one listener, and onClick tells them apart by view id.
        ptView.setOnClickListener(this);
        ypView.setOnClickListener(this);
        tjView.setOnClickListener(this);
        zdView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is sent on every resume with the current bookId.
        UedasUidLoader.track("qd_F54", false, new IdNamePair(20161017, String.valueOf(bookId)), new IdNamePair(20162012, String.valueOf(0)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        // A click that comes too soon after the previous one is dropped before any dispatch.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvBackBtn:
                finish();
                break;
            case R.id.tvRightBtn:
                String url = CloudConfig.getInstance().getHongBaoHelpUrl();
                // The help link is opened only when the cloud config gives a non-empty url.
                if (!TextUtils.isEmpty(url)) {
                    DeepLinkRouter.updateConfig(ChooseHongbaoTypeActivity.this, Uri.parse(url));
                }
                break;
            case R.id.layoutPtHb:
                // The row ids map to send types 0, 1 and 2; the type sets both the send screen's
                // "type" extra and the reported event.
                openSendHongbao(0);
                break;
            case R.id.layoutYpHb:
                openSendHongbao(1);
                break;
            case R.id.layoutTjHb:
                openSendHongbao(2);
                break;
            case R.id.layoutZdHb:
                openSendHourHongbao();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void notifyLanguageChanged() {
        showPrepare();
    }

    private void showPrepare() {
        // Without a login no request is made, and the message for code -10004 is shown instead.
        if (!ComicLoginChecker.check(this)) {
            showError(ErrorCode.getResultMessage(-10004));
            return;
        }
        RedPacketApi.fetchBookRedPacket(this, bookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jResult, String jGzip, int id) {
                int result = jResult.optInt("Result", -1);
                JSONArray data = jResult.optJSONArray("Data");
                // Rows are shown only for Result 0 with a non-empty Data array. For example,
                // {"Result":0,"Data":[]} shows the Message text instead, which defaults to "".
                if (result == 0 && data != null && data.length() > 0) {
                    showHongbaoTypes(data);
                } else {
                    String message = jResult.optString("Message", "");
                    showError(message);
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp, String jGzip) {
                // A failure with a null response shows nothing.
                if (qdHttpResp != null) {
                    showError(qdHttpResp.getErrorMessage());
                }
            }
        });
    }

    private void showHongbaoTypes(JSONArray data) {
        initRiskHandler();
        // Every row is hidden first, so any type missing from Data stays hidden. If Data holds
        // only {"Type":0,"Switch":1}, only the first row appears.
        ptView.setVisibility(View.GONE);
        ypView.setVisibility(View.GONE);
        tjView.setVisibility(View.GONE);
        zdView.setVisibility(View.GONE);

        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }

            // Unknown types are skipped, and a repeated type is rebound by its later entry. A
            // Switch of 1 shows the row; any other or missing value hides it.
            int type = item.optInt("Type", 0);
            switch (type) {
                case 0:
                    bindHongbaoItem(ptView, R.drawable.v695_hongbao_icon_pt, getString(R.string.putonghongbao), item.optString("Desc", ""), item.optInt("Switch", 0) == 1 ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    // When isPublication is true for the book, the type 1 row is hidden whatever
                    // the server sends.
                    if (BookShelfManager.getInstance().isPublication(bookId)) {
                        bindHongbaoItem(ypView, R.drawable.v695_hongbao_icon_yp, "", "", View.GONE);
                    } else {
                        bindHongbaoItem(ypView, R.drawable.v695_hongbao_icon_yp, getString(R.string.yuepiaohongbao), item.optString("Desc", ""), item.optInt("Switch", 0) == 1 ? View.VISIBLE : View.GONE);
                    }
                    break;
                case 2:
                    bindHongbaoItem(tjView, R.drawable.v695_hongbao_icon_tj, getString(R.string.tuijianpiaohongbao), item.optString("Desc", ""), item.optInt("Switch", 0) == 1 ? View.VISIBLE : View.GONE);
                    break;
                case 3:
                    // The type 3 row is likewise hidden when the book isPublication or
                    // hasSourceBookByQdId.
                    if (BookShelfManager.getInstance().isPublication(bookId) || BookShelfManager.getInstance().hasSourceBookByQdId(bookId)) {
                        bindHongbaoItem(zdView, R.drawable.v695_hongbao_icon_zd, "", "", View.GONE);
                    } else {
                        bindHongbaoItem(zdView, R.drawable.v695_hongbao_icon_zd, getString(R.string.zhengdianhongbao), item.optString("Desc", ""), item.optInt("Switch", 0) == 1 ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
        }
    }

    private void bindHongbaoItem(View itemView, int resId, String title, String desc, int visibility) {
        // Each row layout needs ivIcon, tvTitle and tvDesc children, since they are looked up
        // inside the given row.
        ImageView ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(resId);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
        // A blank desc is shown as an empty string.
        tvDesc.setText(!FormatUtils.isBlank(desc) ? desc : "");
        if (itemView.getVisibility() != visibility) {
            itemView.setVisibility(visibility);
        }
    }

    private void openSendHongbao(int type) {
        // When isRefreshing() is false, showRewardDialog is called and nothing is opened or
        // reported.
        if (!isRefreshing()) {
            showRewardDialog();
        } else {
            Intent intent = new Intent(ChooseHongbaoTypeActivity.this, SendHongBaoActivity.class);
            intent.putExtra("bookName", bookName);
            intent.putExtra("bookId", bookId);
            intent.putExtra("type", type);
            intent.putExtra("from", fromPage);
            // onActivityResult checks request code 1012 to close this screen after a send.
            startActivityForResult(intent, 1012);
            reportHongbaoClick(type);
        }
    }

    private void openSendHourHongbao() {
        if (!isRefreshing()) {
            showRewardDialog();
        } else {
            // This screen is opened without asking for a result and with its own extra keys,
            // QDBookId and QDBookName, and no click event is reported.
            Intent intent = new Intent(ChooseHongbaoTypeActivity.this, SendHourHongBaoActivity.class);
            intent.putExtra("QDBookId", bookId);
            intent.putExtra("QDBookName", bookName);
            startActivity(intent);
        }
    }

    private void reportHongbaoClick(int type) {
        String eventId;
        // Type 1 reports qd_F56 and type 2 reports qd_F57; any other value, including 0, falls
        // back to qd_F55.
        switch (type) {
            case 1:
                eventId = "qd_F56";
                break;
            case 2:
                eventId = "qd_F57";
                break;
            default:
                eventId = "qd_F55";
                break;
        }
        UedasUidLoader.track(eventId, false, new IdNamePair(20161017, String.valueOf(bookId)), new IdNamePair(20162012, String.valueOf(0)));
    }
}
