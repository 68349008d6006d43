/*
 * Fills the profile header from two sources. setRandomHeadUrl sets the name and loads the head
 * image from QDUserManager, and bind sets the introduction from the profile JSON. The two can be
 * called in either order because each touches different views. setClickListener gives the same
 * listener to all three views.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONObject;

/**
 * Header of the user's own profile page: head image, name and self introduction. The header
 * click listener goes on all three.
 */
public class UserInfoViewHolder extends BaseViewHolder {
    private ImageView headImage;
    private TextView nameText;
    private TextView introductionText;

    public UserInfoViewHolder(View itemView) {
        super(itemView);
        headImage = (ImageView) itemView.findViewById(R.id.ivHeadImg);
        nameText = (TextView) itemView.findViewById(R.id.tvUserName);
        introductionText = (TextView) itemView.findViewById(R.id.tvDescription);
    }

    /**
     * A listener that needs to know which view was tapped must look at the View it receives, since
     * all three share it.
     */
    public void setClickListener(View.OnClickListener listener) {
        headImage.setOnClickListener(listener);
        nameText.setOnClickListener(listener);
        introductionText.setOnClickListener(listener);
    }

    /**
     * Shows the name with the signed-in user's head image, falling back to the default head.
     */
    public void setRandomHeadUrl(String userName) {
        // A null name is shown as empty text.
        nameText.setText(userName == null ? "" : userName);
        // The userName argument does not choose the image; it is always the signed-in user's head
        // icon.
        GlideLoaderUtil.loadCircle(headImage, QDUserManager.getInstance().getUserHeadIcon(), R.drawable.user_default, R.drawable.user_default);
    }

    /**
     * A null profile leaves the introduction as it is.
     */
    public void bind(JSONObject profileJson) {
        if (profileJson != null) {
            // A missing Introduction key clears the text, because optString then returns an empty
            // string.
            introductionText.setText(profileJson.optString("Introduction"));
        }
    }
}
