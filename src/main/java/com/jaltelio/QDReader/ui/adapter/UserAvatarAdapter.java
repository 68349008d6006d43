/*
 * Shows a list of user avatars, one circular image per UserInfo. Convert views are reused through
 * a holder stored in the view tag. The data list and context come from BaseListAdapter.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jaltelio.QDReader.component.entity.UserInfo;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter2.BaseListAdapter;

import java.util.List;

public class UserAvatarAdapter extends BaseListAdapter<UserInfo> {

    public UserAvatarAdapter(Context context, List<UserInfo> data) {
        super(context, data);
    }

    @Override
    protected View getItemView(View convertView, int position) {
        AvatarViewHolder holder = null;
        if(convertView == null){
            // A new row is inflated only when there is no view to reuse; otherwise the cached
            // holder is taken from the view's tag.
            convertView = View.inflate(context, R.layout.item_role_story_imageview, null);
            holder = new AvatarViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (AvatarViewHolder) convertView.getTag();
        }
        UserInfo info = data.get(position);
        // Loads the user's UserIcon, with user_default given for both drawable arguments.
        GlideLoaderUtil.loadCircle(holder.avatarView, info.UserIcon, R.drawable.user_default, R.drawable.user_default);
        return convertView;
    }


    /**
     * Caches the avatar image view, so reused rows skip findViewById.
     */
    static final class AvatarViewHolder{

        ImageView avatarView;

        public AvatarViewHolder(View convertView) {

            avatarView = (ImageView) convertView.findViewById(R.id.imageView);

        }
    }


}
