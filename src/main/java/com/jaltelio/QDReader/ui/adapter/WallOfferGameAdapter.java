/*
 * Shows a list of game offers with an icon, name, description and a reward that is either a
 * completed label or an amount plus a reward type. The adapter must be created with a
 * BaseActivity, which it uses for tracking, strings and launching the detail screen. Binding
 * stores each row's position in the row view's tag, and onClick reads it back to open the detail
 * screen for that offer. When paging is enabled and the basement flag is set, the footer text is
 * replaced with a basement title.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.WallOfferGameTaskItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.WallOfferGameDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.LoadingMoreViewHolder;

import java.util.List;

public class WallOfferGameAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Cast from the constructor context, so the context must be a BaseActivity.
     */
    private BaseActivity activity;
    private List<WallOfferGameTaskItem> items;
    /**
     * Set through setShowBasement; the footer reads it each time it is bound.
     */
    private boolean showBasement;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public WallOfferGameAdapter(Context ctx) {
        super(ctx);
        activity = (BaseActivity) ctx;
    }

    public void setItems(List<WallOfferGameTaskItem> items) {
        // Stores the reference without notifying the view.
        this.items = items;
    }

    public WallOfferGameTaskItem getItemAt(int position) {
        // Returns null only when no list is set; an out-of-range position throws.
        return items != null ? items.get(position) : null;
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.walloffer_game_list_item, parent, false);
        return new GameViewHolder(itemView);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameViewHolder gameHolder = (GameViewHolder) holder;
        WallOfferGameTaskItem item = getItemAt(position);
        if (item != null) {
            GlideLoaderUtil.load(gameHolder.iconView, item.sicon);
            gameHolder.nameView.setText(item.sname);
            gameHolder.descView.setText(item.sintroduction);

            // The position in this tag is not read anywhere in this adapter.
            gameHolder.downloadLayout.setTag(position);

            // Stage 3 marks a completed offer: the completed label replaces the amount and the
            // type label is hidden.
            if (item.istage == 3) {
                gameHolder.numberView.setText(R.string.yiwancheng);
                gameHolder.typeView.setText("");
                gameHolder.typeView.setVisibility(View.GONE);
            } else {
                gameHolder.typeView.setVisibility(View.VISIBLE);
                // The concatenation with an empty string makes setText take the amount as text
                // rather than as a resource id.
                gameHolder.numberView.setText("" + item.price);

                switch (item.iprizetype) {
                    case 1:
                        gameHolder.typeView.setText(R.string.youxibi);
                        break;
                    case 2:
                        gameHolder.typeView.setText(R.string.jifen);
                        break;
                    case 3:
                        gameHolder.typeView.setText(R.string.jingyanzhi);
                        break;
                    case 4:
                        gameHolder.typeView.setText(R.string.choujiangdaoju);
                        break;
                    // Types 5 and 6 share one label.
                    case 5:
                    case 6:
                        gameHolder.typeView.setText(R.string.game_qidianbi);
                        break;
                }
            }
            // The position in this tag is what onClick passes to openGameDetail.
            gameHolder.itemLayout.setTag(position);
            gameHolder.itemLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The base adapter binds the default footer first; the basement text then overrides its
        // info line.
        super.onBindFooterItemViewHolder(holder, pos);
        // The instanceof check makes the cast below hold whatever footer holder the base adapter
        // created.
        if (loadMoreEnabled && showBasement && holder instanceof LoadingMoreViewHolder) {
            ((LoadingMoreViewHolder) holder).loadingView.getInfoText().setText(activity.getText(R.string.basement_title));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                break;
            case R.id.mMainLayout:
                // The tag is the position stored during binding, unboxed to an int.
                openGameDetail((Integer) v.getTag());
                break;
        }
    }

    private void openGameDetail(int position) {
        // The upper bound guards against a tag from a row bound before the list shrank.
        if (items.size() >= 0 && position < items.size()) {
            // Records the "qd_D18" event through trackOnce before launching the detail screen.
            activity.trackOnce("qd_D18", false);
            Intent intent = new Intent();
            intent.setClass(activity, WallOfferGameDetailActivity.class);
            // The offer's ibagid is passed under the extra key "id", and 112 is the request code.
            intent.putExtra("id", items.get(position).ibagid);
            activity.startActivityForResult(intent, 112);
        }

    }

    public void setShowBasement(boolean showBasement) {
        // Stores the flag only; the footer text changes the next time the footer is bound.
        this.showBasement = showBasement;
    }

    public class GameViewHolder extends BaseViewHolder {
        public RelativeLayout itemLayout;
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public LinearLayout downloadLayout;
        public TextView numberView;
        public TextView typeView;

        public GameViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.mMainLayout);
            iconView = (ImageView) view.findViewById(R.id.icon);
            nameView = (TextView) view.findViewById(R.id.name);
            descView = (TextView) view.findViewById(R.id.text);
            downloadLayout = (LinearLayout) view.findViewById(R.id.download);
            numberView = (TextView) view.findViewById(R.id.number);
            typeView = (TextView) view.findViewById(R.id.type);
        }

    }
}
