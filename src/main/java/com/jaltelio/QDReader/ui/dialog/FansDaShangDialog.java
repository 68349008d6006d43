/*
 * Shows the dialog for one fans-list entry of a book. fansType selects which fields of fansItem
 * fill the title, the description and the amount, and which label the action button gets. onClick
 * then picks its action by comparing that label with string resources: open the activity's reward
 * dialog, open recharge, send a reward through BookInteractionApi.donate, or just close. A
 * reward's result comes back through rewardCallback, which opens a RewardResultDialog and calls
 * resultListener. setBookName and setFansItem must run before the content view is built, and
 * setResultListener before a reward succeeds.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookInteractionApi;
import com.jaltelio.QDReader.component.bll.callback.RewardCallback;
import com.jaltelio.QDReader.component.entity.QDFansDaShangItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.FansListActivity;

import org.json.JSONObject;

public class FansDaShangDialog extends BaseDialogBuilder implements View.OnClickListener {
    private TextView titleText;
    private TextView descText;
    private TextView valueText;
    private BaseActivity activity;
    private TextView actionText;
    private View rootView;
    private long bookId;
    private int fansType;
    private RelativeLayout imageLayout;
    private String bookName;
    /**
     * sendType, sendFlag and sendSource are passed unchanged to donate and are never reassigned
     * here.
     */
    private int sendType = 0;
    private int sendFlag = 0;
    private int sendSource = 1;
    private QDFansDaShangItem fansItem;
    private FansListActivity.OnFansChangedListener resultListener;
    /**
     * Set by refreshView from the gold or silver amount and left at 0 for other types. It is both
     * the amount donated and the threshold in the balance check.
     */
    private int rewardAmount = 0;

    /**
     * Only error codes -1 and -6 get a reaction, and onStart does nothing.
     */
    private RewardCallback rewardCallback = new RewardCallback() {
        @Override
        public void onError(int error, int subError, QDHttpResp response) {
            switch (error) {
                case -1:
                    // Code -1 shows the response's own error message.
                    QDToast.show(activity, response.getErrorMessage(), false);
                    break;
                case -6:
                    // Code -6 records one of three tracking events, chosen by subError 1, 2 or 3,
                    // with the book id attached, and then shows the Desc field of the response
                    // JSON if a JSON body exists.
                    IdNamePair pair = new IdNamePair(20161017, String.valueOf(bookId));
                    switch (subError) {
                        case 1:
                            UedasUidLoader.track("qd_I11", false, pair);
                            break;
                        case 2:
                            UedasUidLoader.track("qd_I09", false, pair);
                            break;
                        case 3:
                            UedasUidLoader.track("qd_I10", false, pair);
                            break;
                        default:
                            break;
                    }
                    if (response.toJson() != null) {
                        QDToast.show(activity, response.toJson().optString("Desc"), 1);
                    }
                    break;
            }

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(QDHttpResp response) {
            // On success the result dialog opens first, then a tracking event is recorded for
            // fansType 1 or 2 only.
            showResultDialog(response.toJson());
            if(fansType==1){
                UedasUidLoader.track("qd_E69", false);
            }else if(fansType==2){
                UedasUidLoader.track("qd_E68", false);
            }
        }
    };

    public FansDaShangDialog(Context context, long bookId, int fansType) {
        super(context);
        // The cast requires the context to be a BaseActivity; any other Context throws
        // ClassCastException here.
        activity = (BaseActivity) context;
        this.bookId = bookId;
        this.fansType = fansType;
    }

    @Override
    protected View createContentView() {
        rootView = inflater.inflate(R.layout.qd_fans_top_dialog,null);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        descText = (TextView) rootView.findViewById(R.id.tvDesc);
        valueText = (TextView) rootView.findViewById(R.id.tvValue);
        actionText = (TextView) rootView.findViewById(R.id.tvAction);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.layoutImage);


        // For types 1 and 2 the title is built from bookName, so setBookName must come before the
        // view is created. refreshView runs next and may overwrite the title for the top-fans and
        // ticket-king types.
        if(fansType == 1 || fansType == 2){
            titleText.setText(activity.getString(R.string.dashang)+"《"+bookName +" 》");
        }
        refreshView();

        actionText.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        return rootView;
    }

    private void refreshView() {
        // Without a fansItem nothing is filled, and the action label keeps its layout default.
        if (fansItem != null) {
            // Gold and silver show a thousands-formatted amount plus a unit, and copy the raw
            // amount into rewardAmount. The other two types hide the amount and show a name and
            // message instead.
            if(fansType == FansListActivity.TYPE_GOLD){
                String gold = FormatUtils.formatThousands(Integer.toString(fansItem.mGoldAmmount));
                valueText.setText(gold + activity.getString(R.string.dian));
                descText.setText(fansItem.mGoldMessage);
                rewardAmount = fansItem.mGoldAmmount;
            } else if(fansType == FansListActivity.TYPE_SILVER){
                String silver = FormatUtils.formatThousands(Integer.toString(fansItem.mSilverAmmount));
                valueText.setText(silver+ activity.getString(R.string.dian));
                descText.setText(fansItem.mSilverMessage);
                rewardAmount = fansItem.mSilverAmmount;
            } else if (fansType == FansListActivity.TYPE_TOP_FANS){
                titleText.setText(fansItem.mFirstName);
                valueText.setVisibility(View.GONE);
                descText.setText(fansItem.mFirstFansMessaage);
                descText.setTextColor(ContextCompat.getColor(activity, R.color.color_4a4a4a));
            } else if (fansType == FansListActivity.TYPE_TICKET_KING){
                titleText.setText(fansItem.mVoteName);
                valueText.setVisibility(View.GONE);
                descText.setText(fansItem.mVoteKingMessage);
                descText.setTextColor(ContextCompat.getColor(activity, R.color.color_4a4a4a));
            }

            // When isRefreshing is false the label ignores the balance. When it is true, gold and
            // silver get the recharge label if the balance is below the amount; for example, a
            // balance of 500 against an amount of 1000 gives "recharge", and 1000 against 1000
            // gives the reward label.
            if(!activity.isRefreshing()){
                if (fansType == FansListActivity.TYPE_TOP_FANS || fansType == FansListActivity.TYPE_TICKET_KING){
                    actionText.setText(activity.getString(R.string.wozhidaole));
                }else {
                    actionText.setText(activity.getString(R.string.dashang));
                }
            } else {
                if((fansItem.mBlance < rewardAmount && fansType == FansListActivity.TYPE_GOLD)
                        || (fansItem.mBlance< rewardAmount && fansType == FansListActivity.TYPE_SILVER)){
                    actionText.setText(activity.getString(R.string.chongzhi));
                }else if (fansType == FansListActivity.TYPE_TOP_FANS || fansType == FansListActivity.TYPE_TICKET_KING){
                    actionText.setText(activity.getString(R.string.wozhidaole));
                }else {
                    actionText.setText(activity.getString(R.string.dashang));
                }

            }

        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tvAction){
            // The current label text decides the action, so whatever refreshView set determines
            // what a tap does.
            if (actionText.getText().toString().equals(activity.getString(R.string.chongzhi))) {
                // When isRefreshing is false, the recharge and reward labels both open the
                // activity's reward dialog instead of acting directly.
                if(!activity.isRefreshing()){
                    activity.showRewardDialog();
                    dismiss();
                }else {
                    activity.openRecharge("Interaction");
                    dismiss();
                }
            } else if (actionText.getText().toString().equals(activity.getString(R.string.dashang))) {
                if(!activity.isRefreshing()){
                    activity.showRewardDialog();
                    dismiss();
                }else {
                    String content = activity.getString(R.string.kaolaoyixia_gengjingcai);
                    // The reward is sent with the fixed message text and rewardAmount; the dialog
                    // closes at once, and the outcome arrives later through rewardCallback.
                    BookInteractionApi.donate(activity, bookId, bookName, rewardAmount, content, 0, 0, sendType, sendFlag, sendSource, rewardCallback);
                    dismiss();
                }
            } else if (actionText.getText().toString().equals(activity.getString(R.string.wozhidaole)) || actionText.getText().toString().equals(activity.getString(R.string.haode))) {
                dismiss();
            }
        } else if(v.getId() == R.id.layoutImage){
            dismiss();
        }

    }

    private void showResultDialog(JSONObject data) {
        // The result dialog is centered at the screen width minus 80dp; resultType 1 makes it show
        // the Tips text from the response.
        int width = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(80.0f);
        RewardResultDialog rewardResultDialog = new RewardResultDialog(activity, R.drawable.v7_pic_dashang, data, 1);
        rewardResultDialog.showWithGravity(width);

        // resultListener must have been set, because it is called on every successful reward.
        resultListener.onChanged();
    }



    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setResultListener(FansListActivity.OnFansChangedListener resultlistener) {
        this.resultListener = resultlistener;
    }

    public void setFansItem(QDFansDaShangItem fansItem) {
        this.fansItem = fansItem;
    }
    /**
     * Centered at a fixed 290dp width with a transparent background and the system dialog
     * animation, rather than the inherited full-width placement.
     */
    @Override
    public void showFullWidth() {
        setGravity(Gravity.CENTER);
        setWidth(DensityUtil.dp2px(290.0f));
        setTransparentBackground(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
    }
}
