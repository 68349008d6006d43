/*
 * Lists an author's upcoming-book notices and lets a logged-in reader subscribe to each one. bind
 * inflates one row per non-null bean and stores the notice id as the button's tag. A tap on a
 * pending button sends the request through requestNotice, and its success handler finds that same
 * button again by the tag to mark it done. The first success also shows a one-time dialog,
 * remembered in QDConfig under SettingGodNoticeDialog, and posts an ItemHolder event on the
 * EventBus; later successes show a toast instead.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.NoticeApi;
import com.jaltelio.QDReader.component.entity.homepage.AuhtorNewBookNoticeBean;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.event.ItemHolder;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDLoginActivity;
import com.jaltelio.QDReader.ui.widget.TipDialog;

import java.util.List;

public class NewBookNoticeViewHolder extends BaseHomePageViewHolder<List<AuhtorNewBookNoticeBean>> {
    private TextView titleText;
    private LinearLayout itemLayout;
    private Context context;
    private TextView bookNameText;
    private TextView noticeButton;
    private TextView authorWordsText;
    private ImageView coverImage;

    /**
     * Colors for the subscribed and not-yet-subscribed button states, read once in the
     * constructor.
     */
    private int doneTextColor;
    private int pendingTextColor;

    private LayoutInflater inflater;

    public NewBookNoticeViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        inflater = LayoutInflater.from(context);
        titleText = view.findViewById(R.id.tvTitle);
        itemLayout = view.findViewById(R.id.itemLayout);
        view.findViewById(R.id.divide).setVisibility(View.GONE);
        doneTextColor = ContextCompat.getColor(context, R.color.white);
        pendingTextColor = ContextCompat.getColor(context, R.color.white);
        itemView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_f2f5f8));
    }

    public void bind() {
        // Null or empty data leaves the holder untouched, still showing whatever rows it had
        // before.
        if (data == null || data.isEmpty()) return;

        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f5f8));

        titleText.setVisibility(View.VISIBLE);
        titleText.setText(context.getResources().getString(R.string.new_book_zone_notice));

        // Rows from an earlier bind are removed before rebuilding.
        itemLayout.removeAllViews();

        for (final AuhtorNewBookNoticeBean bean : data) {
            // Null entries are skipped, so the row count can be smaller than the list size.
            if (bean == null) continue;

            View view = inflater.inflate(R.layout.v7_homepage_author_newbook_notice_item, null);
            // These fields are reassigned for every row and end up pointing at the last row's
            // views, so requestNotice finds the right button by its tag, not through noticeButton.
            bookNameText = view.findViewById(R.id.book_name);
            noticeButton = view.findViewById(R.id.set_notice);
            // The tag is the notice id boxed as an object. findViewWithTag in requestNotice
            // matches it with equals, so both sides must box to the same type.
            noticeButton.setTag(bean.getNoticeId());
            authorWordsText = view.findViewById(R.id.author_words);
            coverImage = view.findViewById(R.id.bookCover);

            bookNameText.setText(bean.getBookName());
            authorWordsText.setText(bean.getAuthorWords());
            // A hasReminded value of 0 means the reader has not subscribed yet; any other value
            // shows the subscribed text.
            if (bean.getHasReminded() == 0) {
                noticeButton.setTextColor(pendingTextColor);
                noticeButton.setText(context.getString(R.string.new_book_zone_setting_set));
            } else {
                noticeButton.setTextColor(doneTextColor);
                noticeButton.setText(context.getString(R.string.new_book_zone_setting_has_seted));
            }

            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.BOOK, bean.getNoticeId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover, 2);

            noticeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the notice is pending and the reader is logged in, this logs the tracking
                    // event with the author id and sends the request. If the reader is logged out,
                    // it opens the login screen with request code 100; the context must be a
                    // BaseActivity, or the cast throws. An already-subscribed notice only shows a
                    // toast.
                    if (bean.getHasReminded() == 0) {
                        if (QDUserManager.getInstance().isLogin()) {
                            UedasUidLoader.track("qd_E71", false, new IdNamePair(20162017, String.valueOf(bean.getAuthorId())));
                            requestNotice(bean.getNoticeId());
                        } else {
                            Intent intent = new Intent(context, QDLoginActivity.class);
                            ((BaseActivity) context).startActivityForResult(intent, 100);
                        }
                    } else {
                        QDToast.show(noticeButton.getContext(), context.getString(R.string.new_book_zone_setting_has_seted), Toast.LENGTH_SHORT);
                    }
                }
            });

            itemLayout.addView(view);
        }
    }

    /**
     * Sends the subscribe request for one notice id and updates the UI from the reply. A reply
     * without JSON goes to onFailure, which shows its error message as a toast. A JSON Result of 0
     * counts as success; any other value shows the server's Message, or the she_zhi_shi_bai string
     * when that message is empty.
     */
    private void requestNotice(final long bookid) {
        NoticeApi.markNoticeRead(rootView.getContext(), bookid, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp error) {
                QDToast.show(rootView.getContext(), error.getErrorMessage(), Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(QDHttpResp result) {
                if (result.toJson() != null) {
                    if ((result.toJson().optInt("Result") == 0)) {
                        // The flag is written before the dialog is shown, so even if building the
                        // dialog throws, later successes will not try the dialog again.
                        if (!isGodNoticeShown()) {
                            QDConfig.getInstance().SetSetting("SettingGodNoticeDialog", "1");
                            try {
                                new TipDialog.TipDialogBuilder(rootView.getContext())
                                        .setButtonMode(0)
                                        .setTitle((CharSequence) rootView.getContext().getResources().getString(R.string.new_book_zone_dialog_title))
                                        .setSubTitle(rootView.getContext().getResources().getString(R.string.new_book_zone_dialog_content))
                                        .setOkText(rootView.getContext().getResources().getString(R.string.new_book_zone_dialog_button))
                                        .setOkListener(new TipDialog.TipOkClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A fast repeated click is ignored and leaves the
                                                // dialog open.
                                                if (!ClickUtil.isFastClick()) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        })
                                        .setWidth(DensityUtil.dpToPx(290))
                                        .build()
                                        .show();
                                // The event is posted only after show returns; an exception from
                                // the dialog skips the event and is only logged.
                                ItemHolder c = new ItemHolder(501);
                                EventBus.getInstance().post(c);
                            } catch (Exception ex) {
                                Logger.exception(ex);
                            }
                        } else {
                            QDToast.show(rootView.getContext(), rootView.getContext().getString(R.string.new_book_zone_setting_has_seted), Toast.LENGTH_LONG);
                        }
                        // The button tagged with this notice id is the one updated.
                        View doneView = itemLayout.findViewWithTag(bookid);
                        // If no view carries the tag, findViewWithTag returns null, and this check
                        // skips the update.
                        if (doneView instanceof TextView) {
                            ((TextView) doneView).setText(context.getString(R.string.new_book_zone_setting_has_seted));
                            ((TextView) doneView).setTextColor(doneTextColor);
                        }
                    } else {
                        String des = result.toJson().optString("Message");
                        QDToast.show(context, !TextUtils.isEmpty(des) ? des : context.getString(R.string.she_zhi_shi_bai), Toast.LENGTH_LONG);
                    }
                } else {
                    onFailure(result);
                }
            }
        });
    }

    private boolean isGodNoticeShown() {
        // Reads the stored flag with "0" as the default, so the dialog counts as shown only when
        // the setting parses to exactly 1.
        return Integer.parseInt(QDConfig.getInstance().GetSetting("SettingGodNoticeDialog", "0")) == 1;
    }
}
