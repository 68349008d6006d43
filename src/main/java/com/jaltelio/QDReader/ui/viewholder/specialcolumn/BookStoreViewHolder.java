/*
 * Shows one book inside a column detail list: cover, title, author line, category with status, and
 * an add-to-shelf button. bindData takes the book from the holder's item, while setBookItem takes
 * it as an argument. Both read the BookStoreItem fields, let an entry in the column's
 * bookIdBookInfoMap replace name, author and category, then set click listeners and load the
 * cover. The item, context, rootView and itemView used here come from SpecialColumnDetailHolder.
 * Adding to the shelf runs on a pool thread, writes IsInShelf = 1 into the shared BookStoreItem on
 * success and hands the button refresh back to the UI thread.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;

import java.util.Map;

public class BookStoreViewHolder extends SpecialColumnDetailHolder {

    ImageView coverView;
    TextView  nameView;
    TextView  authorView;
    TextView  categoryView;
    TextView  addButton;

    public BookStoreViewHolder(View rootView, Context context) {
        super(rootView, context);
        coverView = (ImageView) rootView.findViewById(R.id.qdivCover);
        authorView = (TextView) rootView.findViewById(R.id.tvAuthorName);
        addButton = (TextView) rootView.findViewById(R.id.btnAddBook);
        nameView = (TextView) rootView.findViewById(R.id.tvBookName);
        categoryView = (TextView) rootView.findViewById(R.id.tvCategory);
    }

    /**
     * The holder's item must be set before this runs, since getBookStoreItem is called on it
     * directly.
     */
    @Override
    public void bindData() {
        // Stays 0 when there is no book, so the cover load at the end still runs.
        long bookId = 0;
        BookStoreItem bookStoreItem = item.getBookStoreItem();
        if (bookStoreItem != null) {
            bookId = bookStoreItem.BookId;
            String name = bookStoreItem.BookName == null ? "" : bookStoreItem.BookName;
            String author = bookStoreItem.AuthorName == null ? "" : bookStoreItem.AuthorName;
            // Built as CategoryName, "·", then BookStatus, e.g. category "Fantasy" gives
            // "Fantasy·" followed by the status; a null or empty category name leaves just the
            // status.
            StringBuffer category = new StringBuffer();
            if (bookStoreItem.CategoryName != null && bookStoreItem.CategoryName.length() > 0) {
                category.append(bookStoreItem.CategoryName).append("·").append(bookStoreItem.BookStatus);
            } else {
                category.append(bookStoreItem.BookStatus);
            }

            //专栏中配置的书籍信息优先
            if (item.getSpecialColumnItem() != null) {
                Map<String, SpecialColumnItem.SpecialColumnBookExInfo> bookMap = item.getSpecialColumnItem().bookIdBookInfoMap;
                // The map is keyed by the book id as a string, so BookId 123 is looked up as
                // "123"; a null entry leaves the store values in place.
                if (bookMap != null && bookMap.containsKey(String.valueOf(bookId))) {
                    SpecialColumnItem.SpecialColumnBookExInfo bookExInfo = bookMap.get(String.valueOf(bookId));
                    if (bookExInfo != null) {
                        name = bookExInfo.bookName == null ? "" : bookExInfo.bookName;
                        author = bookExInfo.authorName == null ? "" : bookExInfo.authorName;
                        // Empties the store-built category so the column values replace it rather
                        // than being appended to it.
                        category.setLength(0);
                        category.append(bookExInfo.categoryName).append("·").append(bookExInfo.bookStatus);
                    }
                }
            }

            nameView.setText(name);
            // The author is formatted into the format_zhu string resource, and a trailing space is
            // added.
            authorView.setText(context.getString(R.string.format_zhu, author) + " ");
            categoryView.setText(category);

            // Sets the button state on every bind, so a recycled view shows the state of the
            // current book rather than the previous one.
            updateShelfButton(bookStoreItem);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(bookStoreItem);
                    AppConfigHolder.getInstance().setToken("专栏详情");
                    Intent intent = new Intent();
                    intent.setClass(context, QDBookDetailActivity.class);
                    intent.putExtra("ShowBookDetailItem", showBookDetailItem);
                    ((BaseActivity)context).startActivityForResult(intent, 1029);
                    // Each listener reports the book id to UedasUidLoader under its own event name
                    // after doing its main action.
                    UedasUidLoader.track("qd_C183", false, new IdNamePair(20161017, String.valueOf(bookStoreItem.BookId)));
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToShelf(bookStoreItem);
                    UedasUidLoader.track("qd_C184", false, new IdNamePair(20161017, String.valueOf(bookStoreItem.BookId)));
                }
            });
        }

        // Runs even when there is no book, passing bookId 0 and defaultcover for both drawable
        // arguments.
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
    }

    /**
     * Same binding as bindData, but for a book passed in; it also tolerates a null holder item,
     * skipping only the column overrides.
     */
    public void setBookItem(final BookStoreItem bookStoreItem) {
        long bookId = 0;
        if (bookStoreItem != null) {
            bookId = bookStoreItem.BookId;
            String name = bookStoreItem.BookName == null ? "" : bookStoreItem.BookName;
            String author = bookStoreItem.AuthorName == null ? "" : bookStoreItem.AuthorName;
            StringBuffer category = new StringBuffer();
            if (bookStoreItem.CategoryName != null && bookStoreItem.CategoryName.length() > 0) {
                category.append(bookStoreItem.CategoryName).append("·").append(bookStoreItem.BookStatus);
            } else {
                category.append(bookStoreItem.BookStatus);
            }

            //专栏中配置的书籍信息优先
            if (item != null && item.getSpecialColumnItem() != null) {
                Map<String, SpecialColumnItem.SpecialColumnBookExInfo> bookMap = item.getSpecialColumnItem().bookIdBookInfoMap;
                if (bookMap != null && bookMap.containsKey(String.valueOf(bookId))) {
                    SpecialColumnItem.SpecialColumnBookExInfo bookExInfo = bookMap.get(String.valueOf(bookId));
                    if (bookExInfo != null) {
                        name = bookExInfo.bookName == null ? "" : bookExInfo.bookName;
                        author = bookExInfo.authorName == null ? "" : bookExInfo.authorName;
                        category.setLength(0);
                        category.append(bookExInfo.categoryName).append("·").append(bookExInfo.bookStatus);
                    }
                }
            }

            nameView.setText(name);
            authorView.setText(context.getString(R.string.format_zhu, author) + " ");
            categoryView.setText(category);

            updateShelfButton(bookStoreItem);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(bookStoreItem);
                    AppConfigHolder.getInstance().setToken("专栏详情");
                    Intent intent = new Intent();
                    intent.setClass(context, QDBookDetailActivity.class);
                    intent.putExtra("ShowBookDetailItem", showBookDetailItem);
                    // Unlike bindData, this path uses plain startActivity, so no result comes back
                    // and any Context works.
                    context.startActivity(intent);

                    UedasUidLoader.track("qd_C183", false, new IdNamePair(20161017, String.valueOf(bookStoreItem.BookId)));
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToShelf(bookStoreItem);
                    UedasUidLoader.track("qd_C184", false, new IdNamePair(20161017, String.valueOf(bookStoreItem.BookId)));
                }
            });
        }

        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
    }

    /**
     * IsInShelf == 1 is the only in-shelf value: it disables the button and shows the yizaishujia
     * text, while any other value enables it. Both states keep white text and swap only the
     * background.
     */
    private void updateShelfButton(final BookStoreItem bookStoreItem) {
        if (bookStoreItem.IsInShelf == 1) {
            addButton.setEnabled(false);
            addButton.setText(context.getResources().getString(R.string.yizaishujia));
            addButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            addButton.setBackgroundResource(R.drawable.color_f89c92_f89c92);
        } else {
            addButton.setEnabled(true);
            addButton.setText(context.getResources().getString(R.string.jiaru_shujia));
            addButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            addButton.setBackgroundResource(R.drawable.color_ed424b_ff6857);
        }
    }

    private void addToShelf(final BookStoreItem bookStoreItem) {
        // The shelf lookup and the add run off the UI thread on the pool from getInstance(0); only
        // the button refresh is posted back.
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                // A null conversion ends the task with no toast and no button change.
                BookItem bookItem = bookStoreItem.changeToBookItem();
                if (bookItem != null) {
                    if (!BookShelfManager.getInstance().isInShelf(bookItem.QDBookId)) {
                        if (bookItem != null) {
                            if (BookShelfManager.getInstance().addBook(bookItem, false)) {
                                bookStoreItem.IsInShelf = 1;
                                QDToast.show(rootView.getContext(), rootView.getResources().getString(R.string.jiaru_shujiachenggong), true);
                            } else {
                                QDToast.show(rootView.getContext(), rootView.getResources().getString(R.string.jiaru_shujiashibai), 0);
                            }
                        } else {
                            QDToast.show(rootView.getContext(), rootView.getResources().getString(R.string.jiaru_shujiashibai), 0);
                        }
                    } else {
                        // A book already on the shelf counts as success: the flag is set and the
                        // success toast is shown without adding it again.
                        bookStoreItem.IsInShelf = 1;
                        QDToast.show(rootView.getContext(), rootView.getResources().getString(R.string.jiaru_shujiachenggong), true);
                    }
                    // The refresh is posted only when the context is an Activity; otherwise the
                    // flag is updated but the button keeps its old look until the next bind.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateShelfButton(bookStoreItem);
                            }
                        });
                    }
                }
            }
        });
    }
}
