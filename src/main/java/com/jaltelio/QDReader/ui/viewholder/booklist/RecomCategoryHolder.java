/*
 * Renders one label in a category picker and handles its click. In mode 1 a click reports the
 * clicked text and the selected category's label id to the listener. It then marks only that
 * category checked in the shared list and refreshes the adapter. In any other mode a click only
 * toasts the holder's label text when it is not blank. Mode, label and selected index arrive
 * through setters before any click.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDRecomBooklistCategoryItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDRecomBookListCategoryActivity;
import com.jaltelio.QDReader.ui.adapter.RecomBookListCategoryAdapter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.List;

public class RecomCategoryHolder extends BaseViewHolder implements View.OnClickListener {

    public TextView textView;
    public View rootView;

    private Context context;

    private RecomBookListCategoryAdapter adapter;
    /**
     * The same list instance passed to the constructor; refreshCategories changes its items'
     * mChecked flags in place.
     */
    private List<QDRecomBooklistCategoryItem> categories;

    private QDRecomBookListCategoryActivity.LabelSelectListener listener;

    private String label;
    private int mode;
    /**
     * Index of this row in categories; in mode 1 it must lie within the list's bounds for get to
     * succeed.
     */
    private int selectedIndex;

    public RecomCategoryHolder(View view, Context context, QDRecomBookListCategoryActivity.LabelSelectListener listener,
                               RecomBookListCategoryAdapter adapter, List<QDRecomBooklistCategoryItem> categories) {
        super(view);
        this.context = context;
        this.adapter = adapter;
        this.categories = categories;

        rootView = view.findViewById(R.id.rootView);
        textView = (TextView) view.findViewById(R.id.txItem);
        itemView.setOnClickListener(this);
        textView.setOnClickListener(this);
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private void refreshCategories() {
        if (categories != null && adapter != null) {
            // Only selectedIndex becomes checked: with four categories and index 2, the flags
            // become false, false, true, false.
            for (int index = 0; index < categories.size(); index++) {
                categories.get(index).mChecked = (selectedIndex == index);
            }
            adapter.setItems(categories);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Both itemView and the text view use this listener, but a click acts only when the
        // clicked view's id is txItem or rootView.
        if (v.getId() == R.id.txItem ||v.getId() == R.id.rootView) {
            if (mode == 1) {
                if (listener != null) {
                    listener.onLabelSelected(textView.getText().toString(),
                        categories != null && categories.get(selectedIndex) != null ? categories.get(selectedIndex).mLabelId : 0L);
                }
                refreshCategories();
            } else {
                if (!FormatUtils.isBlank(label)) {
                    QDToast.show(context, label, 1);
                }
            }
        }
    }
}
