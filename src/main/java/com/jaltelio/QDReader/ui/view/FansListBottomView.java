/*
 * A bottom bar for a book's fans list. When the user is logged in it shows their avatar, fan
 * value, rank and level label; when logged out it shows a default avatar and a login hint. Each
 * constructor reads the book id from the host activity's intent. onFinishInflate inflates the
 * child layout and then starts loadUserValue, whose callback stores the result and calls
 * updateView. A tap asks the activity for the reward dialog unless the activity is refreshing.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.FansApi;
import com.jaltelio.QDReader.component.entity.FansItem;
import com.jaltelio.QDReader.component.entity.QDFansFame;
import com.jaltelio.QDReader.component.entity.QDFansUserValue;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.TextViewForLevels;

import java.util.List;

public class FansListBottomView extends RelativeLayout implements View.OnClickListener {
    private BaseActivity activity;

    private ImageView userImage;
    private TextView fansValue, fansDes;
    private TextViewForLevels fansLabel;
    private TextView unloginDes;
    private QDFansUserValue userValue;
    private long bookId;

    public FansListBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSpecialActivity(context);
    }

    public FansListBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpecialActivity(context);
    }

    public FansListBottomView(Context context) {
        super(context);
        setSpecialActivity(context);
    }

    private void setSpecialActivity(Context context) {
        this.activity = (BaseActivity) context;
        // If the "QDBookId" extra is missing, the book id is 0.
        bookId = activity.getIntent().getLongExtra("QDBookId", 0);
    }


    @Override
    protected void onFinishInflate() {
        // Android calls this only after inflating the view from XML, so only that path looks up
        // the child views and starts the first load. updateView depends on those fields being set.
        super.onFinishInflate();
        initViews();
        // true asks FansApi to fetch online.
        loadUserValue(true);
    }

    private void initViews() {
        View view = LayoutInflater.from(activity).inflate(R.layout.fanci_bottom, this);
        userImage = (ImageView) view.findViewById(R.id.userImage);
        unloginDes = (TextView) view.findViewById(R.id.useunlogin_des);
        // The login hint stays visible until updateView confirms the user is logged in.
        unloginDes.setVisibility(VISIBLE);

        fansValue = (TextView) view.findViewById(R.id.meFanc_value);
        fansDes = (TextView) view.findViewById(R.id.meFanc_des);
        fansLabel = (TextViewForLevels) view.findViewById(R.id.tvFansLabel);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (activity != null && !activity.isRefreshing())
            activity.showRewardDialog();
    }

    public void updateView() {
        if (QDUserManager.getInstance().isLogin()) {
            unloginDes.setVisibility(GONE);
            // If the user is logged in but no value has arrived yet, only the hint is hidden and
            // the other views keep what they already show.
            if (userValue != null) {
                GlideLoaderUtil.loadDefault(userImage, userValue.HeadImageUrl);
                fansLabel.setLevel(userValue.Rank);
                fansLabel.setText(userValue.RankName);
                fansLabel.setVisibility(FormatUtils.isBlank(userValue.RankName) ? GONE : VISIBLE);
                // Ranks from 1 to 500 show the number itself. Anything else, such as 0 or 501,
                // uses the unranked format with the fanci_rank text, rendered as HTML.
                if (userValue.FansRank > 0 && userValue.FansRank <= 500) {
                    String value = String.format(activity.getString(R.string.fanci_value), String.valueOf(userValue.Amount), String.valueOf(userValue.FansRank));
                    fansValue.setText(value);
                } else {
                    String value = String.format(activity.getString(R.string.fanci_value_un), String.valueOf(userValue.Amount), activity.getString(R.string.fanci_rank));
                    fansValue.setText(Html.fromHtml(value));
                }
                if (!FormatUtils.isBlank(userValue.UpgradeDesc)) {
                    // Every occurrence of UpgradeName is wrapped in <b> tags. The result is
                    // written back into userValue.UpgradeDesc, not into a copy.
                    userValue.UpgradeDesc = userValue.UpgradeDesc.replace(userValue.UpgradeName, String.format("<b>%1$s</b>", userValue.UpgradeName));
                }
                // A null description shows as empty text.
                fansDes.setText(Html.fromHtml(userValue.UpgradeDesc == null ? "" : userValue.UpgradeDesc));
            }
        } else {
            userImage.setImageResource(R.drawable.user_default);
            unloginDes.setVisibility(VISIBLE);
            fansLabel.setVisibility(GONE);
        }
    }

    public void loadUserValue(final boolean fetchOnline) {
        FansApi.getInstance().loadFansUserValue(activity, QDUserManager.getInstance().getUserId(), bookId, fetchOnline, new FansApi.FansCallback() {
            @Override
            public void onUserValue(QDFansUserValue value) {
                // A null result keeps the earlier value but still refreshes the view, so a change
                // in login state is still shown.
                if (value != null) {
                    userValue = value;
                }
                updateView();
            }

            // The list, fame, error and failure callbacks are ignored, so a failed load leaves the
            // bar as it was.
            @Override
            public void onFansItems(List<FansItem> items, long totalCount) {
            }

            @Override
            public void onFansFames(List<QDFansFame> items) {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
