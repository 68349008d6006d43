/*
 * Shows an aggregated message row: a title, a relative time, optional quoted reference text, the
 * avatar of one referenced sender, and a summary line with that sender's name and, when there are
 * two or more senders, their count. bindContent and bindSenderInfo read the message set through
 * setMessage, and only bindContent checks it for null. Both click targets carry ActionUrl and
 * store the message type under the position tag. Every tap updates deep-link routing and reports
 * the same event with that type when it is 0 or more.
 */
package com.jaltelio.QDReader.ui.viewholder.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.component.msg.MessageTypeManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.BitmapSpan;
import com.jaltelio.QDReader.util.ChineseConverter;

public class PolymericMessageViewHolder extends MessageViewHolder {
    private TextView timeText;
    private MessageTextView targetNameText;
    private MessageTextView targetSubNameText;
    private TextView concernText;
    private ImageView avatarImage;
    private View grayLayout;

    public PolymericMessageViewHolder(View itemView, UiHandler uiHandler) {
        super(itemView);
        timeText = (TextView) itemView.findViewById(R.id.time);
        targetNameText = (MessageTextView) itemView.findViewById(R.id.target_name);
        targetSubNameText = (MessageTextView) itemView.findViewById(R.id.target_sub_name);
        concernText = (TextView) itemView.findViewById(R.id.concern_msg);
        avatarImage = (ImageView) itemView.findViewById(R.id.avatars);
        grayLayout = itemView.findViewById(R.id.layoutGray);
    }

    @Override
    public void bindContent() {
        // A null message leaves the row as it was.
        if (message == null) return;
        targetNameText.setMaxLines(1);
        targetNameText.setText(ChineseConverter.getInstance().convert(message.MessageTitle));
        targetNameText.ellipsizeAtLine(1);
        timeText.setText(FormatUtils.formatRelativeDate(message.Time));

        if (message.RefText != null && !TextUtils.isEmpty(message.RefText)) {
            targetSubNameText.setMaxLines(2);
            StringBuilder sb = new StringBuilder();
            // The leading space is replaced on screen by the quote icon through the span over
            // index 0 to 1.
            sb.append(" ").append(message.RefText);
            SpannableString spannableString = new SpannableString(ChineseConverter.getInstance().convert(sb.toString()));
            Bitmap imgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.v7_ic_xiayinhao_huise);
            spannableString.setSpan(new BitmapSpan(context, imgBitmap), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetSubNameText.setText(spannableString);
            targetSubNameText.ellipsizeAtLine(2);
            targetSubNameText.setVisibility(View.VISIBLE);
        } else {
            // Text is cleared as well as hidden, so a recycled row keeps no earlier reference.
            targetSubNameText.setText("");
            targetSubNameText.setVisibility(View.GONE);
        }

        // Unlike the common row, both targets link to ActionUrl, and the position tag holds the
        // message type for the listener to report.
        grayLayout.setTag(R.id.tag_entity, message.ActionUrl);
        grayLayout.setTag(R.id.tag_position, message.MessageType);
        grayLayout.setOnClickListener(clickListener);
        rootView.setTag(R.id.tag_entity, message.ActionUrl);
        rootView.setTag(R.id.tag_position, message.MessageType);
        rootView.setOnClickListener(clickListener);
        // State 2 gets the read background; any other state gets the unread one.
        if (message.State == 2) {
            rootView.setBackgroundColor(readBackgroundColor);
        } else {
            rootView.setBackgroundColor(unreadBackgroundColor);
        }
    }

    @Override
    public void bindSenderInfo() {
        LongSparseArray<MsgSender> msgSenderF = message.ReferSenders;
        MsgSender sender = null;
        String userName = "";
        // Counts every referenced sender, and is 0 when the map is absent.
        int size = msgSenderF != null ? msgSenderF.size() : 0;
        if (msgSenderF != null && msgSenderF.size() > 0) {
            // Only the entry at index 0 supplies the avatar and name; LongSparseArray keeps keys
            // in ascending order, so this is the sender with the smallest key.
            sender = msgSenderF.valueAt(0);
            if (sender != null) {
                // The default is set before loading, so a recycled row doesn't show the previous
                // avatar while the new one loads.
                avatarImage.setImageResource(R.drawable.user_default);
                GlideLoaderUtil.loadCircle(avatarImage, sender.ImageUrl, R.drawable.user_default, R.drawable.user_default);
                userName = sender.Name;
            }
        }
        String typeNameStr = MessageTypeManager.getInstance().getAggregateText(message.MessageType);
        String senderContent;
        // Zero and one sender both use the single format with (name, type); two or more use the
        // plural format. With 3 senders the arguments are (name, "3", type).
        if (size == 0) {
            senderContent = String.format(context.getString(R.string.message_center_polymeric_messagebody_single), userName, typeNameStr);
        } else if (size == 1) {
            senderContent = String.format(context.getString(R.string.message_center_polymeric_messagebody_single), userName, typeNameStr);
        } else {
            senderContent = String.format(context.getString(R.string.message_center_polymeric_messagebody), userName, String.valueOf(size), typeNameStr);
        }
        SpannableString spannableString = new SpannableString(senderContent);
        // Spans are placed by the name's length, so they line up only when the format begins with
        // the name and one separator. With no sender the name is "", the bold span is empty and
        // the subtitle color starts at 1.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(titleColor), 0, senderContent.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(subtitleColor), userName.length() + 1,
                senderContent.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        concernText.setText(spannableString);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String target = (String)v.getTag(R.id.tag_entity);
                // A tag that isn't a String, or any failure in parsing or routing, goes to the
                // catch below, and the tap is not reported.
                DeepLinkRouter.updateConfig(context, Uri.parse(target));
                Object positionObj = v.getTag(R.id.tag_position);
                int position = -1;
                if (positionObj != null && positionObj instanceof Integer) {
                    position = (int)positionObj;
                }
                IdNamePair pair = new IdNamePair(20161022, target);
                IdNamePair bgColorPair = null;
                // The type pair is added only for a value of 0 or more; -1 from a missing tag
                // reports the URL pair alone.
                if (position >= 0) {
                    bgColorPair = new IdNamePair(20162018, String.valueOf(position));
                }
                if (bgColorPair != null) {
                    UedasUidLoader.track("qd_D74", false, pair, bgColorPair);
                } else {
                    UedasUidLoader.track("qd_D74", false, pair);
                }
            } catch (Exception e) {
                // Failures are logged so that a tap never throws.
                Logger.exception(e);
            }
        }
    };

}
