/*
 * Shows one message row: a one-line title, optional quoted reference text with a quote icon in
 * front, a relative time, a body of up to five lines, and a sender line that joins a name with a
 * label for the message type. Both bind methods read the message set through setMessage.
 * bindContent returns on a null message, but bindSenderInfo reads it without a check, so the
 * message must be set first. Each click target carries its link, an area position (0 for the whole
 * row, 1 for the gray reference block) and the message type as view tags. The shared clickListener
 * reads these to update deep-link routing and report which area was tapped.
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
import android.widget.LinearLayout;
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

public class CommonMessageViewHolder extends MessageViewHolder {
    private TextView timeText;
    private MessageTextView targetNameText;
    private MessageTextView targetSubNameText;
    private View subDividerLine;
    private ImageView userIcon;
    private TextView userNameText;
    private MessageTextView contentText;
    private LinearLayout bookListContainer;
    private View grayLayout;

    /**
     * Views are looked up once here; the context and colors come from the base constructor.
     */
    public CommonMessageViewHolder(View itemView, UiHandler uiHandler) {
        super(itemView);
        timeText = (TextView) itemView.findViewById(R.id.time);
        targetNameText = (MessageTextView) itemView.findViewById(R.id.target_name);
        targetSubNameText = (MessageTextView) itemView.findViewById(R.id.target_sub_name);
        subDividerLine = itemView.findViewById(R.id.sub_divider_line);
        userIcon = (ImageView) itemView.findViewById(R.id.user_icon);
        userNameText = (TextView) itemView.findViewById(R.id.user_name);
        contentText = (MessageTextView) itemView.findViewById(R.id.content);
        bookListContainer = (LinearLayout) itemView.findViewById(R.id.booklist_dis);
        grayLayout = itemView.findViewById(R.id.layoutGray);
    }

    @Override
    public void bindContent() {
        if (message == null) return;
        // The title is held to one line and ellipsized at its end.
        targetNameText.setMaxLines(1);
        targetNameText.setText(ChineseConverter.getInstance().convert(message.MessageTitle));
        targetNameText.ellipsizeAtLine(1);
        // The reference block and its divider appear only when RefText has text.
        if (message.RefText != null && !TextUtils.isEmpty(message.RefText)) {
            targetSubNameText.setMaxLines(2);
            StringBuilder sb = new StringBuilder();
            // The leading space is a placeholder: the span over index 0 to 1 draws the quote icon
            // in its place, so "abc" becomes " abc" with the icon covering index 0.
            sb.append(" ").append(message.RefText);
            SpannableString spannableString = new SpannableString(ChineseConverter.getInstance().convert(sb.toString()));
            // The bitmap is decoded from resources again on every bind.
            Bitmap imgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.v7_ic_xiayinhao_huise);
            spannableString.setSpan(new BitmapSpan(context, imgBitmap), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetSubNameText.setText(spannableString);
            targetSubNameText.ellipsizeAtLine(2);
            targetSubNameText.setVisibility(View.VISIBLE);
            subDividerLine.setVisibility(View.VISIBLE);
        } else {
            // Text is cleared as well as hidden, so a recycled row can't show an older reference.
            targetSubNameText.setText("");
            subDividerLine.setVisibility(View.GONE);
            targetSubNameText.setVisibility(View.GONE);
        }
        // The reference URL is preferred and ActionUrl is the fallback when it is blank; the tag
        // is set even when the block is hidden.
        targetSubNameText.setTag(R.id.tag_entity, FormatUtils.isBlank(message.RefUrl) ? message.ActionUrl : message.RefUrl);
        targetSubNameText.setOnClickListener(clickListener);
        timeText.setText(FormatUtils.formatRelativeDate(message.Time));
        // A blank body hides the content view; otherwise it shows up to 5 lines, ellipsized.
        if (FormatUtils.isBlank(message.MessageBody)) {
            contentText.setText("");
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setMaxLines(5);
            contentText.setText(ChineseConverter.getInstance().convert(message.MessageBody));
            contentText.ellipsizeAtLine(5);
            contentText.setVisibility(View.VISIBLE);
        }
        // The gray block uses the same URL choice as the reference text, position 1, and the
        // message type stored under the bg_color tag key.
        grayLayout.setTag(R.id.tag_entity, FormatUtils.isBlank(message.RefUrl) ? message.ActionUrl : message.RefUrl);
        grayLayout.setTag(R.id.tag_position, 1);
        grayLayout.setTag(R.id.tag_bg_color, message.MessageType);
        grayLayout.setOnClickListener(clickListener);
        // The whole row always links to ActionUrl and reports position 0.
        rootView.setTag(R.id.tag_entity, message.ActionUrl);
        rootView.setTag(R.id.tag_position, 0);
        rootView.setTag(R.id.tag_bg_color, message.MessageType);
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
        // The sender is looked up in ReferSenders using the message's own MessageId as the key.
        MsgSender sender = null;
        LongSparseArray<MsgSender> msgSenderF = message.ReferSenders;
        if (msgSenderF != null) {
            sender = message.ReferSenders.get(message.MessageId);
        }
        String userName;
        if (sender != null) {
            GlideLoaderUtil.loadCircle(userIcon, sender.ImageUrl, R.drawable.user_default, R.drawable.user_default);
            userName = sender.Name;
        } else {
            // With no matching sender, the row shows the default icon and the localized default
            // nickname.
            userIcon.setImageResource(R.drawable.user_default);
            userName = context.getString(R.string.message_center_default_message_nickname);
        }

        // Name and type label are joined by one space, which is why the subtitle color starts at
        // userName.length() + 1.
        String senderContent = String.format("%1$s %2$s", userName,
                MessageTypeManager.getInstance().getAggregateText(message.MessageType));
        SpannableString spannableString = new SpannableString(senderContent);

        // The name is bold, the whole string gets the title color, then the part after the space
        // is recolored. For "Ann liked", bold covers 0 to 3 and the subtitle color covers 4 to 9.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(titleColor), 0, senderContent.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(subtitleColor), userName.length() + 1,
                senderContent.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        userNameText.setText(spannableString);
        // The line is visible whenever the ReferSenders map exists, even if no sender matched;
        // INVISIBLE keeps its space in the layout.
        if (msgSenderF != null) {
            userNameText.setVisibility(View.VISIBLE);
        } else {
            userNameText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One listener serves both the row and the gray block; the tags on the tapped view tell them
     * apart.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String target = (String)v.getTag(R.id.tag_entity);
                // Without a target, routing is skipped but the tap is still reported.
                if (target != null) {
                    DeepLinkRouter.updateConfig(context, Uri.parse(target));
                }
                Object positionObj = v.getTag(R.id.tag_position);
                int position = -1;
                // A missing tag or one that isn't an Integer leaves -1 for position and for the
                // type value.
                if (positionObj != null && positionObj instanceof Integer) {
                    position = (int)positionObj;
                }

                Object bgColorObject = v.getTag(R.id.tag_bg_color);
                int bgColor = -1;
                if (bgColorObject != null && bgColorObject instanceof Integer) {
                    bgColor = (int)bgColorObject;
                }

                IdNamePair paire = new IdNamePair(20161022, target);
                IdNamePair bdPair = new IdNamePair(20162018, String.valueOf(bgColor));

                // Position 0 reports one event and 1 another; any other position, including -1,
                // reports nothing.
                switch (position) {
                    case 0:
                        UedasUidLoader.track("qd_D73", false, paire, bdPair);
                        break;
                    case 1:
                        UedasUidLoader.track("qd_D74", false, paire, bdPair);
                        break;
                }
            } catch (Exception e) {
                // Any failure here, such as a tag that isn't a String, is logged so that a tap
                // never throws.
                Logger.exception(e);
            }
        }
    };

}
