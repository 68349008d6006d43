/*
 * Renders a special-column detail page as a mixed RecyclerView list. Each SpecialColumnDetailItem
 * carries an integer type, which getContentItemViewType passes straight through so that
 * onCreateContentItemViewHolder can inflate the matching layout and holder. setItems replaces the
 * backing list and triggers a full refresh. Binding then picks its branch by the holder's class
 * and feeds comment holders, detail holders and the "more" entry from the item at the same
 * position. The title row's view is remembered so that getTitle can read its text later, which
 * works only after a type-10 row has been created.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SpecialColumnDetailItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SpecialColumnCommentsActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.MoreEntryViewHolder;
import com.jaltelio.QDReader.ui.viewholder.SpecialColumnCommentHolder;
import com.jaltelio.QDReader.ui.viewholder.TitleEmptyViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.AuthorHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.BookStoreViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.CopyrightViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.EmptyViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.ImageHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.RichTextViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.SpecialColumnDetailHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.SpecialColumnItemHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.SpecialColumnTitleViewHolder;

import java.util.List;

public class SpecialColumnDetailAdapter extends BaseRecyclerAdapter {
    /**
     * Null until setItems is called; every accessor below treats a null list as having no rows.
     */
    private List<SpecialColumnDetailItem> items;
    /**
     * Set only when a type-10 holder is created, and replaced each time another one is created.
     */
    private View titleView;

    public SpecialColumnDetailAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later edits to that list show
     * only after another notify call.
     */
    public void setItems(List<SpecialColumnDetailItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getDetailItem(position);
    }

    @Override
    protected int getContentItemViewType(int position) {
        // The item's own type value becomes the view type, so the numbers tested in
        // onCreateContentItemViewHolder must match the values that items report.
        if (items != null)
            return items.get(position).getType();
        else
            return 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Placeholder used only by the fallback EmptyViewHolder branch; every other branch
        // replaces it with an inflated layout, and type 10 uses titleView instead.
        View v= new View(context);
        // Known types are 10, 11, 12, 13, 14, 15, 1, 2, 3 and 16, each with its own layout and
        // holder; any other value, including the 0 returned when no list is set, falls through to
        // an empty holder.
        if (viewType == 10) {
            // Kept in a field so that getTitle can find the title text view later.
            titleView = inflater.inflate(R.layout.item_special_column_detail_title, parent, false);
            holder = new SpecialColumnTitleViewHolder(titleView, context);
        } else if (viewType == 11) {
            v = inflater.inflate(R.layout.item_special_column_detail_author, parent, false);
            holder = new AuthorHolder(v, context, 0);
        } else if (viewType == 12) {
            v = inflater.inflate(R.layout.item_special_column_detail_copyright, parent, false);
            holder = new CopyrightViewHolder(v, context);
        } else if (viewType == 13) {
            v = inflater.inflate(R.layout.item_special_column, parent, false);
            holder = new SpecialColumnItemHolder(v, 0);
        } else if (viewType == 14) {
            v = inflater.inflate(R.layout.item_special_list_comment, parent, false);
            holder = new SpecialColumnCommentHolder(v);
        } else if (viewType == 15) {
            v = inflater.inflate(R.layout.item_common_list_title, parent, false);
            String name = context.getString(R.string.xiangugan_zhuanlan_wenzhang);
            holder = new TitleEmptyViewHolder(v, name, true);
        } else if (viewType == 1) {
            v = inflater.inflate(R.layout.item_special_column_detail_text, parent, false);
            holder = new RichTextViewHolder(v);
        } else if (viewType == 2) {
            v = inflater.inflate(R.layout.item_special_column_detail_book, parent, false);
            holder = new BookStoreViewHolder(v, context);
        } else if (viewType == 3) {
            v = inflater.inflate(R.layout.item_richtext_bitmap_layout, parent, false);
            holder = new ImageHolder(v, context);
        } else if (viewType == 16) {
            v = inflater.inflate(R.layout.qd_common_list_footer_btn_layout, parent, false);
            holder = new MoreEntryViewHolder(v, 3);
        } else {
            holder = new EmptyViewHolder(v);
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getDetailItem returns null when no list is set, so binding is skipped in that case; a
        // position past the end of the list would throw from List.get instead.
        final SpecialColumnDetailItem item = getDetailItem(position);
        if (item == null) {
            return;
        }
        // Holders are matched by class, not by view type; a holder that is none of these three
        // kinds gets no data here.
        if (holder instanceof SpecialColumnCommentHolder) {
            SpecialColumnCommentHolder commentHolder = (SpecialColumnCommentHolder) holder;
            commentHolder.bind(item.getSpecialColumnCommentsItem(), position, item.getCommentCount());
            commentHolder.setTitleVisibility(item.getIsFirstComment(), item.getHasMoreComment());
        } else if (holder instanceof SpecialColumnDetailHolder) {
            SpecialColumnDetailHolder detailHolder = (SpecialColumnDetailHolder) holder;
            detailHolder.bind(item, position);
            // bind and bindData are called in this order on every bind of the row.
            detailHolder.bindData();
        } else if (holder instanceof MoreEntryViewHolder) {
            MoreEntryViewHolder moreHolder = (MoreEntryViewHolder) holder;
            // The label is the localized string followed by the count in parentheses; for example,
            // a count of 42 appends "(42)".
            moreHolder.setSkipText(context.getString(R.string.chakangengduo) +
                    "(" + item.getCommentCount() + ")");
            // A fresh listener is set on every bind and captures the final item, so a click always
            // opens the comments for the item most recently bound to this row.
            moreHolder.setSkipClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SpecialColumnCommentsActivity.class);
                    // The extras go under the literal keys "id" and "CommentCount", so renaming
                    // either key changes what the launched activity receives.
                    intent.putExtra("id", item.getSpecialColumnCommentsItem().columnId);
                    intent.putExtra("CommentCount", item.getCommentCount());
                    context.startActivity(intent);
                }
            });
        }
    }

    public SpecialColumnDetailItem getDetailItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside the list.
        return items == null ? null : items.get(position);
    }

    public String getTitle() {
        // Reads the text from the last created title row; titleView is still null, and this
        // throws, if no type-10 row has been created yet.
        return ((TextView) titleView.findViewById(R.id.tvTitle)).getText().toString();
    }
}
