/*
 * Shows a user profile header as a RecyclerView with one row. Each bind gives UserInfoViewHolder
 * the click listener, the user name and the profile JSON. Before binding, a missing or empty
 * introduction is replaced with a default string.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.UserInfoViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFileHeaderAdapter extends BaseRecyclerAdapter {
    /**
     * May stay null; the bind then still passes null to the holder, and a non-null object is
     * changed in place.
     */
    private JSONObject profileJson;
    private View.OnClickListener headerClickListener;
    private String userName;

    public UserFileHeaderAdapter(Context context) {
        super(context);
    }

    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public void setProfileJson(JSONObject profileJson) {
        this.profileJson = profileJson;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    protected int getContentItemCount() {
        // Always exactly one row, even before any profile is set.
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View userFileHeaderView = inflater.inflate(R.layout.qd_user_file_header, parent, false);

        return new UserInfoViewHolder(userFileHeaderView);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        UserInfoViewHolder userInfoViewHolder = (UserInfoViewHolder) viewHolder;
        userInfoViewHolder.setClickListener(headerClickListener);
        userInfoViewHolder.setRandomHeadUrl(userName);

        if (profileJson != null) {
            // 设置默认个人介绍
            String introduction = profileJson.optString("Introduction");
            // An absent key (optString gives an empty string), whitespace-only text and the
            // literal text "null" all count as no introduction.
            if (introduction == null || introduction.trim().length() <= 0 || "null".equals(introduction)) {
                try {
                    // putOpt writes into the caller's JSONObject, so the default stays there for
                    // later binds and for other code holding the same object.
                    profileJson.putOpt("Introduction", context.getString(R.string.tianjiagerenjianjie));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Called even when profileJson is null, so the holder must handle a null profile.
        userInfoViewHolder.bind(profileJson);
    }

    @Override
    public Object getItem(int i) {
        // Returns null for the single row.
        return null;
    }
}
