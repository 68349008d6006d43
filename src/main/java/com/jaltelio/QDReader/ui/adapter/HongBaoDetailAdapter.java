/*
 * Shows the result of a hongbao: an optional header describing the book it belongs to and how much
 * of it has been claimed, followed by one row per claim with the claimer's avatar, name, time and
 * amount. The header exists only while head data is set, and setHeadData and setItems only store
 * their argument, so the caller refreshes the view afterwards. Avatar and name views carry the
 * user id as a tag and share this adapter as their click listener, and onClick reads that tag
 * back.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.component.entity.HongBaoResultHead;
import com.jaltelio.QDReader.component.entity.HongBaoResultItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.ArrayList;

public class HongBaoDetailAdapter extends BaseRecyclerAdapter implements View.OnClickListener
{
    private HongBaoResultHead headData;
    private ArrayList<HongBaoResultItem> items;

    public HongBaoDetailAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected int getHeaderItemCount()
    {
        // The header count is 0 or 1, so the header row appears only once head data has been set.
        return headData == null ? 0 : 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_hourhongbao_my_sent_detail_header, parent, false);
        return new DetailHeaderHolder(view);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        DetailHeaderHolder detailHeaderHolder = (DetailHeaderHolder) holder;
        if (headData != null)
        {
            String infoBookType;
            // The book type picks the cover kind, the type badge and the reader text: 2 uses the
            // comic cover and badge, 3 the audio cover and badge, and any other value the book
            // cover with the badge hidden.
            if (headData.getBookType() == 2)
            {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, headData.getBookId(),  detailHeaderHolder.cover, R.drawable.defaultcover, R.drawable.defaultcover);
                detailHeaderHolder.typeIcon.setImageResource(R.drawable.v7_ic_manhua_baise);
                detailHeaderHolder.typeIcon.setVisibility(View.VISIBLE);
                infoBookType = context.getString(R.string.ren_kanguo, NumberFormatUtil.formatCount(headData.getReaderCount()));
            } else if (headData.getBookType() == 3) {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, headData.getBookId(), detailHeaderHolder.cover, R.drawable.defaultcover, R.drawable.defaultcover);
                detailHeaderHolder.typeIcon.setImageResource(R.drawable.v7_ic_tingshu_baise);
                detailHeaderHolder.typeIcon.setVisibility(View.VISIBLE);
                // The count and the string resource are joined with no separator between them.
                infoBookType = String.format("%1$s%2$s", NumberFormatUtil.formatCount(headData.getReaderCount()), context.getString(R.string.bofang));
            } else {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, headData.getBookId(), detailHeaderHolder.cover, R.drawable.defaultcover, R.drawable.defaultcover);
                // The badge is also given a transparent image, so a recycled header shows no
                // leftover badge.
                detailHeaderHolder.typeIcon.setImageResource(R.drawable.transparent);
                detailHeaderHolder.typeIcon.setVisibility(View.GONE);
                infoBookType = context.getString(R.string.shuliang_dianji, NumberFormatUtil.formatCount(headData.getReaderCount()));
            }

            // A blank book name falls back to a default name string.
            detailHeaderHolder.bookName.setText(FormatUtils.isBlank(headData.getBookName()) ? context.getString(R.string.zhengdianhongbao_morenshuming) : headData.getBookName());
            // Builds the info line from the author (or a default author string), the category if
            // not blank, and the reader text if the count is positive, with the divider string
            // between the parts present.
            StringBuilder builder = new StringBuilder();

            if (!FormatUtils.isBlank(headData.getAuthorName())) {
                builder.append(headData.getAuthorName());
            } else {
                builder.append(context.getString(R.string.zhengdianhongbao_morenzuozhe));
            }

            if (!FormatUtils.isBlank(headData.getCategoryName()))
            {
                if (builder.length() > 0) {
                    builder.append(context.getString(R.string.divider_dot));
                }
                builder.append(headData.getCategoryName());
            }

            // A zero or negative reader count leaves out the type-specific text built above.
            if (headData.getReaderCount() > 0)
            {
                if (builder.length() > 0) {
                    builder.append(context.getString(R.string.divider_dot));
                }
                builder.append(infoBookType);
            }
            detailHeaderHolder.bookInfo.setText(builder.toString());
            // A blank body hides the text view; otherwise it is filled and shown again, which also
            // matters for recycled headers.
            if (FormatUtils.isBlank(headData.getBody())) {
                detailHeaderHolder.hongBaoInfo.setVisibility(View.GONE);
            } else {
                detailHeaderHolder.hongBaoInfo.setText(headData.getBody());
                detailHeaderHolder.hongBaoInfo.setVisibility(View.VISIBLE);
            }

            // The format string takes four arguments in this order: received count, total count,
            // received amount, total amount.
            detailHeaderHolder.grabInfo.setText(String.format(context.getString(R.string.hongbao_result_info), headData.getAlreadyReceivedCount(), headData.getTotalCount(), headData.getAlreadyReceivedAmount(), headData.getTotalAmount()));
            // The empty view inside the header shows when there are no claim rows; it is only set
            // during bind, so a later setItems needs a refresh before it changes.
            detailHeaderHolder.emptyView.setVisibility((getContentItemCount() > 0) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Holds the header's views; the background is set once here rather than on every bind.
     */
    private class DetailHeaderHolder extends  RecyclerView.ViewHolder {
        ImageView cover;
        ImageView typeIcon;
        TextView bookName;
        TextView bookInfo;
        TextView hongBaoInfo;
        TextView grabInfo;
        View emptyView;

        DetailHeaderHolder(View itemView) {
            super(itemView);
            ImageView ivBackground = (ImageView) itemView.findViewById(R.id.ivBackground);
            // The background is decoded from a drawable through BitmapLoader; if that throws, the
            // exception is logged and a gradient drawable is used, so a failed decode does not
            // stop the holder from being built.
            try {
                Bitmap bitmap = BitmapLoader.decodeResource(context, R.drawable.v7_bg_zhengdianhongbao_header);
                ivBackground.setImageDrawable(new BitmapDrawable(bitmap));
            } catch (Exception ex) {
                Logger.exception(ex);
                ivBackground.setImageResource(R.drawable.gradient_lr_ed424b_ff6857_shape);
            }

            cover = (ImageView) itemView.findViewById(R.id.ivBookCover);
            typeIcon = (ImageView) itemView.findViewById(R.id.ivBookTypeIcon);
            bookName = (TextView) itemView.findViewById(R.id.tvBookName);
            bookInfo = (TextView) itemView.findViewById(R.id.tvBookInfo);
            hongBaoInfo = (TextView) itemView.findViewById(R.id.tvHbInfo);
            grabInfo = (TextView) itemView.findViewById(R.id.tvHbGrabInfo);
            emptyView = itemView.findViewById(R.id.tvEmpty);
        }
    }

    @Override
    protected int getContentItemCount()
    {
        // items stays null until setItems is called, which counts as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_hourhongbao_my_sent_detail_content, parent, false);
        return new DetailItemHolder(view, this);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        HongBaoResultItem item = items.get(position);
        DetailItemHolder detailItemHolder = (DetailItemHolder) holder;
        if (item != null)
        {
            GlideLoaderUtil.loadCircle(detailItemHolder.avatar, item.getUserIcon(), R.drawable.user_default, R.drawable.user_default);
            // A blank user name is shown as an empty string, so a recycled row does not keep the
            // previous name.
            detailItemHolder.userName.setText(FormatUtils.isBlank(item.getUserName()) ? "" : item.getUserName());
            detailItemHolder.time.setText(DateFormatUtil2.formatTime(item.getReceivedTime()));
            // The grabbed amount goes through the shuliang_dian format string.
            detailItemHolder.grabAmount.setText(String.format(context.getString(R.string.shuliang_dian), item.getGrabbedMoney()));

            // The user id is stored under tag_user_id on both views so the shared onClick can tell
            // which user was tapped without creating a listener per row.
            detailItemHolder.avatar.setTag(R.id.tag_user_id, item.getUserId());
            detailItemHolder.userName.setTag(R.id.tag_user_id, item.getUserId());
        }
    }

    private class DetailItemHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView time;
        TextView grabAmount;

        /**
         * All row holders receive the same listener, this adapter, for the avatar and the name.
         */
        DetailItemHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.ivHeadImg);
            userName = (TextView) itemView.findViewById(R.id.tvUserName);
            time = (TextView) itemView.findViewById(R.id.tvTime);
            grabAmount = (TextView) itemView.findViewById(R.id.tvGrabAmount);

            avatar.setOnClickListener(listener);
            userName.setOnClickListener(listener);
        }
    }

    public HongBaoResultItem getContentItem(int pos)
    {
        // A null list gives null; a position past the end throws from ArrayList.get.
        return items == null ? null : items.get(pos);
    }

    public void setHeadData(HongBaoResultHead headData)
    {
        this.headData = headData;
    }

    public void setItems(ArrayList<HongBaoResultItem> items)
    {
        this.items = items;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.ivHeadImg:
            case R.id.tvUserName:
                // Only a Long tag is acted on; instanceof is false for null, so views bound
                // without an id or with another tag type do nothing.
                if (v.getTag(R.id.tag_user_id) != null && v.getTag(R.id.tag_user_id) instanceof Long) {
                    ActivityLauncher.openBookDetail(context, (Long) v.getTag(R.id.tag_user_id));
                }
                break;
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Positions here are content positions, passed straight to getContentItem.
        return getContentItem(position);
    }

}
