/*
 * Renders a book-list detail page as one RecyclerView of mixed rows: a header, a bar of filter
 * labels, book rows, related-list rows and a placeholder for no books. Each
 * RecomBookListDetailItem carries its own viewType, which picks both the holder built in
 * onCreateContentItemViewHolder and the branch taken in onBindContentItemViewHolder. The label bar
 * is kept in a field once created so setCheckedListener can attach a listener to it later, and the
 * stored listener is applied again on every bind. Clicks on the header, book rows and related-list
 * rows all go to the one listener passed to the constructor.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.RecomBookDetail;
import com.jaltelio.QDReader.component.entity.RecomBookListDetailItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.QDRecomBookListDetailHeaderView;
import com.jaltelio.QDReader.ui.view.QDRecomBookListDetailHorizaontalScrollLabelView;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomBookDetailViewHolder;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomBookListSectionViewHolder;

import java.util.List;

public class RecomBookListAdapter2 extends BaseRecyclerAdapter {
    /**
     * Shared by the header view, book rows and related-list rows, so a single handler receives
     * clicks from all of them.
     */
    private View.OnClickListener clickListener;
    /**
     * Holds the most recently created label bar; it is set only when a type 4 holder is created.
     */
    private QDRecomBookListDetailHorizaontalScrollLabelView labelView;
    private QDRecomBookListDetailHorizaontalScrollLabelView.OnCheckedChangedListener checkedListener;
    private List<RecomBookListDetailItem> items;
    /**
     * Passed to book rows on bind; setSelectable does not refresh, so a change shows only on rows
     * bound afterwards.
     */
    private boolean selectable = false;

    public RecomBookListAdapter2(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }


    public void setCheckedListener(QDRecomBookListDetailHorizaontalScrollLabelView.OnCheckedChangedListener listener) {
        this.checkedListener = listener;
        if (labelView != null) {
            labelView.setOnCheckedChangedListener(listener);
        }
    }

    @Override
    protected int getContentItemCount() {
        // A null list counts as empty, so nothing is drawn before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    protected int getContentItemViewType(int position) {
        RecomBookListDetailItem item = items.get(position);
        // A null entry maps to type 0.
        return item != null ? item.viewType : 0;
    }

    // view types: 1 book, 2 relative book, 3 header, 4 label bar, 5 no book added
    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        if (viewType == 3) {
            // The header is built in code rather than inflated, and forwards its outside clicks to
            // the shared listener.
            QDRecomBookListDetailHeaderView view = new QDRecomBookListDetailHeaderView(parent.getContext());
            view.setOutsideOnClickListener(clickListener);
            holder = new HeaderHolder(view);
        } else if (viewType == 4) {
            // Stored in the field before LabelHolder is built, which relies on it to add the
            // divider; padding and height come from dimension resources.
            labelView = new QDRecomBookListDetailHorizaontalScrollLabelView(parent.getContext());
            int padding = context.getResources().getDimensionPixelSize(R.dimen.length_12);
            labelView.setPadding(padding, 0, padding, 0);
            int height = context.getResources().getDimensionPixelSize(R.dimen.length_60);
            labelView.getLayoutParams().height = height;
            holder = new LabelHolder(labelView);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.v7_recom_booklist_detail_no_add_book_item, parent, false);
            holder = new EmptyHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.v7_recom_book_list_detail_book_item_layout, parent, false);
            holder = new RecomBookDetailViewHolder(context, view, clickListener);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.v7_recom_booklist_detail_relative_book_item_layout, parent, false);
            holder = new RecomBookListSectionViewHolder(context, view, clickListener);
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecomBookListDetailItem item = getBookListItem(position);
        if (item != null) {
            // The type is read again from the item so the cast below matches the holder created
            // for this position.
            int type = getContentItemViewType(position);
            switch (type) {
                case 3:
                    HeaderHolder headerHolder = (HeaderHolder) holder;
                    headerHolder.bind(item.mRecomBookDetail);
                    break;
                case 4:
                    LabelHolder labelHolder = (LabelHolder) holder;
                    labelHolder.bind(item.mRecomBookDetail);
                    break;
                case 1:
                    RecomBookDetailViewHolder bookHolder = (RecomBookDetailViewHolder) holder;
                    if (item.book != null) {
                        // The book entity is stamped with its position; the third argument marks
                        // the last row of the whole list, e.g. true for position 9 of 10 items.
                        item.book.setPos(position);
                        bookHolder.bind(item.book, selectable,position == items.size()-1);
                    }
                    break;
                case 2:
                    RecomBookListSectionViewHolder section = (RecomBookListSectionViewHolder) holder;
                    // Related-list rows get the whole item rather than one of its fields.
                    section.bind(item);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return getBookListItem(position);
    }

    public RecomBookListDetailItem getBookListItem(int position) {
        // Unlike getContentItemCount this has no range check, so position must lie inside the
        // list.
        return items == null ? null : items.get(position);
    }

    public void setItems(List<RecomBookListDetailItem> items) {
        // Replaces the list reference and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        QDRecomBookListDetailHeaderView headerView;

        HeaderHolder(View itemView) {
            super(itemView);
            // Only a QDRecomBookListDetailHeaderView is kept; for any other view bind does
            // nothing.
            if (itemView instanceof QDRecomBookListDetailHeaderView) {
                headerView = (QDRecomBookListDetailHeaderView) itemView;
            }
        }

        public void bind(RecomBookDetail item) {
            if (item != null && headerView != null) {
                headerView.bindData(item);
            }
        }
    }

    private class LabelHolder extends RecyclerView.ViewHolder {
        private QDRecomBookListDetailHorizaontalScrollLabelView label;

        LabelHolder(View itemView) {
            super(itemView);

            // Adds a full-width divider one pixel high with equal side margins to the end of the
            // label bar as it is created.
            if (itemView instanceof QDRecomBookListDetailHorizaontalScrollLabelView) {
                label = (QDRecomBookListDetailHorizaontalScrollLabelView) itemView;

                View divider = new View(itemView.getContext());

                int margin_h = context.getResources().getDimensionPixelSize(R.dimen.length_4);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1
                );
                params.leftMargin = params.rightMargin = margin_h;

                // This goes through the labelView field, which onCreateContentItemViewHolder sets
                // to this same view just before constructing the holder.
                labelView.addView(divider);
                divider.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_e6ebf2));
                divider.setLayoutParams(params);
            }

        }

        public void bind(RecomBookDetail item) {
            if (item != null && label != null) {
                // Applying the stored listener here means bars created after setCheckedListener
                // was called also receive it.
                if (checkedListener != null) {
                    label.setOnCheckedChangedListener(checkedListener);
                }

                label.setFilterItems(item.getCategoryListLabelItems());
            }
        }
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {
        /**
         * The placeholder row has no data to bind.
         */
        EmptyHolder(View itemView) {
            super(itemView);

        }
    }

}
