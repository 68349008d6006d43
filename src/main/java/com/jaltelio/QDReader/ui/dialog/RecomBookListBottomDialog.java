/*
 * Shows the user's recommended book lists in a bottom sheet built on a RecyclerView. setItems and
 * setBookDetail only store their values; bindAdapter passes them to the adapter, together with a
 * reference to this dialog, when the content view is created. Both setters must therefore be
 * called before that point.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDCustomHeightRecycleView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RecomBookListMineTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecomBookListBottomDialog extends BaseDialogBuilder {
    private View rootView;

    /**
     * Keeps its own context and an inflater made from it, rather than relying on inherited fields.
     */
    private Context dialogContext;
    private LayoutInflater layoutInflater;
    private QDCustomHeightRecycleView recyclerView;
    private List<QDRecomBookListMineTabItem> items = new ArrayList<>();
    private RecomBookListMineTabAdapter adapter;
    private ShowBookDetailItem bookDetail;

    public RecomBookListBottomDialog(Context dialogContext) {
        super(dialogContext);
        this.dialogContext = dialogContext;
        this.layoutInflater = LayoutInflater.from(dialogContext);
    }

    @Override
    public void show() {
        showWithMargins(0, 0);
    }

    @Override
    protected View createContentView() {
        rootView = layoutInflater.inflate(R.layout.recom_booklist_bottom_layout, null);

        initRecyclerView();
        return rootView;
    }

    /**
     * Only the field reference is replaced; after the content view exists, nothing here passes the
     * new list to the adapter.
     */
    public void setItems(List<QDRecomBookListMineTabItem> items) {
        this.items = items;
    }

    public void setBookDetail(ShowBookDetailItem bookDetail) {
        this.bookDetail = bookDetail;
    }

    private void initRecyclerView() {
        recyclerView = (QDCustomHeightRecycleView) rootView.findViewById(R.id.container);
        // The custom view's setLayoutManager takes a Context rather than a LayoutManager.
        recyclerView.setLayoutManager(dialogContext);
        bindAdapter();
    }

    private void bindAdapter() {
        // The adapter is created once and reused if bindAdapter runs again.
        if (adapter == null) {
            adapter = new RecomBookListMineTabAdapter(dialogContext);
        }
        // setItems runs both before and after setAdapter; notifyDataSetChanged then redraws with the
        // current items.
        adapter.setItems(items);
        adapter.setDetailItem(bookDetail);
        adapter.setDialog(this);
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
