/*
 * Lists an author's books, one row each, and hands each book bean to AuthorBookItemViewHolder
 * after stamping it with its row position. setBooks swaps the list and refreshes the whole view.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.homepage.AuhtorBookListBean;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.homepage.AuthorBookItemViewHolder;

import java.util.List;

public class AuthorBooksAdapter extends BaseRecyclerAdapter {
    private List<AuhtorBookListBean> books;

    @Override
    public Object getItem(int index) {
        return getBook(index);
    }

    public AuthorBooksAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        // A null list gives zero rows, so the adapter can be attached before any data arrives.
        return books == null ? 0 : books.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.v7_homepage_author_writed_books_list_item, parent, false);
        AuthorBookItemViewHolder viewHolder = new AuthorBookItemViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AuhtorBookListBean bookListBean = getBook(position);
        if (bookListBean != null) {
            // The row position is written onto the bean before binding, so the holder can read
            // which row it is in.
            bookListBean.setPos(position);
            ((AuthorBookItemViewHolder) viewHolder).bindBookItem(bookListBean);
        }


    }

    public AuhtorBookListBean getBook(int index) {
        if (books == null) {
            return null;
        }
        return books.get(index);
    }

    /**
     * The list is kept by reference, and null is accepted, giving an empty list;
     * notifyDataSetChanged redraws every row.
     */
    public void setBooks(List<AuhtorBookListBean> books) {
        this.books = books;
        notifyDataSetChanged();
    }
}
