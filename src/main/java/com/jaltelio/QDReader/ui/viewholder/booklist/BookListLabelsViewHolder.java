/*
 * Fills one section of a list with a titled grid of book-list labels. bindLabels takes the label
 * list from the show item and uses the first label's Des as the section title. It then configures
 * the shared BookLabelHelper singleton with three columns, display mode 1 and item ratio
 * 0.5833333. Finally it has the helper lay the labels into the PredicateLayout together with the
 * adapter.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.helper.BookLabelHelper;
import com.jaltelio.QDReader.component.entity.BookListLabelItem;
import com.jaltelio.QDReader.component.entity.BookListLabelShowItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.customerview.PredicateLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;

public class BookListLabelsViewHolder extends BaseViewHolder {

    PredicateLayout labelLayout;

    TextView titleView;

   private ArrayList<BookListLabelItem> labelItems = new ArrayList<>();

    BaseRecyclerAdapter adapter;

    public BookListLabelsViewHolder(View itemView) {
        super(itemView);
        labelLayout=(PredicateLayout) itemView.findViewById(R.id.predicateLayout);
        titleView=(TextView) itemView.findViewById(R.id.titleTxv);
    }

    public void bindLabels(BookListLabelShowItem labelShowItem,final int index,final BaseRecyclerAdapter adapter) {
        if(labelShowItem==null) return;

        labelItems=labelShowItem.itemList;
        // A null or empty list returns before the adapter is stored or the title changes, leaving
        // the previous bind's title on screen.
        if(labelItems==null||labelItems.size()<=0) return;
        this.adapter=adapter;
        // The title is only overwritten when the first label's Des is not blank.
        if (!FormatUtils.isBlank(labelItems.get(0).Des)) {
            titleView.setText(labelItems.get(0).Des);
        }
        // The helper is reached through getInstance and keeps these settings between calls, so
        // they are set again right before each fillLabels.
        BookLabelHelper.getInstance().setColumnCount(3);
        BookLabelHelper.getInstance().setDisplayMode(1);
        BookLabelHelper.getInstance().setItemRatio(0.5833333f);
        BookLabelHelper.getInstance().fillLabels(rootView.getContext(),labelItems,labelLayout,adapter);
    }
}
