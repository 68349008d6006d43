/*
 * Binds one upcoming-book notice: a bold book name, the author avatar, an author line styled in
 * two colors, the author and recommendation words, and a remind button that follows isReminded.
 * Callers set the item and position with setNoticeItem and setPosition, then call bindData. Both
 * click listeners read their data from view tags set in bindData. Tapping remind shows the host's
 * reward dialog or calls the notice API. On success it tells RemindCallback and either shows a
 * one-time explanation dialog, tracked by the SettingGodNoticeDialog setting, or a toast.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.NoticeApi;
import com.jaltelio.QDReader.component.entity.GodNoticeItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.dialog.NewBookZoneMindDialog;
import com.jaltelio.QDReader.util.ActivityLauncher;

public class GodNoticeViewHolder extends BaseViewHolder
{
    private RemindCallback listener;
    private TextView bookNameView;
    private ImageView godCoverView;
    private TextView authorNameView;
    private TextView authorWordsView;
    private TextView recommendView;
    private ImageView remindImage;
    private TextView remindView;
    private LinearLayout remindLayout;
    private RelativeLayout authorLayout;
    private View gapView;

    /**
     * Row index that is passed back to RemindCallback. It is stored on the remind view as a tag,
     * so a click uses the value from the most recent bind.
     */
    private int position;

    protected GodNoticeItem noticeItem;

    public GodNoticeViewHolder(View itemView)
    {
        super(itemView);

        bookNameView = (TextView) itemView.findViewById(R.id.book_name);
        godCoverView = (ImageView) itemView.findViewById(R.id.god_cover);
        authorNameView = (TextView) itemView.findViewById(R.id.author_name);
        authorWordsView = (TextView) itemView.findViewById(R.id.author_words);
        recommendView = (TextView) itemView.findViewById(R.id.recommend_text);
        remindImage = (ImageView) itemView.findViewById(R.id.remind_img);
        remindView = (TextView) itemView.findViewById(R.id.remind);
        remindLayout = (LinearLayout) itemView.findViewById(R.id.remind_layout);
        authorLayout = (RelativeLayout) itemView.findViewById(R.id.author_layout);
        gapView = itemView.findViewById(R.id.gap);
    }

    /**
     * Does nothing when no item was set. BookName and AuthorName must be non-null, because their
     * lengths are taken for the spans.
     */
    public void bindData(){
        if(noticeItem != null) {

            SpannableString spannableString = new SpannableString(noticeItem.BookName);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0 , noticeItem.BookName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            bookNameView.setText(spannableString);

            if (!TextUtils.isEmpty(noticeItem.AuthorImgUrl)) {
                GlideLoaderUtil.loadDefault(godCoverView, noticeItem.AuthorImgUrl);
            }

            String text = String.format(rootView.getContext().getString(R.string.new_book_zone_author_name_format), noticeItem.AuthorName);
            SpannableString spannableText = new SpannableString(text);

            // The spans assume the author name sits at the start of the formatted text: characters
            // 0 up to the name's length get red and bold, the rest gray. For a 4-character name in
            // a 10-character text, characters 0–3 are red and bold and 4–9 are gray.
            spannableText.setSpan(new TextAppearanceSpan(rootView.getContext(), R.style.style_text_color_d23e3b), 0, noticeItem.AuthorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new TextAppearanceSpan(rootView.getContext(), R.style.style_text_color_9b9b9b), noticeItem.AuthorName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0 , noticeItem.AuthorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            authorNameView.setText(spannableText);
            authorWordsView.setText(noticeItem.AuthorWords);
            recommendView.setText(noticeItem.RecommendWords);

            // 0 means not yet reminded: no check icon, and the set text in red. Any other value
            // shows the check icon and the already-set text in gray.
            if (noticeItem.isReminded == 0) {
                remindImage.setVisibility(View.GONE);
                remindView.setText(rootView.getContext().getString(R.string.new_book_zone_setting_set));
                remindView.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.color_d23e3b));

            } else {
                remindImage.setVisibility(View.VISIBLE);
                remindView.setText(rootView.getContext().getString(R.string.new_book_zone_setting_has_seted));
                remindView.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.color_a3a3a3));
            }

            remindImage.setImageResource(R.drawable.charge_way_last_select);

            // The tags carry the entity and position into the shared listener objects, which stay
            // the same across binds.
            remindLayout.setTag(R.id.tag_entity, noticeItem);
            remindLayout.setTag(R.id.tag_position, position);
            Logger.d("新书预告holder："+noticeItem.NoticeId+"---"+position);
            remindLayout.setOnClickListener(remindClickListener);
            authorLayout.setTag(noticeItem);
            authorLayout.setOnClickListener(authorClickListener);
            gapView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(RemindCallback listener)
    {
        this.listener = listener;
    }

    /**
     * The host context is cast to BaseActivity. Any exception, including a failed cast or a
     * missing tag, is caught and only its stack trace printed. When isRefreshing() is false, the
     * reward dialog is shown and no request is made.
     */
    View.OnClickListener remindClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            try {
                if (!((BaseActivity) rootView.getContext()).isRefreshing()) {
                    ((BaseActivity)rootView.getContext()).showRewardDialog();
                } else {
                    GodNoticeItem item = (GodNoticeItem) v.getTag(R.id.tag_entity);
                    // Unboxes the Integer that bindData stored; a missing tag throws here and is
                    // caught below.
                    int pos = (int) v.getTag(R.id.tag_position);
                    Logger.d("新书预告OnClick："+item.NoticeId+"---"+pos);
                    UedasUidLoader.track("qd_C175",false, new IdNamePair(20162017,String.valueOf(item.AuthorId)),new IdNamePair(20161017,String.valueOf(item.BookId)));
                    remind(item, pos);

                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Opens the reader with the author id taken from the entity tag set in bindData.
     */
    View.OnClickListener authorClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
                GodNoticeItem item = (GodNoticeItem) v.getTag();
                ActivityLauncher.openBookReader(getHolderView().getContext(), item.AuthorId);
        }
    };

    public void setNoticeItem(GodNoticeItem noticeItem) {
        this.noticeItem = noticeItem;
    }

    /**
     * Tells the list which notice, at which row, was reminded. This holder does not change
     * isReminded itself.
     */
    public interface RemindCallback{
        void onRemindSuccess(long noticeId, int position);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * An item that is already reminded only gets a toast. Otherwise the notice API is called with
     * the notice id captured up front for the callback.
     */
    private void remind(final GodNoticeItem item, final int position) {
        final long noticeId = item.NoticeId;
        if (item.isReminded == 0) {

            NoticeApi.markNoticeRead(rootView.getContext(), noticeId, new ResponseListener() {
                @Override
                public void onFailure(QDHttpResp errorResp) {
                    QDToast.show(rootView.getContext(), errorResp.getErrorMessage(), 1);
                }

                @Override
                public void onSuccess(QDHttpResp response) {
                    if (response.toJson() != null) {
                        // optInt returns 0 when Result is absent, so a body without Result counts
                        // as success.
                        if (response.toJson().optInt("Result") == 0) {
                            if (listener != null) {
                                listener.onRemindSuccess(noticeId, position);
                            }

                            // The explanation dialog appears only once, because the flag is
                            // written as "1" just before showing it. Later successes show a toast
                            // instead.
                            if(isGodNoticeDialogShown()) {
                                QDToast.show(rootView.getContext(), rootView.getContext().getString(R.string.new_book_zone_setting_has_seted), 1);

                            }else {
                                QDConfig.getInstance().SetSetting("SettingGodNoticeDialog", "1");
                                NewBookZoneMindDialog newBookZoneMindDialog =  new NewBookZoneMindDialog(rootView.getContext());
                                newBookZoneMindDialog.showFullWidth();
                            }
                        } else {
                            String msg = response.toJson().optString("Message");
                            // Falls back to a local failure string when the server sends no
                            // message.
                            msg = TextUtils.isEmpty(msg) ? rootView.getContext().getString(R.string.she_zhi_shi_bai) : msg;
                            QDToast.show(rootView.getContext(), msg, 1);
                        }
                    } else {
                        // A body that does not parse as JSON goes through the failure path, so the
                        // user sees the response's error message.
                        onFailure(response);
                    }
                }
            });
        } else {
            QDToast.show(rootView.getContext(), rootView.getContext().getString(R.string.new_book_zone_setting_has_seted), 1);
        }

    }

    /**
     * "0" is the default when the setting is unset. A non-numeric stored value would make parseInt
     * throw.
     */
    private boolean isGodNoticeDialogShown() {
        int isShow = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingGodNoticeDialog","0"));
        return isShow == 1;
    }

}
