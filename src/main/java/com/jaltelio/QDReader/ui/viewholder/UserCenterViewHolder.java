/*
 * Binds the account header from the account JSON and sends taps to the activity's login dialog.
 * bind decides between the signed-in look and the login entry on every call, resetting text, image
 * and visibility in both branches, so a recycled row never keeps the other state. The whole root
 * view is clickable whatever bind showed.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;

import org.json.JSONObject;

/**
 * Account header of the user centre. The account page data says who is signed in (UserBasicInfo
 * with a non-zero UserId); signed in, it shows the user's name and head, otherwise a login entry
 * that opens the login dialog when tapped.
 */
public class UserCenterViewHolder extends BaseViewHolder implements View.OnClickListener {
    private MainGroupActivity activity;
    private ImageView headImage;
    private TextView nameText;
    private TextView loginText;

    public UserCenterViewHolder(View itemView, MainGroupActivity activity) {
        super(itemView);
        this.activity = activity;
        headImage = (ImageView) itemView.findViewById(R.id.ivHeadImg);
        nameText = (TextView) itemView.findViewById(R.id.tvUserName);
        loginText = (TextView) itemView.findViewById(R.id.tvLogin);
        // rootView comes from BaseViewHolder; the whole row takes the tap.
        rootView.setOnClickListener(this);
    }

    public void bind(JSONObject accountJson) {
        JSONObject userInfo = accountJson == null ? null : accountJson.optJSONObject("UserBasicInfo");
        // A null JSON, a missing UserBasicInfo, or a UserId that is absent or 0 all count as
        // signed out; for example {"UserBasicInfo":{"UserId":0}} shows the login entry.
        if (userInfo != null && userInfo.optLong("UserId", 0L) != 0L) {
            // The NickName from the JSON wins, and the locally stored user name is used only when
            // that key is absent.
            nameText.setText(userInfo.optString("NickName", QDUserManager.getInstance().getUserName()));
            // The head image comes from QDUserManager, not from the JSON.
            GlideLoaderUtil.loadCircle(headImage, QDUserManager.getInstance().getUserHeadIcon(), R.drawable.user_default, R.drawable.user_default);
            loginText.setVisibility(View.GONE);
        } else {
            nameText.setText(R.string.denglu);
            headImage.setImageResource(R.drawable.user_default);
            loginText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the activity reports a refresh; otherwise the login dialog opens
        // whether or not a user is signed in.
        if (activity != null && !activity.isRefreshing()) {
            activity.openLoginDialog();
        }
    }
}
