/*
 * Binds one online shelf entry of type text, audio or comic into a list row: cover, title, author
 * line, update summary, corner badge, and a download mask with a circular progress bar. bindItem
 * fills the content first, then the edit checkbox, then the download mask, and last decides which
 * row controls show and wires them to the shared click and long-click listeners. Each clickable
 * view is tagged with the adapter position so one listener can serve every row. Row views are
 * reused across positions, so visibilities are set on both sides of each condition rather than
 * left at layout defaults. refreshDownload is public and can be called alone to update just the
 * mask for a book id.
 */
package com.jaltelio.QDReader.ui.viewholder.bookshelf;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.framework.widget.progressbar.QDCircleProgressBar;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.GetHourHongBaoResultActivity;
import com.jaltelio.QDReader.util.BookDeleteUtil;

public class BookViewHolder2 extends BaseBookShelfViewHolder {

    public ImageView coverImg;
    public TextView nameText;
    public TextView authorText;
    public TextView updateTimeText;
    public TextView libaoText;
    public View thumbEditMask;
    public FrameLayout editMaskLayout;
    public ImageView topImg;
    public QDListViewCheckBox checkBox;
    /**
     * Values 1 and 2 hide the more button, activity label, notice dot and update layout, and
     * switch the author line to author plus category name.
     */
    private int viewMode;
    public ImageView moreImg;
    private View bottomLongLine, bottomShortLine;
    private ImageView previewTopIcon;
    private ImageView audioIcon;
    private TextView activityText;
    private View noticeView, updateLayout;
    private TextView recommendText;
    public QDCircleProgressBar progressBar;

    private View coverLayout;

    /**
     * Holds the same itemView passed to the constructor.
     */
    public View rootView7;

    public BookViewHolder2(View itemView, int viewMode) {
        super(itemView);
        this.viewMode = viewMode;
        rootView7 = itemView;
        coverImg = (ImageView) itemView.findViewById(R.id.bookCoveImg);
        topImg = (ImageView) itemView.findViewById(R.id.showTopImg);
        nameText = (TextView) itemView.findViewById(R.id.bookNameTxt);
        authorText = (TextView) itemView.findViewById(R.id.authorNameTxt);
        updateTimeText = (TextView) itemView.findViewById(R.id.updateTimeTxt);
        libaoText = (TextView) itemView.findViewById(R.id.libaoIconText);
        moreImg = (ImageView) itemView.findViewById(R.id.moreImg);
        checkBox = (QDListViewCheckBox) itemView.findViewById(R.id.checkBox);
        thumbEditMask = itemView.findViewById(R.id.thumb_editmask);
        previewTopIcon = (ImageView) itemView.findViewById(R.id.preview_book_top_icon);
        progressBar = (QDCircleProgressBar) itemView.findViewById(R.id.mRoundProgressBar);
        editMaskLayout = (FrameLayout) itemView.findViewById(R.id.editmask_layout);
        bottomLongLine = itemView.findViewById(R.id.bottom_long_line);
        bottomShortLine = itemView.findViewById(R.id.bottom_short_line);
        audioIcon = (ImageView) itemView.findViewById(R.id.iv_audio_book);
        activityText = (TextView) itemView.findViewById(R.id.tv_activity);
        noticeView = itemView.findViewById(R.id.viewNotice);
        updateLayout = itemView.findViewById(R.id.updateLayout);
        recommendText = (TextView) itemView.findViewById(R.id.tvRecommendation);
        coverLayout = itemView.findViewById(R.id.coveLayout);
    }


