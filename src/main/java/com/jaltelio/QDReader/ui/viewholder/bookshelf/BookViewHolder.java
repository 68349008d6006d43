/*
 * Renders one online book on the bookshelf grid: name, cover, gift badge, new-chapter notice, read
 * progress, activity label, media-type icon, download overlay, edit checkbox and corner badge.
 * bindItem builds all of it from the BookShelfItem and the fields set through the base class, and
 * it skips everything when the item has no BookItem. It reads the current download state from
 * QDBookDownloadManager and passes it to updateDownloadStatus. Callers can also invoke
 * updateDownloadStatus on its own to refresh only the mask and progress ring. Every clickable view
 * is tagged with the position, so a single shared click listener can tell which cell and which
 * part was tapped.
 */
package com.jaltelio.QDReader.ui.viewholder.bookshelf;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.framework.widget.progressbar.QDCircleProgressBar;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.GetHourHongBaoResultActivity;
import com.jaltelio.QDReader.util.BookShelfUtil;

public class BookViewHolder extends BaseBookShelfViewHolder {
    public ImageView bookCover;
    public TextView nameText;
    public TextView progressText;
    public QDListViewCheckBox checkBox;
    public View maskView;
    public ImageView topIcon;
    private ImageView previewTopIcon;
    public TextView giftIconText;
    private ImageView audioIcon;
    private TextView playingText;
    public QDCircleProgressBar progressBar;
    private View noticeView;
    private ImageView moreImage;
    private TextView activityText;
    private View coverLayout;

    public BookViewHolder(View itemView) {
        super(itemView);

        bookCover = (ImageView) itemView.findViewById(R.id.bookImg);
        nameText = (TextView) itemView.findViewById(R.id.bookNameTxt);
        progressText = (TextView) itemView.findViewById(R.id.readProgressTxt);
        checkBox = (QDListViewCheckBox) itemView.findViewById(R.id.checkBox);
        maskView = itemView.findViewById(R.id.thumb_editmask);
        topIcon = (ImageView) itemView.findViewById(R.id.topIconImg);
        giftIconText = (TextView) itemView.findViewById(R.id.libaoIconText);
        progressBar = (QDCircleProgressBar) itemView.findViewById(R.id.mRoundProgressBar);
        previewTopIcon = (ImageView) itemView.findViewById(R.id.preview_book_top_icon);
        audioIcon = (ImageView) itemView.findViewById(R.id.iv_audio_book);
        playingText = (TextView) itemView.findViewById(R.id.tv_playing);
        noticeView = itemView.findViewById(R.id.viewNotice);

        // The ring starts hidden; updateDownloadStatus shows it only for waiting or downloading
        // books.
        progressBar.setVisibility(View.GONE);
        moreImage = (ImageView) itemView.findViewById(R.id.moreImg);
        activityText = (TextView) itemView.findViewById(R.id.tv_activity);
        coverLayout = itemView.findViewById(R.id.coveLayout);
    }

