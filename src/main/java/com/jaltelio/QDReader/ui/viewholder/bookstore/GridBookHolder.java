/*
 * Renders a book store section as a title bar over a QDNestedGridView of books backed by a
 * RankGridAdapter. bindContent sets the title, the more label and the title-bar link from
 * dynamicItem. When there are books, it also builds a new adapter and installs item-click and
 * exposure scroll listeners on the grid. A tapped cell opens the book detail screen, and exposed
 * cells are reported to the hosting BaseActivity under this holder's subtitle.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.ListViewScrollListener;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.widget.gridview.QDNestedGridView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RankGridAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;

import java.util.ArrayList;

public class GridBookHolder
        extends BookStoreBaseViewHolder {
    /**
     * Keeps the bound list so the item-click listener can map a position back to its book.
     */
    private ArrayList<BookStoreItem> books;
    private TextView moreText;
    private TextView titleText;
    private QDNestedGridView gridView;
    private RelativeLayout titleLayout;

    public GridBookHolder(View rootView, String subtitle) {
        super(rootView, subtitle);

        this.moreText = ((TextView) rootView.findViewById(R.id.tvMore));
        this.titleText = ((TextView) rootView.findViewById(R.id.tvTitle));
        this.gridView = ((QDNestedGridView) rootView.findViewById(R.id.gridView));
        this.titleLayout = ((RelativeLayout) rootView.findViewById(R.id.titleLayout));
    }

    @Override
    public void bindContent(final int code) {
        // Stored even when null or empty; the grid itself is updated further down only when the
        // list has books.
        this.books = this.dynamicItem.BookList;

        if ((this.dynamicItem.ActionTitle != null) && (!TextUtils.isEmpty(this.dynamicItem.ActionTitle))) {
            this.moreText.setText(this.dynamicItem.ActionTitle);
        } else {
            this.moreText.setText("");
        }

        if ((this.dynamicItem.Title != null) && (!TextUtils.isEmpty(this.dynamicItem.Title))) {
            this.titleText.setText(this.dynamicItem.Title);
        } else {
            this.titleText.setText("");
        }
        TextViewUtil.applyBoldFont(this.titleText);

        String actionUrl = this.dynamicItem.ActionUrl;
        // A missing link, including the literal "null" in any case, hides the more label and
        // disables the title bar.
        if ((actionUrl != null) && (!TextUtils.isEmpty(actionUrl)) && (!actionUrl.equalsIgnoreCase("null"))) {
            this.moreText.setVisibility(View.VISIBLE);
            this.titleLayout.setEnabled(true);
        } else {
            this.moreText.setVisibility(View.GONE);
            this.titleLayout.setEnabled(false);
        }

        this.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads ActionUrl at click time, so it follows the item bound most recently.
                if (GridBookHolder.this.dynamicItem != null) {
                    GridBookHolder.this.openLinkDefault(GridBookHolder.this.dynamicItem.ActionUrl);
                }
            }
        });

        // With a null or empty list, the grid keeps the adapter and listeners from an earlier
        // bind.
        if ((this.books != null) && (this.books.size() > 0)) {
            // A new adapter is created on every bind that has books, and it carries the section's
            // SiteId.
            RankGridAdapter adapter = new RankGridAdapter(this.context, this.books);
            adapter.setSiteId(this.dynamicItem.SiteId);
            this.gridView.setAdapter(adapter);

            this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes this.books, the same list given to the adapter above, and a
                    // later bind with books replaces both together.
                    BookStoreItem item = GridBookHolder.this.books.get(position);
                    ShowBookDetailItem detailItem = new ShowBookDetailItem(item);
                    QDBookDetailActivity.start(GridBookHolder.this.context, detailItem);
                }
            });
            // Each bind with books replaces the grid's scroll listener. Reports are dropped when
            // the context is not a BaseActivity.
            this.gridView.setOnScrollListener(new ListViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> list) {
                    if ((GridBookHolder.this.context instanceof BaseActivity))
                        ((BaseActivity) GridBookHolder.this.context).withList(GridBookHolder.this.subtitle, list);
                }
            }));
        }
    }
}
