/*
 * Shows a book's table of contents and binds each chapter row in one of three ways. Epub mode
 * indents titles by level and locks chapters by download state. Normal mode picks lock, download
 * icon and color from the VIP flag, the free ids and the purchased ids. Edit mode only highlights
 * the selected row. Once chapters exist, one footer row using the chapter layout is added with its
 * divider hidden. Setters do not refresh the view, and click callbacks receive the display
 * position.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.qdepub.EpubChapterItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.SectionTitleProvider;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Vector;

public class BookDirectoryAdapter extends BaseRecyclerAdapter implements SectionTitleProvider {
    private int secondaryTextColor;
    private int primaryTextColor;
    private int highlightColor;
    /**
     * In epub and normal mode the chapter with this id gets the highlight color; it stays 0 until
     * it is set.
     */
    private long playingChapterId;
    private ArrayList<ChapterItem> chapters = new ArrayList<>();
    private Vector<Long> purchasedIds = new Vector<>();
    /**
     * VIP chapters listed here are drawn with no lock; setFreeChapterIds stores its own copy.
     */
    private long[] freeChapterIds;
    private boolean reversed;
    /**
     * Compared with the display position in edit mode only; the default -1 matches no row.
     */
    private int selectedPosition = -1;
    private boolean editMode;
    private boolean epubMode;
    /**
     * In epub mode this marks every epub chapter as available, whatever its own download flag
     * says.
     */
    private boolean allDownloaded;
    /**
     * Written onto every bound chapter as QDBookId; it is 0 when the one-argument constructor is
     * used.
     */
    private long bookId;
    private BookClickListener onItemClickListener;
    private BookLongClickListener onItemLongClickListener;


    @Override
    public Object getItem(int index) {
        return getChapter(index);
    }

    public BookDirectoryAdapter(Context context) {
        super(context);
        secondaryTextColor = ContextCompat.getColor(context, R.color.color_838a96);
        primaryTextColor = ContextCompat.getColor(context, R.color.color_3b3f47);
        highlightColor = ContextCompat.getColor(context, R.color.color_ed424b);
    }

    public BookDirectoryAdapter(Context context, long bookId) {
        this(context);
        this.bookId = bookId;
    }

    @Override
    protected int getContentItemCount() {
        return chapters.size();
    }

    @Override
    protected int getFooterItemCount() {
        // One footer row appears only once chapters exist, so an empty directory shows no footer.
        return chapters.size() > 0 ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bookdirectory_qd, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        // The footer inflates the same chapter layout; its bind only hides the divider and sets no
        // text.
        View view = inflater.inflate(R.layout.item_bookdirectory_qd, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookViewHolder bookViewHolder = (BookViewHolder) viewHolder;
        bookViewHolder.divider.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ChapterItem chapterItem;

        // With reversed set, position p reads index size-1-p; with 8 chapters, position 2 reads
        // index 5.
        if (reversed) {
            chapterItem = getChapter(reversePosition(position));
        } else {
            chapterItem = getChapter(position);
        }

        BookViewHolder bookViewHolder = (BookViewHolder) viewHolder;
        // Bound before the null check, so a row with a null chapter still passes its display
        // position to the callbacks.
        bindClickListeners(bookViewHolder.getHolderView(), position);

        if (chapterItem == null) {
            return;
        }
        // Writes the display position and the book id onto the shared ChapterItem, so other code
        // reading the chapter list sees the values from the last bind.
        chapterItem.Pos = position;
        chapterItem.QDBookId = bookId;
        String chapterName = chapterItem.ChapterName;

        if (!TextUtils.isEmpty(chapterName)) {
            if (epubMode) {
                // In epub mode every chapter with a non-empty name must be an EpubChapterItem, or
                // this cast throws ClassCastException.
                EpubChapterItem epubChapterItem = (EpubChapterItem) chapterItem;
                long level = epubChapterItem.getLevel();
                StringBuffer levelBuffer = new StringBuffer();
                // Adds four spaces for each level above 2. Level 4 loops for i = 2 and 3, giving
                // eight spaces; level 2 or lower gives none.
                for (int i = 2; i < level; i++) {
                    levelBuffer.append("    ");
                }
                levelBuffer.append(chapterName);
                bookViewHolder.chapterNameView.setText(levelBuffer);
            } else {
                bookViewHolder.chapterNameView.setText(chapterName);
            }

            bookViewHolder.chapterNameView.setTextColor(secondaryTextColor);
        }

        bookViewHolder.updateTimeView.setTextColor(secondaryTextColor);

        if (epubMode) {
            bookViewHolder.updateTimeView.setVisibility(View.GONE);
            boolean epubPurchased = true;

            if (chapterItem instanceof EpubChapterItem) {
                // True when the whole book is downloaded or this chapter is; a non-epub item in
                // epub mode keeps the default true and counts as available.
                epubPurchased = allDownloaded || (!allDownloaded && chapterItem.isDownLoad);
            }

            if (epubPurchased) {
                bookViewHolder.lockIcon.setVisibility(View.INVISIBLE);
            } else {
                bookViewHolder.lockIcon.setVisibility(View.VISIBLE);
                bookViewHolder.lockIcon.setImageResource(R.drawable.v7_ic_weijiesuo_huise);
            }

            // Playing highlight first, then primary color for available chapters and secondary
            // color for locked ones.
            if (chapterItem.ChapterId == playingChapterId) {
                bookViewHolder.chapterNameView.setTextColor(highlightColor);
            } else {
                if (epubPurchased)
                    bookViewHolder.chapterNameView.setTextColor(primaryTextColor);
                else
                    bookViewHolder.chapterNameView.setTextColor(secondaryTextColor);
            }
        } else {
            // Normal mode. The purchased check runs once here, and the branches below pick icons
            // from it.
            if (!editMode) {
                boolean chapterPurchased = isPurchased(chapterItem.ChapterId);

                if (chapterItem.IsVip == 1) {
                    // A free VIP chapter never shows the lock; the download icon shows only while
                    // it is not purchased.
                    if (isFree(chapterItem.ChapterId)) {
                        bookViewHolder.lockIcon.setImageResource(R.drawable.v7_ic_weijiesuo_huise);
                        bookViewHolder.lockIcon.setVisibility(View.INVISIBLE);

                        if (chapterPurchased) {
                            bookViewHolder.chapterNameView.setTextColor(primaryTextColor);
                            bookViewHolder.downloadIcon.setVisibility(View.GONE);
                        } else {
                            bookViewHolder.chapterNameView.setTextColor(secondaryTextColor);
                            bookViewHolder.updateTimeView.setTextColor(secondaryTextColor);
                            bookViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A paid VIP chapter shows the lock until it is purchased; the download
                        // icon is always hidden in this branch.
                        bookViewHolder.lockIcon.setImageResource(R.drawable.v7_ic_weijiesuo_huise);

                        if (chapterPurchased) {
                            bookViewHolder.lockIcon.setVisibility(View.INVISIBLE);
                        } else {
                            bookViewHolder.lockIcon.setVisibility(View.VISIBLE);
                            bookViewHolder.chapterNameView.setTextColor(secondaryTextColor);
                            bookViewHolder.updateTimeView.setTextColor(secondaryTextColor);
                        }

                        bookViewHolder.downloadIcon.setVisibility(View.GONE);
                    }
                } else {
                    // Non-VIP chapters remove the lock from layout and show the download icon only
                    // while not purchased.
                    bookViewHolder.lockIcon.setVisibility(View.GONE);

                    if (chapterPurchased) {
                        bookViewHolder.chapterNameView.setTextColor(primaryTextColor);
                        bookViewHolder.downloadIcon.setVisibility(View.GONE);
                    } else {
                        bookViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        bookViewHolder.chapterNameView.setTextColor(secondaryTextColor);
                        bookViewHolder.updateTimeView.setTextColor(secondaryTextColor);
                    }
                }

                // Shows the prebuilt UpdateTimeStr only when UpdateTime is positive; otherwise the
                // label is hidden and keeps its space.
                if (chapterItem.UpdateTime > 0) {
                    bookViewHolder.updateTimeView.setText(chapterItem.UpdateTimeStr);
                    bookViewHolder.updateTimeView.setVisibility(View.VISIBLE);
                } else {
                    bookViewHolder.updateTimeView.setVisibility(View.INVISIBLE);
                }

                // Runs after the purchase coloring, so the playing chapter's highlight always
                // wins.
                if (chapterItem.ChapterId == playingChapterId) {
                    bookViewHolder.chapterNameView.setTextColor(highlightColor);
                }
            } else {
                // In edit mode the lock and download icons are not set here, so they keep whatever
                // state the holder had from its last bind.
                bookViewHolder.updateTimeView.setVisibility(View.GONE);

                if (position == selectedPosition) {
                    bookViewHolder.chapterNameView.setTextColor(highlightColor);
                }
            }
        }
    }

    /**
     * Holds a chapter row's views, including the divider that the footer bind hides.
     */
    class BookViewHolder extends BaseViewHolder {
        public TextView chapterNameView;
        public TextView updateTimeView;
        public ImageView downloadIcon;
        public ImageView lockIcon;
        public View divider;

        public BookViewHolder(View view) {
            super(view);

            chapterNameView = (TextView) view.findViewById(R.id.txvChapterName);
            updateTimeView = (TextView) view.findViewById(R.id.txvUpdateTime);
            downloadIcon = (ImageView) view.findViewById(R.id.imgDownload);
            lockIcon = (ImageView) view.findViewById(R.id.imgLock);
            divider = view.findViewById(R.id.divide);

        }
    }

    /**
     * Uses the raw list index; an index outside the list throws IndexOutOfBoundsException.
     */
    public ChapterItem getChapter(int index) {
        if (chapters == null) {
            return null;
        }

        return chapters.get(index);
    }

    /**
     * A linear scan; each Long is unboxed before the compare, so == compares values.
     */
    private boolean isPurchased(long chapterId) {
        if (purchasedIds == null || purchasedIds.size() < 1) return false;
        for (int i = 0; i < purchasedIds.size(); i++) {
            if (chapterId == purchasedIds.get(i)) return true;
        }
        return false;
    }

    /**
     * A linear scan over the copied array; a null array means no chapter is free.
     */
    private boolean isFree(long chapterId) {
        if (freeChapterIds == null) return false;
        for (long freeChapterId : freeChapterIds) {
            if (chapterId == freeChapterId) return true;
        }
        return false;
    }

    private int reversePosition(int position) {
        if (chapters == null) {
            return 0;
        }
        return chapters.size() - 1 - position;
    }

    /**
     * Null or empty input is ignored and the earlier list stays; a non-empty list is kept by
     * reference.
     */
    public void setChapters(ArrayList<ChapterItem> chapters) {
        if (chapters != null && chapters.size() > 0) {
            this.chapters = chapters;
        }
    }

    /**
     * Null or empty input keeps the earlier ids; a non-empty Vector is kept by reference.
     */
    public void setPurchasedIds(Vector<Long> purchasedIds) {
        if (purchasedIds != null && purchasedIds.size() > 0) {
            this.purchasedIds = purchasedIds;
        }
    }

    /**
     * The array is cloned, so later writes to the caller's array do not change which chapters are
     * free. Null or empty input keeps the earlier copy.
     */
    public void setFreeChapterIds(long[] freeChapterIds) {
        if (freeChapterIds != null && freeChapterIds.length > 0) {
            this.freeChapterIds = freeChapterIds.clone();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setPlayingChapterId(long playingChapterId) {
        this.playingChapterId = playingChapterId;
    }

    /**
     * Each bind replaces both listeners with new ones that capture the position of that bind.
     */
    private void bindClickListeners(View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns true only when a long-click listener is set, so the event is consumed
                // only then.
                boolean isHandled = false;
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(view, position);
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }

    @Override
    public String getSectionTitle(int i) {
        // Gives an empty title for every position.
        return "";
    }

    public void setOnItemLongClickListener(BookLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public interface BookLongClickListener {
        void onItemLongClick(View view, int position);

    }

    public void setOnItemClickListener(BookClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface BookClickListener {
        void onItemClick(View view, int position);

    }

    public void setReversed(boolean isReversed) {
        this.reversed = isReversed;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Switches later binds into the epub branch; chapters with names must then be EpubChapterItem
     * instances.
     */
    public void setEpubMode(boolean needAlignLeft) {
        this.epubMode = needAlignLeft;
    }

    /**
     * Read only in epub mode; true marks every epub chapter as available.
     */
    public void setAllDownloaded(boolean allDownloaded) {
        this.allDownloaded = allDownloaded;
    }
}
