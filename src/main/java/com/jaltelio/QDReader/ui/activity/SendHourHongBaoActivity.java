/*
 * Lets the user pick a book and send it an hourly red packet by choosing one of the gear options
 * fetched from RedPacketApi. Gear data arrives in requestGearList, is parsed into gearItems, and
 * renderGears copies each item onto the next free view of the normal or special layout, storing
 * the item as that view's tag. A gear tap reads the tag into selectedGear and, after a confirm
 * dialog, runs a two-request chain: sendHongBao fetches a UUID and submitHongBao posts the packet
 * with it. Gear views are disabled when the user confirms, and most exit paths of the chain
 * re-enable them. isLoadingGears and isSending stop a second request of each kind from starting
 * while one is in flight.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.RedPacketApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoGearItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.NetUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.SafePhoneHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendHourHongBaoActivity extends BaseNetworkActivity implements View.OnClickListener {
    /**
     * Request code for the book picker started in openBookPicker; onActivityResult matches on it
     * to read the chosen book.
     */
    private static final int REQUEST_CODE_SELECT_BOOK_ID = 1032;

    /**
     * -1 means no book chosen; every check treats any value <= 0 as unset, and onGearClicked
     * refuses to send in that case.
     */
    private long bookId = -1;
    private String bookName;
    /**
     * Slogan and notice texts from the gear response's TargetDoc and DownDoc fields, shown by
     * renderGears.
     */
    private String targetDoc, downDoc;
    /**
     * Token from the notice request in sendHongBao, passed unchanged to sendRedPacket; it is 0
     * when the response has no UUID.
     */
    private long uuid;
    /**
     * Set while a gear request is in flight so requestGearList does not start a second one; both
     * callbacks clear it.
     */
    private boolean isLoadingGears;
    private ArrayList<HourHongBaoGearItem> gearItems;
    /**
     * Guards submitHongBao against a second concurrent send; every callback of the send request
     * resets it.
     */
    private boolean isSending;

    /**
     * Built in onNoticeClick with the pattern ",##0", so counts and amounts print as whole numbers
     * with grouping, e.g. 1234567 becomes 1,234,567 in a locale that groups with commas.
     */
    private DecimalFormat amountFormat;

    private TextView bookNameView;
    private TextView sloganView;
    private TextView noticeView;

    private LinearLayout normalLayout;
    /**
     * Children of normalLayout in layout order; fillNormalGear fills them by index, so the nth
     * normal gear lands on the nth child.
     */
    private ArrayList<View> normalViews;

    private LinearLayout specialLayout;
    private ArrayList<View> specialViews;

    /**
     * Gear the user last tapped; confirmSend and submitHongBao read its type, count and amount.
     */
    private HourHongBaoGearItem selectedGear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withParams(this, new HashMap());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the book picker: code 1011 with data carries BookId and BookName, which
        // replace the current selection.
        if(requestCode == REQUEST_CODE_SELECT_BOOK_ID) {

            if(resultCode == 1011 && data != null) {
                bookId = data.getLongExtra("BookId", -1);
                bookName = data.getStringExtra("BookName");
                if(bookNameView != null) {
                    bookNameView.setText(bookName);
                }
                UedasUidLoader.track("qd_C260", false, new IdNamePair(20161017, String.valueOf(bookId)));
            }

            // This check also runs when the picker returns no data, so an id <= 0 or a blank name
            // always shows the placeholder text.
            if(bookId <= 0 || FormatUtils.isBlank(bookName)) {
                if(bookNameView != null) {
                    bookNameView.setText(this.getString(R.string.weixuanze));
                }
            }

        } else if(requestCode == 100) {

            // For request code 100 the activity stays open only when isRefreshing() is true;
            // otherwise it finishes.
            if(this.isRefreshing()) {
                if(bookId <= 0 || FormatUtils.isBlank(bookName)) {
                    if(bookNameView != null) {
                        bookNameView.setText(this.getString(R.string.weixuanze));
                    }
                }
            } else {
                finish();
            }

        }

    }

    @Override
    protected void showLoadingMore() {
        // Seeds bookId and bookName from the launching intent's QDBookId and QDBookName extras; a
        // missing id leaves -1, meaning no book.
        Intent intent = this.getIntent();
        if(intent != null) {
            this.bookId = intent.getLongExtra("QDBookId", -1);
            this.bookName = intent.getStringExtra("QDBookName");
            trackEvent("qd_P_fahongbao_zhengdian", false);
        }
    }

    @Override
    protected TitleConfig showFooter() {
        return new TitleConfig(this.getString(R.string.fahongbao), "", this);
    }

    @Override
    protected int showHeader() {
        return R.layout.activity_send_hourhongbao;
    }

    @Override
    protected void onNoticeClick() {
        // Looks up and wires every view the rest of the class touches; renderGears and the fill
        // methods dereference these fields, so this must run before any gear data is rendered.
        bookNameView = (TextView) this.findViewById(R.id.tvBookName);
        bookNameView.setText(bookId <= 0 ? this.getString(R.string.weixuanze) : bookName);

        sloganView = (TextView) this.findViewById(R.id.tvSlogan);

        // 普通红包档位组件初始化
        normalLayout = (LinearLayout) this.findViewById(R.id.layoutNormal);
        normalViews = new ArrayList<>();
        // Each child of the layout gets this activity as its click listener and joins normalViews
        // in order.
        bindGearViews(normalViews, normalLayout);

        // 特殊红包档位组件初始化
        specialLayout = (LinearLayout) this.findViewById(R.id.layoutSpecial);
        specialViews = new ArrayList<>();
        bindGearViews(specialViews, specialLayout);

        noticeView = (TextView) this.findViewById(R.id.tvNotice);

        amountFormat = new DecimalFormat(",##0"); // 千位分隔符

        showPrepare();

    }

    /**
     * Appends every direct child of viewGroup to views and routes its clicks to onClick; deeper
     * descendants are not included.
     */
    private void bindGearViews(ArrayList<View> views, ViewGroup viewGroup) {
        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setOnClickListener(this);
            views.add(child);
        }
    }

    private void showPrepare() {
        this.findViewById(R.id.layoutBook).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil reports as too fast are dropped before dispatch.
        if(ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {

            case R.id.tvBackBtn:
                finish();
                break;

            case R.id.layoutBook:
                openBookPicker();
                break;

            // Six gear slots, four normal and two special; once a book is chosen, a slot with no
            // gear bound has no tag, so onGearClicked ignores it.
            case R.id.layoutNormal1:
            case R.id.layoutNormal2:
            case R.id.layoutNormal3:
            case R.id.layoutNormal4:
            case R.id.layoutSpecial1:
            case R.id.layoutSpecial2:
                onGearClicked(v);
                break;

        }
    }

    /**
     * Passing true disables every gear view and false enables them; null lists and null entries
     * are skipped, so it can be called before onNoticeClick has run.
     */
    private void setGearViewsEnabled(boolean disable) {
        if(normalViews != null) {
            for(View view : normalViews) {
                if(view != null) {
                    view.setEnabled(!disable);
                }
            }
        }
        if(specialViews != null) {
            for(View view : specialViews) {
                if(view != null) {
                    view.setEnabled(!disable);
                }
            }
        }
    }

    @Override
    protected void notifyLanguageChanged() {
        // This hook is the only caller of requestGearList in the class, so gear data loads only
        // when the base class invokes it.
        requestGearList();
    }

    private void requestGearList() {
        // The offline check runs before the isLoadingGears guard, so with no connection every call
        // shows an error.
        if (!NetUtil.isConnected(this)) {
            showError(ErrorCode.getResultMessage(-10004));
            return;
        }

        if(!isLoadingGears) {

            isLoadingGears = true;

            RedPacketApi.fetchRedPacketStatus(this, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject result, String info, int id) {
                    isLoadingGears = false;
                    // A missing Result defaults to -1, so only an explicit 0 together with a Data
                    // object counts as success.
                    int rCode = result.optInt("Result", -1);
                    JSONObject dataJson = result.optJSONObject("Data");

                    if(rCode == 0 && dataJson != null) {

                        targetDoc = dataJson.optString("TargetDoc", "");
                        downDoc = dataJson.optString("DownDoc");

                        // The list is reused and cleared rather than appended to, so a repeat
                        // fetch replaces the old gears.
                        if(gearItems == null) {
                            gearItems = new ArrayList<>();
                        } else {
                            gearItems.clear();
                        }

                        JSONArray gearArray = dataJson.optJSONArray("GearList");
                        // A missing GearList yields zero gears; renderGears still updates the
                        // slogan and notice.
                        int lenOfArray = gearArray == null ? 0 : gearArray.length();
                        for(int i = 0; i < lenOfArray; i++) {
                            gearItems.add(new HourHongBaoGearItem(gearArray.optJSONObject(i)));
                        }

                        renderGears();

                    } else {

                        String rMsg = result.optString("Message", "");
                        showError(rMsg);

                    }
                }

                @Override
                public void onFailure(QDHttpResp resp, String info) {
                    // Clears the flag before reporting so a later call can retry; a null resp
                    // shows nothing.
                    isLoadingGears = false;
                    if(resp != null) {
                        showError(resp.getErrorMessage());
                    }
                }
            });

        }

    }

    private void renderGears() {
        initRiskHandler();

        sloganView.setText(targetDoc);
        noticeView.setText(downDoc);

        if(gearItems != null && gearItems.size() >= 0) {
            int normalCount = 0;
            int specialCount = 0;
            // Normal and special gears keep separate counters, so each type fills its own views
            // from index 0; e.g. types normal, special, normal go to normal slot 0, special slot 0
            // and normal slot 1.
            for(int i = 0; i < gearItems.size(); i++) {
                HourHongBaoGearItem tmpItem = gearItems.get(i);
                if(tmpItem.getType() == HourHongBaoGearItem.TYPE_NORMAL) {
                    fillNormalGear(tmpItem, normalCount);
                    normalCount++;
                } else {
                    fillSpecialGear(tmpItem, specialCount);
                    specialCount++;
                }
            }
        } else {
            normalLayout.setVisibility(View.GONE);
            specialLayout.setVisibility(View.GONE);
        }

    }

    private void fillNormalGear(HourHongBaoGearItem item, int index) {
        int listSize = normalViews == null ? 0 : normalViews.size();
        // Gears beyond the number of views are dropped by this bounds check; with four normal
        // slots a fifth normal gear is not shown.
        if(index > -1 && index < listSize) {
            View parent = normalViews.get(index);
            TextView tmpTv;
            tmpTv = (TextView) parent.findViewById(R.id.tvNum);
            // Count text is the formatted number followed by the ge string resource, e.g. 1200
            // gives "1,200" followed by that text.
            tmpTv.setText(String.format("%1$s%2$s", amountFormat.format(item.getNum()), this.getString(R.string.ge)));

            tmpTv = (TextView) parent.findViewById(R.id.tvAmount);
            TextViewUtil.applyRegularFont(tmpTv);
            tmpTv.setText(amountFormat.format(item.getAmount()));

            parent.setVisibility(View.VISIBLE);
            // onGearClicked reads this tag back; a slot that was never filled keeps a null tag.
            parent.setTag(item);
        }
    }

    private void fillSpecialGear(HourHongBaoGearItem item, int index) {
        int listSize = specialViews == null ? 0 : specialViews.size();
        if(index > -1 && index < listSize) {
            View parent = specialViews.get(index);

            TextView tmpTv;
            tmpTv = (TextView) parent.findViewById(R.id.tvNum);
            tmpTv.setText(String.format("%1$s%2$s", amountFormat.format(item.getNum()), this.getString(R.string.ge)));

            tmpTv = (TextView) parent.findViewById(R.id.tvAmount);
            TextViewUtil.applyRegularFont(tmpTv);
            tmpTv.setText(amountFormat.format(item.getAmount()));

            // Guide and present lines are made visible only when the gear has non-blank text; this
            // method does not hide them when the text is blank.
            if(!FormatUtils.isBlank(item.getSolgan())) {
                tmpTv = (TextView) parent.findViewById(R.id.tvGuide);
                tmpTv.setLineSpacing(0, 1.0f);
                tmpTv.setText(item.getSolgan());
                tmpTv.setVisibility(View.VISIBLE);
            }

            if(!FormatUtils.isBlank(item.getPresent())) {
                tmpTv = (TextView) parent.findViewById(R.id.tvPresent);
                tmpTv.setText(item.getPresent());
                tmpTv.setVisibility(View.VISIBLE);
            }

            parent.setVisibility(View.VISIBLE);
            parent.setTag(item);
        }
    }

    private void onGearClicked(View view) {
        // Without a chosen book, a gear tap only shows a prompt, and selectedGear stays unchanged.
        if(this.bookId <= 0) {
            showSection(this.getString(R.string.qingxianxuanzezuopin_zaifahongbao));
        } else {
            HourHongBaoGearItem item = null;
            // instanceof already rejects null, so a slot with no tag or a tag of another type
            // leaves item null and the tap does nothing.
            if(view != null && view.getTag() != null && view.getTag() instanceof HourHongBaoGearItem) {
                item = (HourHongBaoGearItem) view.getTag();
            }
            if(item != null) {
                selectedGear = item;
                confirmSend();
            }
        }
    }

    private void confirmSend() {
        // Gears with a count or amount <= 0 never reach the confirm dialog.
        if(selectedGear == null || selectedGear.getNum() <= 0 || selectedGear.getAmount() <= 0) {
            return;
        }
        // Amount and count are passed as format arguments to the confirm text, in that order.
        DialogUtils.showConfirmDialog(this, getString(R.string.tishi), getString(R.string.fahongbao_queren_tishi, selectedGear.getAmount(), selectedGear.getNum()),
                getString(R.string.queren), getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Disabling before sendHongBao keeps other gears from being tapped while
                        // the request chain runs; the chain's failure branches re-enable them.
                        setGearViewsEnabled(true); // 数据发送之前先设置档位控件不可点
                        sendHongBao();
                        dialogInterface.dismiss();
                        trackEvent("qd_C278", false);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        trackEvent("qd_C277", false);
                    }
                });
        trackEvent("qd_P_fahongbao_queren", false);
    }

    private void sendHongBao() {
        // Offline: re-enables the gears that confirmSend just disabled and stops before any
        // request.
        if (!NetUtil.isConnected(this)) {
            setGearViewsEnabled(false);
            showSection(ErrorCode.getResultMessage(-10004));
            return;
        }
        // 检查登录状态
        if (this.isRefreshing()) {
            // 获取UUID
            RedPacketApi.fetchRedPacketNotice(this, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject result, String info, int id) {
                    int rCode = result.optInt("Result", -1);
                    JSONObject dataJson = result.optJSONObject("Data");

                    if(rCode == 0 && dataJson != null) {
                        // A missing UUID becomes 0, and submitHongBao still sends it.
                        uuid = dataJson.optLong("UUID", 0);
                        // 下发红包接口
                        submitHongBao();
                    } else {
                        // Result -2 calls this callback's own onCancel, so it behaves like a
                        // cancelled request: showRewardDialog runs, then the gears are re-enabled.
                        if(rCode == -2) {
                            setGearViewsEnabled(false);
                            onCancel();
                        } else {
                            setGearViewsEnabled(false);
                            showSection(result.optString("Message", ""));
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp, String info) {
                    if(resp != null) {
                        showSection(resp.getErrorMessage());
                    }
                    setGearViewsEnabled(false);
                }

                @Override
                public void onCancel() {
                    showRewardDialog();
                    setGearViewsEnabled(false);
                }
            });
        } else {
            // When isRefreshing() is false, no request is made; the gears are re-enabled and
            // showRewardDialog runs.
            setGearViewsEnabled(false);
            showRewardDialog();
        }

    }

    private void submitHongBao() {
        if (!NetUtil.isConnected(this)) {
            showSection(ErrorCode.getResultMessage(-10004));
            setGearViewsEnabled(false);
            return;
        }

        // A send already in flight stops here; the gears are re-enabled because confirmSend
        // disabled them.
        if(isSending) {
            setGearViewsEnabled(false);
            return;
        }

        if(selectedGear == null) {
            setGearViewsEnabled(false); // 没有选档位时不提交
            return;
        }

        isSending = true;

        // Book type sent to the server: 1 by default, 2 for a shelf book of type comic, 3 for
        // audio; a book that is not on the shelf or not found stays 1.
        int bookType = 1;
        if (BookShelfManager.getInstance().isInShelf(bookId)) {
            BookItem book = BookShelfManager.getInstance().findByQdBookId(bookId);
            if (book != null) {
                if ("comic".equals(book.Type))
                    bookType = 2;
                else if ("audio".equals(book.Type))
                    bookType = 3;
            }
        }

        RedPacketApi.sendRedPacket(this, selectedGear.getType(), bookId, bookType, selectedGear.getNum(), selectedGear.getAmount(),
                uuid, new JsonCallback() {

                    @Override
                    public void onSuccess(JSONObject result, String info, int id) {
                        // Each callback clears isSending first, so a retry is possible whichever
                        // branch follows.
                        isSending = false;

                        int rCode = result.optInt("Result", -1);
                        JSONObject dataJson = result.optJSONObject("Data");

                        if(rCode == 0 && dataJson != null) {
                            String rMsg = result.optString("Message", "");
                            showSection(rMsg);
                            setGearViewsEnabled(false);
                            openSquareAndFinish(); // 打开广场，自动关闭当前Activity
                        } else {
                            // -2 calls this callback's onCancel, which clears isSending, runs
                            // showRewardDialog and re-enables the gears.
                            if(rCode == -2) {
                                onCancel();
                                setGearViewsEnabled(false);
                            } else if(rCode == -3000007) { // 余额不足，弹出带充值按钮的提示
                                // dataJson can be null here, because success needs both rCode 0
                                // and Data, so the title and content fall back to empty text.
                                String title = dataJson == null ? "" : dataJson.optString("Title");
                                String message = result.optString("Message", "");
                                String content = dataJson == null ? "" : dataJson.optString("GiftMsg", "");
                                showRechargeDialog(title, message, content);
                            } else if(rCode == -2001002) {
                                // Code -2001002 starts the phone check; the gears stay disabled
                                // while it runs, and only a failed check re-enables them.
                                showVerifyDialog();
                            } else {
                                String rMsg = result.optString("Message", "");
                                showSection(rMsg);
                                setGearViewsEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp, String info) {
                        isSending = false;
                        if(resp != null) {
                            showSection(resp.getErrorMessage());
                        }
                        setGearViewsEnabled(false);
                    }

                    @Override
                    public void onCancel() {
                        isSending = false;
                        showRewardDialog();
                        setGearViewsEnabled(false);
                    }
                });

    }

    // 余额不足，需要充值的弹窗
    private void showRechargeDialog(String title, String message, String content) {
        // A finishing activity gets no dialog; the gears are re-enabled on both paths before any
        // dialog opens.
        if(this.isFinishing()) {
            setGearViewsEnabled(false);
            return;
        }
        setGearViewsEnabled(false);

        DialogUtils.createDialog(this, title, message, content, getString(R.string.chongzhi), getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Recharge opens the charge screen from ChargeHelper; this activity stays
                        // open underneath.
                        Intent intent = ChargeHelper.getChargeDetailIntent(SendHourHongBaoActivity.this);
                        SendHourHongBaoActivity.this.startActivity(intent);
                        dialogInterface.dismiss();
                        trackEvent("qd_C280", false);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        trackEvent("qd_C279", false);
                    }
                });
        trackEvent("qd_P_fahongbao_yuebuzu", false);
    }

    // 拉起验证手机，验证通过后回到确认弹窗
    private void showVerifyDialog() {
        if (!NetUtil.isConnected(this)) {
            showSection(ErrorCode.getResultMessage(-10004));
            setGearViewsEnabled(false);
            return;
        }
        SafePhoneHelper.checkSafePhone(this, new ConfigApi.ConfigCallback() {
            @Override
            public void onResult(boolean isSuccess, JSONObject resultJSON) {
                // On success the confirm dialog is shown again for the same selectedGear, and
                // confirming it restarts the chain from sendHongBao.
                if(isSuccess) {
                    confirmSend();
                } else {
                    setGearViewsEnabled(false);
                }
            }

        });
    }

    // 选择发红包的作品
    private void openBookPicker() {
        Intent intent = new Intent(this, QDBookListAddBookActivity.class);
        // The picker allows both audio and comic books, and ActivityTag passes this class's simple
        // name.
        intent.putExtra("ExcludedAudio", false);
        intent.putExtra("ExcludedComic", false);
        intent.putExtra("Title", this.getString(R.string.xuanzehongbaozuopin));
        intent.putExtra("ActivityTag", SendHourHongBaoActivity.class.getSimpleName());
        startActivityForResult(intent, REQUEST_CODE_SELECT_BOOK_ID);
        trackEvent("qd_P_fahongbao_tianjia", false);
    }

    // 打开广场页面
    private void openSquareAndFinish() {
        Intent intent = new Intent(this, HourHongBaoSquareActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing square screen in the
        // task; this activity then finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
