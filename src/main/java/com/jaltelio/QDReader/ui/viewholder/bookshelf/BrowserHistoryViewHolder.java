/*
 * Binds one browsing-history row to a BookItem and handles the row's three click targets through
 * one shared listener. bindItem records the book and its adapter position. It then picks the
 * cover, badge and read-time wording from the book's Type, and calls refreshShelfState to style
 * the add-to-shelf button from BookShelfManager. Clicks on that button, the delete icon or the row
 * itself are told apart by view id in itemClickListener. The listener calls BookActionHelper and,
 * on success, restyles the button or asks the adapter to drop the row at the stored position.
 */
package com.jaltelio.QDReader.ui.viewholder.bookshelf;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BrowserHistoryActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.adapter.BookShelfAdapter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.BookActionHelper;

public class BrowserHistoryViewHolder extends BaseViewHolder {

    public ImageView coverImage;
    public TextView nameText;
    public TextView authorText;
    public TextView readTimeText;
    public View bottomLongLine;
    public View bottomShortLine;
    public ImageView audioIcon;
    Context context;
    BookShelfAdapter adapter;
    ImageView addIcon;
    TextView attrText;
    ImageView deleteIcon;
    LinearLayout attrLayout;
    /**
     * Set by bindItem and read by refreshShelfState, so the shelf button keeps its previous style
     * until a book is bound.
     */
    BookItem currentBook;
    View firstDivider;
    /**
     * Adapter position from the last bindItem; the delete callback reads this field when the
     * server answers, not when the click happens.
     */
    int position;

    public BrowserHistoryViewHolder(View itemView, BookShelfAdapter bookShelfAdapter) {
        super(itemView);

        adapter = bookShelfAdapter;
        context = itemView.getContext();


        coverImage = itemView.findViewById(R.id.bookCoveImg);
        nameText = itemView.findViewById(R.id.bookNameTxt);
        authorText = itemView.findViewById(R.id.authorNameTxt);
        readTimeText = itemView.findViewById(R.id.readTimeTxt);

        bottomLongLine = itemView.findViewById(R.id.bottom_long_line);
        bottomShortLine = itemView.findViewById(R.id.bottom_short_line);
        audioIcon = itemView.findViewById(R.id.iv_audio_book);
        addIcon = itemView.findViewById(R.id.ivAddIcon);
        attrText = itemView.findViewById(R.id.tvAttrTxt);
        deleteIcon = itemView.findViewById(R.id.ivDelete);
        attrLayout = itemView.findViewById(R.id.linAttrLayout);
        firstDivider = itemView.findViewById(R.id.firstDiv);

        // The row and its two buttons share one listener, which tells them apart by view id; a
        // click on the row itself falls into the listener's final else branch.
        itemView.setOnClickListener(itemClickListener);
        bindListeners();

    }

    /**
     * Must run on every rebind, because it overwrites currentBook and position, which the listener
     * and its callbacks read later. Type must be non-null, since equalsIgnoreCase is called on it.
     * A Type other than qd, audio or comic leaves the cover, badge and read-time text as the
     * recycled view last had them.
     */
    public void bindItem(BookItem book, int pos, boolean isLast) {
        currentBook = book;
        position = pos;
        // Only the row at position 0 shows the divider above it.
        if (position == 0) {
            firstDivider.setVisibility(View.VISIBLE);
        } else {
            firstDivider.setVisibility(View.GONE);
        }


        nameText.setText(book.BookName);
        authorText.setText(String.format(context.getString(R.string.format_zhu), book.Author));
        if (book.Type.equalsIgnoreCase("qd")) {
            audioIcon.setVisibility(View.GONE);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, book.QDBookId,
                    coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            readTimeText.setText(String.format(context.getString(R.string.format_duguo), formatReadTime(book)));

        } else if (book.Type.equalsIgnoreCase("audio")) {
            audioIcon.setVisibility(View.VISIBLE);
            audioIcon.setImageResource(R.drawable.v7_ic_tingshu_baise);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, book.QDBookId,
                    coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            readTimeText.setText(String.format(context.getString(R.string.format_tingguo), formatReadTime(book)));
        } else if (book.Type.equalsIgnoreCase("comic")) {
            audioIcon.setVisibility(View.VISIBLE);
            audioIcon.setImageResource(R.drawable.v7_ic_manhua_baise);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, book.QDBookId,
                    coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            readTimeText.setText(String.format(context.getString(R.string.format_kanguo), formatReadTime(book)));
        }
        // Runs after the type-specific setup so the add button reflects whether this particular
        // book is in the shelf now.
        refreshShelfState();


        // The long line is hidden in both cases; only rows that are not last show the short
        // separator.
        if (isLast) {
            bottomLongLine.setVisibility(View.GONE);
            bottomShortLine.setVisibility(View.GONE);
        } else {
            bottomLongLine.setVisibility(View.GONE);
            bottomShortLine.setVisibility(View.VISIBLE);
        }


        // The listener reads the book back from these tags, so they must be refreshed on each bind
        // together with currentBook.
        attrLayout.setTag(book);
        deleteIcon.setTag(book);

    }

