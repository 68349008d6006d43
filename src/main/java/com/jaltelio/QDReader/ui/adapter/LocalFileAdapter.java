/*
 * Lists FileItem entries and marks the files whose FullName is already in the shelf name list.
 * Entries with Type 1 or below show only their name. Other entries also show their path, size and
 * an action label, styled by whether they are on the shelf. Row taps go to an optional
 * OnViewPositionListener set through setListener.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.bll.listener.OnViewPositionListener;
import com.jaltelio.QDReader.component.entity.FileItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.FileListViewHolder;

import java.util.ArrayList;

public class LocalFileAdapter extends BaseRecyclerAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<FileItem> files;
    /**
     * Full names already on the shelf. This list must be non-null whenever a row with Type above 1
     * is bound, because contains is called on it.
     */
    ArrayList<String> shelfFullNames;
    boolean selectMode;
    private OnViewPositionListener listener;

    /**
     * Delegates to createItemHolder, which is protected so a subclass can supply a different
     * holder.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public LocalFileAdapter(Context context, ArrayList<FileItem> files, ArrayList<String> shelfFullNames) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initData(files, shelfFullNames);
    }

    /**
     * A null files list is replaced with an empty one so getContentItemCount can call size.
     * shelfFullNames is stored as given.
     */
    private void initData(ArrayList<FileItem> files, ArrayList<String> shelfFullNames) {
        this.shelfFullNames = shelfFullNames;

        if (files != null)
            this.files = files;
        else
            this.files = new ArrayList<>();
    }

    /**
     * Unlike initData, this stores the list as given. It must not be null, because
     * getContentItemCount calls size on it without a check.
     */
    public void setFiles(ArrayList<FileItem> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public FileItem getFile(int position) {
        return files.get(position);
    }

    @Override
    protected int getContentItemCount() {
        return files.size();
    }

    protected FileListViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_local_files, parent, false);
        return new FileListViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final FileListViewHolder fileHolder = (FileListViewHolder) holder;
        // The click listener is attached only if a listener was set before this row was bound. It
        // reports constant arguments 1 and 1 along with the position captured at bind time.
        if (listener != null) {
            fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPositionChanged(fileHolder.itemView, 1, 1, position);
                }
            });
        }
        FileItem item = files.get(position);

        fileHolder.pathText.setText(item.Path);
        // The path is first hidden when blank, then hidden again for Type 1 or below whatever its
        // value.
        if (FormatUtils.isBlank(item.Path)) {
            fileHolder.pathText.setVisibility(View.GONE);
        } else {
            fileHolder.pathText.setVisibility(View.VISIBLE);
        }
        fileHolder.nameText.setText(item.FileName);
        if (item.Type <= 1) {
            fileHolder.pathText.setVisibility(View.GONE);
            fileHolder.sizeText.setVisibility(View.GONE);
            fileHolder.actionText.setVisibility(View.GONE);
        } else {
            fileHolder.sizeText.setVisibility(View.VISIBLE);
            fileHolder.sizeText.setText(item.FileSize);

            fileHolder.actionText.setVisibility(View.VISIBLE);
            // On-shelf files get a muted background and grey text; other files get a gradient
            // background and white text.
            if (shelfFullNames.contains(item.FullName)) {
                fileHolder.actionText.setBackgroundResource(R.drawable.round_rectangle_f5f7fa_corner_3_shape);
                fileHolder.actionText.setTextColor(ContextCompat.getColor(context, R.color.color_a3abb8));
                fileHolder.actionText.setText(R.string.yizaishujia);
            } else {
                fileHolder.actionText.setBackgroundResource(R.drawable.gradient_round_rectangle_ed424b_ff6857_corner_3_shape);
                fileHolder.actionText.setTextColor(ContextCompat.getColor(context, R.color.white));
                fileHolder.actionText.setText(R.string.jiaru_shujia);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    /**
     * Affects only rows bound after this call; rows already on screen need a rebind to pick it up.
     */
    public void setListener(OnViewPositionListener viewListener) {
        listener = viewListener;
    }
}
