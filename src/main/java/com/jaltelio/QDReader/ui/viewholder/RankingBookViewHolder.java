/*
 * Shows one book in a ranking list and opens its detail screen on tap. bind() sets the rank and
 * title, the cover sized for the book type, an info line made of category and count, and an
 * optional ranking value. It also stores a ShowBookDetailItem as the row's tag, which the click
 * listener reads to choose between the detail screen for outside books and the in-app detail
 * screen. Comic and audio books skip the tag and open their own detail screens by book id.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.RankingBookItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.ShowBookForNotQdActivity;
import com.jaltelio.QDReader.ui.view.AudioPlayCountView;

public class RankingBookViewHolder extends BaseViewHolder {
    private ImageView coverImage;
    private AudioPlayCountView audioInfoView;
    private TextView nameText;
    private TextView authorText;
    private TextView infoText;
    private TextView tagText;
    private TextView numText;
    private RankingBookItem bookItem;

    /**
     * Pixel sizes are computed once in the constructor from dp values: an 8dp top and right
     * padding unit, a 42dp cover width for comics and text books, and a 56dp width for audio.
     */
    private int topPadding;
    private int comicCoverWidth;
    private int audioCoverWidth;
    private String sourcePage = "";
    private Context context;
    private RelativeLayout rootLayout;

    /**
     * bind() reads string resources through context, which only this constructor sets.
     */
    public RankingBookViewHolder(Context context, View itemView, String sourcePage) {
        this(itemView);
        this.sourcePage = sourcePage;
        this.context = context;
    }

    public RankingBookViewHolder(View itemView) {
        super(itemView);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.layoutRoot);
        coverImage = (ImageView) itemView.findViewById(R.id.ivBookCover);
        audioInfoView = (AudioPlayCountView) itemView.findViewById(R.id.layoutAudioInfo);
        nameText = (TextView) itemView.findViewById(R.id.tvBookName);
        authorText = (TextView) itemView.findViewById(R.id.tvAuthor);
        infoText = (TextView) itemView.findViewById(R.id.tvInfo);
        tagText = (TextView) itemView.findViewById(R.id.tvTag);
        numText = (TextView) itemView.findViewById(R.id.tvNum);

        rootLayout.setOnClickListener(clickListener);

        topPadding = DensityUtil.dp2px(8.0F);
        comicCoverWidth = DensityUtil.dp2px(42.0F);
        audioCoverWidth = DensityUtil.dp2px(56.0F);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layoutRoot: {
                    if (bookItem.getBookType() == QDBookType.COMIC.getValue()) {
                        DalsaTorDetailActivity.start(view.getContext(), String.valueOf(bookItem.getBookId()));
                    } else if (bookItem.getBookType() == QDBookType.AUDIO.getValue()) {
                        QDAudioDetailActivity.start(view.getContext(), bookItem.getBookId());
                    } else {
                        // For text books the source page is recorded before the detail screen
                        // opens. Because the tag is set by bind(), a row that was never bound
                        // opens nothing.
                        AppConfigHolder.getInstance().setToken(sourcePage);
                        ShowBookDetailItem showBookDetailItem = (ShowBookDetailItem) view.getTag();
                        if (showBookDetailItem != null) {
                            if (showBookDetailItem.IsOutBook == 1) {
                                startShowBookActivity(view.getContext(), showBookDetailItem);
                            } else {
                                ((BaseActivity) view.getContext()).openBookDetailFromImage(coverImage, null, showBookDetailItem);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * A null item leaves the row showing whatever it was bound to before.
     */
    public void bind(RankingBookItem bookItem, int index) {
        if (bookItem == null) {
            return;
        }
        this.bookItem = bookItem;
        // Only the first row gets top padding, and every row gets 16dp of right padding (twice
        // topPadding).
        rootView.setPadding(0, index == 0 ? topPadding : 0, topPadding * 2, 0);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        if (bookItem.getBookType() == QDBookType.COMIC.getValue()) {
            params.width = comicCoverWidth;
            coverImage.setLayoutParams(params);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, bookItem.getBookId(),
                    coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            audioInfoView.setVisibility(View.GONE);
        } else if (bookItem.getBookType() == QDBookType.AUDIO.getValue()) {
            params.width = audioCoverWidth;
            coverImage.setLayoutParams(params);
            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.AUDIO, bookItem.getBookId(), coverImage,
                    R.drawable.defaultcover, R.drawable.defaultcover, 2);
            audioInfoView.setPlayCount(bookItem.getTotalPlayer(), false);
        } else {
            params.width = comicCoverWidth;
            coverImage.setLayoutParams(params);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookItem.getBookId(),
                    coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            audioInfoView.setVisibility(View.GONE);
        }

        // For example, rank 3 and name "Title" gives "3. Title"; a blank name gives "3. ".
        nameText.setText(String.format("%1$d. %2$s", bookItem.getTopNo(), FormatUtils.isBlank(bookItem.getBookName()) ? "" : bookItem.getBookName()));

        StringBuilder descStringBuilder = new StringBuilder();
        if (!FormatUtils.isBlank(bookItem.getCategoryName())) {
            // The divider goes before the category only when an author name exists, and before the
            // count when there is an author or a category in front of it. The info line therefore
            // never starts with a divider.
            if (bookItem.getAuthorName().length() > 0) {
                descStringBuilder.append(context.getResources().getString(R.string.divider_dot));
            }
            descStringBuilder.append(bookItem.getCategoryName());
        }

        String wordCount;
        // The count unit follows the book type: R.string.hua for comics, R.string.ji for audio and
        // R.string.zi for everything else.
        if (bookItem.getBookType() == QDBookType.COMIC.getValue()) {
            wordCount = String.format("%1$s%2$s", NumberFormatUtil.formatCount(bookItem.getTotalWords()), context.getResources().getString(R.string.hua));
        } else if (bookItem.getBookType() == QDBookType.AUDIO.getValue()) {
            wordCount = String.format("%1$s%2$s", NumberFormatUtil.formatCount(bookItem.getTotalWords()), context.getResources().getString(R.string.ji));
        } else {
            wordCount = String.format("%1$s%2$s", NumberFormatUtil.formatCount(bookItem.getTotalWords()), context.getResources().getString(R.string.zi));
        }
        if (!FormatUtils.isBlank(wordCount)) {
            if (bookItem.getAuthorName().length() > 0 || descStringBuilder.length() > 0) {
                descStringBuilder.append(context.getResources().getString(R.string.divider_dot));
            }
            descStringBuilder.append(wordCount);
        }

        authorText.setText(bookItem.getAuthorName());
        infoText.setText(descStringBuilder);

        // The ranking label appears only on the first row, while the value appears on every row
        // that has a label. Rows without a label hide the number and clear the tag text.
        if (!FormatUtils.isBlank(bookItem.getExtraName())) {
            if (index == 0) {
                tagText.setText(bookItem.getExtraName());
            } else {
                tagText.setText("");
            }
            numText.setVisibility(View.VISIBLE);
            numText.setText(NumberFormatUtil.formatCount(bookItem.getExtraValue()));
        } else {
            tagText.setText("");
            numText.setVisibility(View.GONE);
        }

        // A new tag is built on each bind, so a recycled row opens the book it is showing now.
        ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(bookItem.getBookId());
        rootLayout.setTag(showBookDetailItem);
    }

    private void startShowBookActivity(Context context, ShowBookDetailItem item) {
        if (item != null) {
            Intent intent = new Intent(context, ShowBookForNotQdActivity.class);
            intent.putExtra("ShowBookDetailItem", item);
            context.startActivity(intent);

        }
    }
}