    /**
     * Books not yet in the shelf get the red add style and a live click listener. Books already in
     * it get the grey tick style, and the listener is removed so the button cannot add twice. This
     * replaces the listener bindListeners attached, and it does nothing before the first bind.
     */
    private void refreshShelfState() {
        if (currentBook != null) {
            if (!BookShelfManager.getInstance().isInShelf(currentBook.QDBookId)) {
                attrLayout.setBackgroundResource(R.drawable.round_2_ed424b_bg);
                addIcon.setBackgroundResource(R.drawable.v7_ic_tianjia_hongse);
                attrText.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
                attrLayout.setOnClickListener(itemClickListener);
            } else {
                attrLayout.setBackgroundResource(R.drawable.round_2_f5f7fa_bg);
                addIcon.setBackgroundResource(R.drawable.v7_icon_gou_huise);
                attrText.setTextColor(ContextCompat.getColor(context, R.color.color_a3abb8));
                attrLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Turns the time since LastReadTime into a relative phrase using integer division, so values
     * round down. Example: 5,400,000 ms (90 minutes) is not under an hour but is under a day,
     * giving 5,400,000 / 3,600,000 = 1 plus the hours-ago text. A LastReadTime in the future gives
     * a negative difference and lands in the first branch.
     */
    private String formatReadTime(BookItem book) {
        String readWording;
        long lasttime = System.currentTimeMillis() - book.LastReadTime;
        if (lasttime < 60L * 1000) {
            readWording = context.getString(R.string.ganggang);
        } else if (lasttime < 60L * 60 * 1000) {
            readWording = lasttime / (60L * 1000) + context.getString(R.string.fenzhong_qian);
        } else if (lasttime < 24L * 60 * 60 * 1000) {
            readWording = lasttime / (60L * 60 * 1000) + context.getString(R.string.xiaoshi_qian);
        } else if (lasttime < 30L * 24 * 60 * 60 * 1000) {
            readWording = lasttime / (24L * 60 * 60 * 1000) + context.getString(R.string.tianqian);
        } else {
            // Months are counted as 30 days: 45 days is 3,888,000,000 ms, and dividing by
            // 2,592,000,000 gives 1.
            readWording = lasttime / (30L * 24 * 60 * 60 * 1000) + context.getString(R.string.geyueqian);
        }
        return readWording;
    }

    /**
     * Dispatches on the clicked view's id: the add layout, the delete icon, or anything else,
     * which is the row itself.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Declared inside onClick, so a new BookActionHelper is built on every add or delete.
            // The view's context must be a BrowserHistoryActivity, or the cast throws
            // ClassCastException.
            BookActionHelper bookActionHelper = null;
            if (v.getId() == R.id.linAttrLayout) { //加书架
                final BookItem addBook = (BookItem) v.getTag();
                if (addBook != null) {
                    if (bookActionHelper == null) {
                        bookActionHelper = new BookActionHelper((BrowserHistoryActivity) context);
                    }
                    // Each content type uses its own shelf call, and a Type outside these three
                    // does nothing. Errors are ignored and leave the button as it was. Success
                    // rereads the shelf state, so the button turns grey and stops listening.
                    if ("qd".equalsIgnoreCase(addBook.Type)) {
                        bookActionHelper.addBookToShelf(addBook.QDBookId, false, new CheckInApi.CheckInResultCallback() {
                            @Override
                            public void onError(String msg) {
                            }

                            @Override
                            public void onSuccess() {
                                refreshShelfState();
                            }
                        });
                    } else if ("audio".equalsIgnoreCase(addBook.Type)) {
                        bookActionHelper.addAudioToShelf(addBook.QDBookId, new CheckInApi.CheckInResultCallback() {
                            @Override
                            public void onError(String msg) {
                            }

                            @Override
                            public void onSuccess() {
                                refreshShelfState();
                            }
                        });
                    } else if ("comic".equalsIgnoreCase(addBook.Type)) {
                        bookActionHelper.addComicToShelf(addBook.QDBookId, new CheckInApi.CheckInResultCallback() {
                            @Override
                            public void onError(String msg) {
                            }

                            @Override
                            public void onSuccess() {
                                refreshShelfState();
                            }
                        });
                    }

                }
            } else if (v.getId() == R.id.ivDelete) { // delete

                final BookItem deleteBook = (BookItem) v.getTag();
                if (deleteBook != null) {
                    if (bookActionHelper == null) {
                        bookActionHelper = new BookActionHelper((BrowserHistoryActivity) context);
                    }

                    // On success the row at the position stored by the latest bindItem is removed
                    // from the adapter; a failed delete changes nothing on screen.
                    bookActionHelper.deleteBrowseHistory(deleteBook.QDBookId, new CheckInApi.CheckInResultCallback() {
                        @Override
                        public void onError(String msg) {

                        }

                        @Override
                        public void onSuccess() {
                            Logger.e("Tag", "" + deleteBook.AddSource);
                            adapter.removeItem(position);
                        }
                    });
                }
            } else {
                // Expects the row view's tag to hold a BookShelfItem. The detail screen opened
                // depends on the wrapped book's Type, and any other type opens nothing.
                final BookShelfItem bookShelfItem = (BookShelfItem) v.getTag();
                if (bookShelfItem.getBookItem() != null) {
                    BookItem itemInfo = bookShelfItem.getBookItem();
                    if (itemInfo.Type.equalsIgnoreCase("qd"))
                        ActivityLauncher.openBookDetailByType(context, itemInfo.QDBookId, QDBookType.TEXT.getValue());
                    else if (itemInfo.Type.equalsIgnoreCase("audio"))
                        QDAudioDetailActivity.start(context, itemInfo.QDBookId);
                    else if (itemInfo.Type.equalsIgnoreCase("comic"))
                        DalsaTorDetailActivity.start(context, String.valueOf(itemInfo.QDBookId));

                }
            }
        }
    };

    /**
     * Called from the constructor; refreshShelfState later replaces or clears the add layout's
     * listener for each book.
     */
    public void bindListeners() {
        attrLayout.setOnClickListener(itemClickListener);
        deleteIcon.setOnClickListener(itemClickListener);
    }
}