    @Override
    public void bindItem() {
        checkTopState();

        // Order matters: updateCheck makes moreImg visible outside edit mode, and the block below
        // must run after it so that view modes 1 and 2 can hide it again.
        bindItem3();
        updateCheck();
        // Runs after bindItem3 because bindItem3 resets the ring color to transparent, and
        // refreshDownload then sets the downloading color; swapping the calls would lose it.
        refreshDownload(bookShelfItem.getBookItem().QDBookId);
        if (editMode || viewMode == 1 || viewMode == 2) {
            moreImg.setVisibility(View.GONE);
            activityText.setVisibility(View.GONE);
            noticeView.setVisibility(View.INVISIBLE);
            updateLayout.setVisibility(View.GONE);
        } else {
            // The position tag lets the shared clickListener tell which row and which control was
            // tapped.
            moreImg.setTag(position);
            activityText.setTag(position);
            moreImg.setOnClickListener(clickListener);
            activityText.setOnClickListener(clickListener);
            moreImg.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.VISIBLE);
            // The activity label shows only for an activity item with a non-blank title; every
            // other case hides it.
            if (bookShelfItem.getActivityItem() != null && !FormatUtils.isBlank(bookShelfItem.getActivityItem().getTitle())) {
                activityText.setVisibility(View.VISIBLE);
                activityText.setText(bookShelfItem.getActivityItem().getTitle());
            } else if (bookShelfItem.getBookItem().QDBookId == GetHourHongBaoResultActivity.getHongBaoBookId()) {
                activityText.setVisibility(View.GONE);
            } else {
                activityText.setVisibility(View.GONE);
            }
        }

        // Root, cover and checkbox get the click listener in every mode; the long-click listener
        // is attached only outside edit mode.
        rootView.setTag(position);
        rootView.setOnClickListener(clickListener);
        coverLayout.setTag(position);
        coverLayout.setOnClickListener(clickListener);
        checkBox.setTag(position);
        checkBox.setOnClickListener(clickListener);
        if (!editMode) {
            rootView.setOnLongClickListener(longClickListener);
            coverLayout.setOnLongClickListener(longClickListener);
        }

