/*
 * Shows the outcome of a reward, ticket or flower action: a fixed image, a description chosen by
 * resultType, and two buttons. Types 1 to 3 build the text from fields of the response JSON, and
 * type 4 uses flowerCount and an optional thank-you row. Button labels come from BtnText and
 * BtnText2, with fallbacks. The share button opens ActionUrl in a browser, or for type 4 shares a
 * link taken from Data. Everything is read once inside createContentView, so setFlowerCount must
 * be called before the dialog is shown.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.other.ShareHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import org.json.JSONObject;

public class RewardResultDialog extends BaseDialogBuilder implements View.OnClickListener {
    protected ImageView closeView;
    protected ImageView rewardImage;
    protected TextView descText;
    protected LinearLayout leftButton;
    protected TextView shareButton;
    protected LinearLayout rightButton;
    protected TextView doneButton;
    protected TextView actionButton;
    protected BaseActivity activity;
    protected View thankWordsLayout;
    protected ImageView avatarView;
    protected TextView thankWords;
    /**
     * userNick and userAvatarUrl are used only by type 4, and nothing in this class assigns them.
     */
    protected String userNick;
    protected String userAvatarUrl;
    protected View rootView;
    private int imageResId;
    private JSONObject resultData;
    private RelativeLayout imageLayout;
    private String actionUrl;
    private int resultType;

    /**
     * With a null result, bindViews fills nothing and the buttons keep their layout text.
     */
    public RewardResultDialog(Context context, int imageResId, JSONObject result, int resultType) {
        super(context);
        activity = (BaseActivity) context;
        resultData = result;
        this.imageResId = imageResId;
        this.resultType = resultType;
    }

    @Override
    public void onClick(View v) {
        // The image area and the done button both just close the dialog.
        if(v.getId() == R.id.layoutImage || v.getId() == R.id.tvDone){
            this.dismiss();
        } else if(v.getId() == R.id.tvShare){
            // A blank BtnText makes the label the share fallback, so for types other than 4 that
            // case opens ActionUrl. With a custom BtnText and a type other than 4, the tap does
            // nothing.
            if (shareButton.getText().toString().equals(activity.getString(R.string.fenxiang))&& resultType!=4){
                activity.openBrowser(actionUrl);
                dismiss();
            } else if(resultType == 4 && resultData != null){
                JSONObject data = resultData.optJSONObject("Data");
                if (data != null){
                    String shareImg = data.optString("shareImgUrl");
                    String shareTitle = data.optString("shareTitle");
                    String shareUrl = data.optString("shareUrl");
                    if (activity instanceof BaseActivity){
                        ShareHelper.shareLink(activity, shareTitle, "", shareUrl, shareImg, 8);
                    }
                    dismiss();
                }
            }
        }
    }

    @Override
    protected View createContentView() {
        rootView = inflater.inflate(R.layout.qd_dashang_common_dialog,null);
        closeView = (ImageView) rootView.findViewById(R.id.ivClose);
        rewardImage = (ImageView) rootView.findViewById(R.id.imgDashang);
        descText = (TextView) rootView.findViewById(R.id.tvDoneDesc);
        leftButton = (LinearLayout) rootView.findViewById(R.id.layoutLeftButton);
        shareButton = (TextView) rootView.findViewById(R.id.tvShare);
        rightButton = (LinearLayout) rootView.findViewById(R.id.layoutRightButton);
        doneButton = (TextView) rootView.findViewById(R.id.tvDone);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.layoutImage);
        actionButton = (TextView) rootView.findViewById(R.id.tvAction);
        thankWordsLayout = rootView.findViewById(R.id.thankWordsLayout);
        thankWords = (TextView) rootView.findViewById(R.id.thankWords);
        avatarView = (ImageView) rootView.findViewById(R.id.userAvator);

        // Only the image, share and done views get the click listener.
        rewardImage.setImageResource(imageResId);
        imageLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        bindViews();
        return rootView;
    }

    protected void bindViews() {
        if (resultData != null){
            // Type 1 shows the server's Tips text unchanged.
            if(resultType==1){
                descText.setText(resultData.optString("Tips"));
            } else if(resultType==2){
                // Type 2 fills MonthTicket and the thousands-formatted FanValue into the template,
                // then colors the part from the first "+" onward.
                String fans = FormatUtils.formatThousands(resultData.optString("FanValue"));
                String pp = String.format(activity.getString(R.string.interaction_success_yp_txt), resultData.optInt("MonthTicket"), fans);
                setSpannedText(pp);
            } else if(resultType==3){
                String pp = String.format(activity.getString(R.string.interaction_success_tjp_txt), resultData.optInt("RecommTicket"));
                descText.setText(pp);
            }else if(resultType==4){
                // flowerCount is read only here, so it must be set before the content view is
                // built; otherwise the default of 0 is shown.
                String flowers = String.format(activity.getString(R.string.booklist_flowers_send), flowerCount);
                descText.setText(flowers);
                // A blank nickname hides the thank-you row. Otherwise the row shows the nickname
                // and loads the avatar as a circle, with the default user image as placeholder and
                // on error.
                if (FormatUtils.isBlank(userNick)){
                    thankWordsLayout.setVisibility(View.GONE);
                    thankWords.setText(userNick);
                } else {
                    thankWordsLayout.setVisibility(View.VISIBLE);
                    thankWords.setText(userNick);
                    GlideLoaderUtil.loadCircle(avatarView, this.userAvatarUrl, R.drawable.user_default, R.drawable.user_default);
                }
            } else {
                thankWordsLayout.setVisibility(View.GONE);
            }

            // optString returns an empty string for missing keys, so an absent or blank BtnText or
            // BtnText2 falls back to the default labels.
            shareButton.setText(FormatUtils.isBlank(resultData.optString("BtnText")) ? activity.getString(R.string.fenxiang) : resultData.optString("BtnText"));
            doneButton.setText(FormatUtils.isBlank(resultData.optString("BtnText2")) ? activity.getString(R.string.haode) : resultData.optString("BtnText2"));
            // Kept for the share tap; it is an empty string when the key is missing.
            actionUrl = resultData.optString("ActionUrl");
        }
    }

    // Colors the text from the first "+" to the end.
    private void setSpannedText(String strValue) {
         // For "5 tickets +300 fans", strResult[0] is "5 tickets " with length 10, so characters
         // 10 to 19 are colored. Without a "+" the span is empty. A string of only "+" characters
         // splits to zero elements, which the length check skips.
         String[] strResult = strValue.split("\\+");
        SpannableString str = new SpannableString(strValue);
        if(strResult.length>0){
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#d43c33")), strResult[0].length(), strValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // descText is null until createContentView runs, and then the spannable is simply dropped.
        if (descText != null) {
            descText.setText(str);
        }
    }

    /**
     * Defaults to 0 and is read only by type 4 in bindViews.
     */
    private int flowerCount;

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }
}