    @Override
    public void bindItem() {
        // bookShelfItem must be set before binding, because it is dereferenced without a null
        // check.
        BookItem bookItem = bookShelfItem.getBookItem();
        if (bookItem != null) {
            String bookId = String.valueOf(bookItem.QDBookId);
            nameText.setText(mapText(bookItem.BookName));
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookItem.QDBookId, bookCover, R.drawable.defaultcover, R.drawable.defaultcover);
            // When tags are visible, bookFlags must be non-null. The badge shows only when this
            // book's flag is "1" and CloudConfig reports disabled; every other case hides it.
            if (!tagVisible) {
                giftIconText.setVisibility(View.GONE);
            } else {
                if (bookFlags.get(bookId) != null && bookFlags.get(bookId).equals("1")) {
                    if (CloudConfig.getInstance().isDisabled()) {
                        giftIconText.setVisibility(View.VISIBLE);
                    } else {
                        giftIconText.setVisibility(View.GONE);
                    }
                } else {
                    giftIconText.setVisibility(View.GONE);
                }
            }

            // The notice appears when the last chapter time is later than the last read time and
            // the chapter time string is not blank. Edit mode hides it again further down, so that
            // later step wins.
            if (bookItem.LastReadTime < bookItem.LastChapterTime && !FormatUtils.isBlank(bookItem.LastChapterTimeStr)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noticeView.getLayoutParams();
                if (layoutParams != null) {
                    // Place the notice near the right edge of the centred cover
                    layoutParams.leftMargin = (columnWidth - DensityUtil.dp2px(93f)) / 2 + DensityUtil.dp2px(93f) - DensityUtil.dp2px(6f);
                }
                noticeView.setVisibility(View.VISIBLE);
            } else {
                noticeView.setVisibility(View.INVISIBLE);
            }

            if (bookItem.isJingPai()) {
                // A ReadPercent of 1 or more shows the R.string.yiduwan text; below that, the
                // item's own PercentString is used as given.
                progressText.setText(bookItem.ReadPercent >= 1 ? context.getResources().getString(R.string.yiduwan) : bookItem.PercentString);
            } else {
                progressText.setText(mapText(BookShelfUtil.getReadProgressText(context, bookItem)));
            }

            if (!editMode) {
                // Tags carry the adapter position so the shared clickListener can map a tap back
                // to its item.
                moreImage.setTag(position);
                activityText.setTag(position);
                moreImage.setOnClickListener(clickListener);
                activityText.setOnClickListener(clickListener);

                moreImage.setVisibility(View.VISIBLE);


                // The label follows this priority: first a non-blank activity title, then the
                // R.string.hongbao text when this book id matches the id stored by
                // GetHourHongBaoResultActivity, and otherwise it is hidden.
                if (bookShelfItem.getActivityItem() != null && !FormatUtils.isBlank(bookShelfItem.getActivityItem().getTitle())) {
                    activityText.setVisibility(View.VISIBLE);
                    activityText.setText(bookShelfItem.getActivityItem().getTitle());
                } else if (bookShelfItem.getBookItem().QDBookId == GetHourHongBaoResultActivity.getHongBaoBookId()) {
                    activityText.setVisibility(View.VISIBLE);
                    activityText.setText(context.getString(R.string.hongbao));
                } else {
                    activityText.setVisibility(View.GONE);
                }
            } else {
                moreImage.setVisibility(View.GONE);
                activityText.setVisibility(View.GONE);
                // Overrides the notice shown above, so edit mode never shows it.
                noticeView.setVisibility(View.INVISIBLE);
            }

            // A null or unrecognised Type leaves the audio icon, playing text and cover as they
            // were. Audio and comic books load the cover a second time with their own cover type,
            // replacing the BOOK cover requested above.
            if (bookItem.Type != null && bookItem.Type.equalsIgnoreCase("qd")) {
                audioIcon.setVisibility(View.GONE);
                playingText.setVisibility(View.GONE);
            } else if (bookItem.Type != null && bookItem.Type.equalsIgnoreCase("audio")) {
                audioIcon.setVisibility(View.VISIBLE);
                audioIcon.setImageResource(R.drawable.v7_ic_tingshu_baise);
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, bookItem.QDBookId, bookCover, R.drawable.defaultcover, R.drawable.defaultcover);
            } else if (bookItem.Type != null && bookItem.Type.equalsIgnoreCase("comic")) {
                audioIcon.setVisibility(View.VISIBLE);
                audioIcon.setImageResource(R.drawable.v7_ic_manhua_baise);
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, bookItem.QDBookId, bookCover, R.drawable.defaultcover, R.drawable.defaultcover);
            }

            // Reset to transparent on each bind; the DOWNLOADING case in updateDownloadStatus
            // switches it to a translucent white.
            progressBar.setCricleColor(ContextCompat.getColor(context, R.color.transparent));

            QDBookDownloadManager.Status status = QDBookDownloadManager.getInstance().getStatus(bookItem.QDBookId);
            updateDownloadStatus(bookItem.QDBookId, status);


            rootView.setTag(position);
            rootView.setOnClickListener(clickListener);

            // Long clicks are wired only outside edit mode, while the cover and checkbox always
            // get the click listener.
            if (!editMode) {
                rootView.setOnLongClickListener(longClickListener);
                coverLayout.setOnLongClickListener(longClickListener);
            }
            coverLayout.setTag(position);
            coverLayout.setOnClickListener(clickListener);
            checkBox.setTag(position);
            checkBox.setOnClickListener(clickListener);

            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            boolean isTempBook = bookShelfItem.isPreloadBook();

            // The corner badge follows this priority: free book, then pinned (IsTop == 1), then
            // preloaded book, and otherwise it is hidden.
            if (bookShelfItem.isFreebook()) {
                previewTopIcon.setVisibility(View.VISIBLE);
                previewTopIcon.setImageResource(R.drawable.v7_ic_xianmian);
            } else {
                if (bookItem.IsTop == 1) {
                    previewTopIcon.setVisibility(View.VISIBLE);
                    previewTopIcon.setImageResource(R.drawable.v7_ic_top_bg);
                } else {
                    if (isTempBook) {
                        previewTopIcon.setVisibility(View.VISIBLE);
                        previewTopIcon.setImageResource(R.drawable.v7_ic_tuijian);
                    } else {
                        previewTopIcon.setVisibility(View.GONE);
                    }
                }
            }
            checkBox.setCheck(bookShelfItem.isChecked());
        }

    }

    /**
     * A null status is looked up again from the manager, and progress is always read fresh. Only
     * WAITING, NONE and DOWNLOADING change the views; any other status leaves the mask and ring as
     * they were.
     */
    public void updateDownloadStatus(long bookId, QDBookDownloadManager.Status status) {
        if (status == null) {
            status = QDBookDownloadManager.getInstance().getStatus(bookId);
        }
        int progress = QDBookDownloadManager.getInstance().getProgress(bookId);
        switch (status) {
            // The waiting state shows the mask and ring with the current progress, a transparent
            // ring color and the R.string.dengdaizhong text.
            case WAITING:
                maskView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                progressBar.setCricleColor(ContextCompat.getColor(context, R.color.transparent));
                progressBar.setProgressText(context.getString(R.string.dengdaizhong));
                break;
            case NONE:
                progressBar.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                progressBar.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                progressBar.setCricleColor(ContextCompat.getColor(context, R.color.color_99ffffff));
                progressBar.setProgress(progress);
                break;
        }
    }


}
