/*
 * Shows an author search result: the author name, highlighted where it contains the keyword, with
 * a nested vertical list of that author's books underneath. Tapping the row opens the author's
 * home page activity and sends a tracking event. Tapping a book opens its detail page and sends
 * another event. The book adapter is created once per holder. Each bind() hands it the item's book
 * list, which it sorts so that books already on the shelf come first. The nested list is then
 * sized to 44dp per book, or hidden when the author has no books.
 */
package com.jaltelio.QDReader.ui.viewholder.search.item;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDHomePageInfoActivity;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AuthorViewHolder extends SearchItemViewHolder {

    private View rootView;  // 点击区域
    private TextView nameView;
    private RecyclerView bookList;

    /* 作者作品adapter */
    private AuthorBookAdapter bookAdapter;

    public AuthorViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.author_item);
        nameView = (TextView) itemView.findViewById(R.id.authorName);
        bookList = (RecyclerView) itemView.findViewById(R.id.author_books);
        initBookList();
    }

    /**
     * Only creates the adapter and layout manager. The adapter is attached in bind() and only when
     * the item has books, so an author with no books never gets an adapter set on the list.
     */
    private void initBookList() {
        bookAdapter = new AuthorBookAdapter(); // 初始化adapter

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        bookList.setLayoutManager(layoutManager);
    }

    @Override
    public void bind() {
        if (item != null) {
            // The name is highlighted only when the keyword is non-empty and occurs in AuthorName;
            // otherwise it is set as plain text.
            if (TextUtils.isEmpty(keyword)) {
                nameView.setText(item.AuthorName);
            } else {
                if (item.AuthorName.contains(keyword)) {
                    DateFormatUtil.highlightText(item.AuthorName, keyword, nameView);
                } else {
                    nameView.setText(item.AuthorName);
                }
            }

            // A new listener replaces the old one on every bind. It reads the holder's item and
            // context fields at tap time, so it always acts on the item bound most recently.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AuthorViewHolder.this.context == null) { return; }

                    Intent intent = new Intent(context, QDHomePageInfoActivity.class);
                    intent.putExtra("AuthorName", item.AuthorName);
                    intent.putExtra("AuthorId", item.AuthorId);
                    context.startActivity(intent);

                    // The event is sent after the activity starts. It carries the item's AlgInfo
                    // and keyword and the constant "search" as values.
                    UedasUidLoader.track("qd_G30", false
                            , new IdNamePair(20161024, item.AlgInfo)
                            , new IdNamePair(20161025, item.keyword)
                            , new IdNamePair(20162009, "search"));
                }
            });

            if (item.AuthorBooks != null && item.AuthorBooks.size() > 0) {
                // setBooks keeps the item's own list and sorts it in place, so item.AuthorBooks is
                // reordered as well.
                bookAdapter.setBooks(item.AuthorBooks);
                bookList.setAdapter(bookAdapter);
                bookAdapter.notifyDataSetChanged();

                //按作品数量设置RecyclerView的高度，每条44dp
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT
                        , DensityUtil.dpToPx(item.AuthorBooks.size() * 44));
                // Worked example: with 3 books the list gets a height of dpToPx(132) and a 44dp
                // top margin, so the rows are not scrolled inside a fixed box.
                lp.setMargins(0, DensityUtil.dpToPx(44.0F), 0, 0);
                bookList.setLayoutParams(lp);
                bookList.setVisibility(View.VISIBLE);
            } else {
                // clearBooks drops the adapter's reference to the list from an earlier bind,
                // leaving that list itself untouched.
                bookAdapter.clearBooks();
                // Drops the row views already laid out, so the hidden list keeps no views from the
                // previous author.
                bookList.removeAllViews();
                bookList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row holder for one book, showing only its title.
     */
    class AuthorBookViewHolder extends RecyclerView.ViewHolder {
        public TextView bookName;

        public AuthorBookViewHolder(View itemView) {
            super(itemView);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
        }
    }

    /**
     * Adapter over one author's books. It shares the outer holder's context for inflation and
     * navigation.
     */
    private class AuthorBookAdapter extends RecyclerView.Adapter {

        private List<BookItem> books;

        /**
         * One listener is shared by all book rows. It learns which book was tapped only from the
         * view tag that bindItem stores, so that tag must unbox as a long.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long bookId = (long) v.getTag();

                ShowBookDetailItem bookDetailItem = new ShowBookDetailItem(bookId);
                // Uses the outer holder's item view context to open the detail page for the tapped
                // book id.
                QDBookDetailActivity.start(AuthorViewHolder.this.itemView.getContext(), bookDetailItem);

                UedasUidLoader.track("qd_G47", false,
                        new IdNamePair(20161017, String.valueOf(bookId)));
            }
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AuthorBookViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public AuthorBookViewHolder inflateItemView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.search_autocomplete_author_books_item_view, null);
            return new AuthorBookViewHolder(view);
        }

        /**
         * A null entry leaves the row's views and click listener as they were from any earlier use
         * of that row.
         */
        public void bindItem(AuthorBookViewHolder holder, int position) {
            BookItem item = books.get(position);
            if (item != null) {
                holder.bookName.setText(item.BookName);
                holder.itemView.setTag(item.QDBookId);
                holder.itemView.setOnClickListener(clickListener);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 while books is null, which is how clearBooks empties the list.
            return books != null ? books.size() : 0;
        }
        /**
         * Stores the caller's list itself. A null or empty list is stored as-is and not sorted.
         */
        public void setBooks(List<BookItem> books) {
            this.books = books;

            if (this.books == null || this.books.size() <= 0) {
                return ;
            }

            // 已在书架中的作品排在前面
            Collections.sort(this.books, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareBooks((BookItem) o1, (BookItem) o2);
                }

                public int compareBooks(BookItem lhs, BookItem rhs) {
                    // The default 1 covers two cases: lhs not on the shelf while rhs is, and lhs
                    // null while rhs is not. Trace: lhs on shelf, rhs not gives -1; neither on
                    // shelf gives 0; lhs off, rhs on gives 1.
                    int flag = 1;
                    if (lhs == null && rhs == null) {
                        flag = 0;
                    } else if (lhs != null && rhs != null) {
                        // Each comparison asks BookShelfManager about both books, with BookId cast
                        // to long for the lookup.
                        boolean isLhs = BookShelfManager.getInstance().isInShelf((long) lhs.BookId);
                        boolean isRhs = BookShelfManager.getInstance().isInShelf((long) rhs.BookId);

                        if (isLhs && isRhs) {
                            flag = 0;
                        } else if(isLhs) {
                            flag = -1;
                        } else if (!isRhs) {
                            flag =0;
                        }
                    } else if(lhs != null) {
                        // A non-null book sorts ahead of a null entry, so nulls end up at the
                        // back.
                        flag = -1;
                    }

                    return flag;
                }
            });
        }

        public void clearBooks() {
            if (books != null) {
                books = null;
            }
            // Notifies even when books was already null, so the list redraws as empty either way.
            notifyDataSetChanged();
        }
    }

}