        // The last row gets the full-width divider and all others the short one; with itemCount 5,
        // only position 4 shows the long line.
        if (position == itemCount - 1) {
            bottomLongLine.setVisibility(View.VISIBLE);
            bottomShortLine.setVisibility(View.GONE);
        } else {
            bottomLongLine.setVisibility(View.GONE);
            bottomShortLine.setVisibility(View.VISIBLE);
        }
    }


    private void updateCheck() {
        if (editMode) {
            checkBox.setVisibility(View.VISIBLE);
            moreImg.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            moreImg.setVisibility(View.VISIBLE);
        }
        checkBox.setCheck(bookShelfItem.isChecked());
    }

    private void checkTopState() {
        BookItem bookItem = bookShelfItem.getBookItem();
        if (bookItem != null) {
            if (bookItem.IsTop == 1) {
            } else {
            }
        }
    }

    /**
     * Does nothing when the shelf entry has no BookItem, so the row keeps whatever it showed
     * before.
     */
    private void bindItem3() {
        BookItem bookItem = bookShelfItem.getBookItem();
        if (bookItem != null) {
            // bookFlags is keyed by the decimal string of the book id, e.g. 1001 becomes "1001".
            String tagId = String.valueOf(bookItem.QDBookId);
            if (!tagVisible) {
                libaoText.setVisibility(View.GONE);
            } else {
                // The gift label shows only when tags are visible, this book's flag equals "1",
                // and CloudConfig reports isDisabled as true; a missing flag hides it.
                if (BookViewHolder2.this.bookFlags.get(tagId) == null || !bookFlags.get(tagId).equals("1")) {
                    libaoText.setVisibility(View.GONE);
                } else {
                    if (CloudConfig.getInstance().isDisabled()) {
                        libaoText.setVisibility(View.VISIBLE);
                    } else {
                        libaoText.setVisibility(View.GONE);
                    }
                }
            }
            // The notice dot appears when a chapter newer than the last read time exists and its
            // time string is non-blank; INVISIBLE keeps its layout space.
            if (bookItem.LastReadTime < bookItem.LastChapterTime && !FormatUtils.isBlank(bookItem.LastChapterTimeStr)) {
                noticeView.setVisibility(View.VISIBLE);
            } else {
                noticeView.setVisibility(View.INVISIBLE);
            }
            nameText.setText(bookItem.BookName);
            boolean preloadBook = bookShelfItem.isPreloadBook();
            boolean freebook = bookShelfItem.isFreebook();
            // Reset to GONE first so a reused row that held a preload book does not keep the
            // recommendation line.
            recommendText.setVisibility(View.GONE);
            if (preloadBook) {
                recommendText.setVisibility(View.VISIBLE);
                // A per-book "Recommendation" setting, when non-blank, wins over the fallback
                // texts.
                String recommendation = BookShelfManager.getInstance().getBookSetting(bookItem.QDBookId, "Recommendation");
                if (FormatUtils.isBlank(recommendation)) {
                    if (FormatUtils.isBlank(bookItem.LastChapterName)) {
                        recommendText.setText(bookItem.LastChapterName);
                    } else {
                        recommendText.setText(context.getString(R.string.weinin_tuijian));
                    }
                } else {
                    recommendText.setText(recommendation);
                }
            }
            // Type is matched case-insensitively; each of the three types picks its own cover type
            // and icon for the cover corner.
            if (bookItem.Type != null && bookItem.Type.equalsIgnoreCase("qd")) {
                audioIcon.setVisibility(View.GONE);
                if (preloadBook) {
                    authorText.setText(mapText(FormatUtils.isBlank(bookItem.Author) ? "" : bookItem.Author));
                } else if (viewMode == 1 || viewMode == 2) {
                    authorText.setText(mapText(String.format(
                            context.getString(R.string.bookshelf_author),
                            bookItem.Author, FormatUtils.isBlank(bookItem.BookCategoryName) ? "" : bookItem.BookCategoryName)));
                } else {
                    // For a publication that is also JingPai, the third part is the finished
                    // string once ReadPercent reaches 1, e.g. 1.0, and PercentString otherwise.
                    if (bookItem.isPublication()
                            && bookItem.isJingPai()) {
                        authorText.setText(mapText(String.format(
                                context.getResources().getString(R.string.bookshelf_author),
                                bookItem.Author,
                                bookItem.ReadPercent >= 1 ? context.getResources().getString(R.string.yiduwan) : bookItem.PercentString)));
                    } else {
                        authorText.setText(mapText(String.format(
                                context.getString(R.string.bookshelf_author),
                                bookItem.Author, BookDeleteUtil.getUpdateDesc(context, bookItem))));
                    }
                }
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookItem.QDBookId, coverImg, R.drawable.defaultcover, R.drawable.defaultcover);
            } else if (bookItem.Type != null && bookItem.Type.equalsIgnoreCase("audio")) {
                audioIcon.setVisibility(View.VISIBLE);
                audioIcon.setImageResource(R.drawable.v7_ic_tingshu_baise);
                authorText.setText(mapText(String.format(
                        context.getString(R.string.bookshelf_author),
                        bookItem.Author, BookDeleteUtil.getUpdateDesc(context, bookItem))));
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, bookItem.QDBookId, coverImg, R.drawable.defaultcover, R.drawable.defaultcover);
            } else if (bookItem.Type != null && bookItem.Type.equalsIgnoreCase("comic")) {
                audioIcon.setVisibility(View.VISIBLE);
                audioIcon.setImageResource(R.drawable.v7_ic_manhua_baise);
                authorText.setText(mapText(String.format(
                        context.getString(R.string.bookshelf_author),
                        bookItem.Author, BookDeleteUtil.getUpdateDesc(context, bookItem))));
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, bookItem.QDBookId, coverImg, R.drawable.defaultcover, R.drawable.defaultcover);
            }

            // Preload books get only the author and an empty update line, replacing what the type
            // branch set above.
            if (preloadBook) {
                authorText.setText(mapText(FormatUtils.isBlank(bookItem.Author) ? "" : bookItem.Author));
                updateTimeText.setText("");
            } else {
                // Builds the update line; for example a serializing book with an unread newer
                // chapter yields LastChapterTimeStr·LastChapterName, while a finished one yields
                // the wanben string·LastChapterName.
                StringBuilder updateDescSB = new StringBuilder();
                if (bookItem.isPublication()) {
                    // JingPai publications show only BookStatus, with no chapter name appended.
                    if (bookItem.isJingPai()) {
                        updateDescSB.append(bookItem.BookStatus);
                    } else {
                        if (bookItem.LastReadTime < bookItem.LastChapterTime && !FormatUtils.isBlank(bookItem.LastChapterTimeStr)) {
                            updateDescSB.append(bookItem.LastChapterTimeStr);
                        } else {
                            updateDescSB.append(bookItem.BookStatus);
                        }
                        if (!FormatUtils.isBlank(bookItem.LastChapterName)) {
                            updateDescSB.append("·").append(bookItem.LastChapterName);
                        }
                    }
                } else {
                    String status = bookItem.BookStatus;
                    // Non-publications show the serializing string or the finished string from
                    // BookDeleteUtil.isSerializing, unless a newer unread chapter time replaces
                    // the serializing text.
                    if (BookDeleteUtil.isSerializing(bookItem)) {
                        if (bookItem.LastReadTime < bookItem.LastChapterTime && !FormatUtils.isBlank(bookItem.LastChapterTimeStr)) {
                            updateDescSB.append(bookItem.LastChapterTimeStr);
                        } else {
                            updateDescSB.append(context.getString(R.string.lianzai));
                        }
                    } else {
                        updateDescSB.append(context.getString(R.string.wanben));
                    }

                    if (!FormatUtils.isBlank(bookItem.LastChapterName)) {
                        updateDescSB.append("·").append(bookItem.LastChapterName);
                    }

                }
                updateTimeText.setText(mapText(updateDescSB.toString()));
            }

            // Corner badge priority: free-limited first, then pinned to top, then preload
            // recommendation, else hidden.
            if (freebook) {
                previewTopIcon.setVisibility(View.VISIBLE);
                previewTopIcon.setImageResource(R.drawable.v7_ic_xianmian);
            } else {
                if (bookItem.IsTop == 1) {
                    previewTopIcon.setVisibility(View.VISIBLE);
                    previewTopIcon.setImageResource(R.drawable.v7_ic_top_bg);
                } else if (preloadBook) {
                    previewTopIcon.setVisibility(View.VISIBLE);
                    previewTopIcon.setImageResource(R.drawable.v7_ic_tuijian);
                } else {
                    previewTopIcon.setVisibility(View.GONE);
                }
            }
            // Resets the ring color for the reused row; refreshDownload, called after bindItem3,
            // sets it again while downloading.
            progressBar.setCricleColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }

    /**
     * Reads status and progress from QDBookDownloadManager for the id; Status values other than
     * the three handled leave the mask as it was.
     */
    public void refreshDownload(long bookId) {
        QDBookDownloadManager.Status status = QDBookDownloadManager.getInstance().getStatus(bookId);
        int progress = QDBookDownloadManager.getInstance().getProgress(bookId);
        switch (status) {
            case NONE:
                editMaskLayout.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                editMaskLayout.setVisibility(View.VISIBLE);
                // While downloading, the ring uses the color_99ffffff color and shows the current
                // progress.
                progressBar.setCricleColor(ContextCompat.getColor(context, R.color.color_99ffffff));
                progressBar.setProgress(progress);
                break;
            case WAITING:
                editMaskLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                progressBar.setCricleColor(ContextCompat.getColor(context, R.color.transparent));
                // A waiting book shows a transparent ring with the waiting text set on the bar.
                progressBar.setProgressText(context.getString(R.string.dengdaizhong));
                break;
        }
    }
}
