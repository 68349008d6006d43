/*
 * Shows an author's fans as cells with an avatar and a name, plus an optional single header row
 * that opens a link. setFans supplies the list. The header exists only when the title and the URL
 * given to setHeaderTitle and setHeaderUrl are both non-blank, and tapping it routes the URL
 * through DeepLinkRouter. measureLineHeight inflates one cell without attaching it to learn a
 * cell's height, and caches the result for later calls.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDAuthorFansItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.other.DeepLinkRouter;

import java.util.List;

public class AuthorFansAdapter extends BaseRecyclerAdapter {

    private static final String TAG = AuthorFansAdapter.class.getSimpleName();

    private List<QDAuthorFansItem> fans;
    protected LayoutInflater inflater;
    private Context context;

    private String headerTitle;
    private String headerUrl;
    /**
     * -1 means not yet measured. measureLineHeight fills it once, and later calls return the
     * cached value.
     */
    private int lineHeight = -1;

    public AuthorFansAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        // Returns the fan at that content position, or null when no list is set.
        return getFan(position);
    }

    @Override
    protected int getContentItemCount() {
        return fans == null ? 0 : fans.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int type) {
        View view = inflater.inflate(R.layout.v7_homepage_author_fans_grid_item, viewGroup, false);
        return new FansViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FansViewHolder holder = (FansViewHolder) viewHolder;
        final QDAuthorFansItem item = getFan(position);
        if (item != null) {
            // The divider shows for content positions 0 through 3 and is hidden from position 4
            // on, so only the first four cells show it.
            if(position > 3) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // The same default user drawable is passed for both fallback images.
            GlideLoaderUtil.loadCircle(holder.avatarView, item.mFansImg, R.drawable.user_default, R.drawable.user_default);
            holder.nameView.setText(item.mFansName);
            // A new listener is set on each bind, so a recycled cell reports the user id of the
            // item it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositionChanged(item.mUserId);
                }
            });
        }
    }

    /**
     * The cell is measured with AT_MOST specs bounded by the screen size, so the result is its
     * wrap-content height capped at the screen height. The parent supplies only layout params and
     * resources; the view is not attached to it.
     */
    public int measureLineHeight(ViewGroup parent) {
        if (lineHeight == -1) {
            View view = inflater.inflate(R.layout.v7_homepage_author_fans_grid_item, parent, false);

            DisplayMetrics dm = parent.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            lineHeight = view.getMeasuredHeight();

            Logger.d(TAG, "calculate expect line height:" + lineHeight);

        }
        return lineHeight;
    }

    public QDAuthorFansItem getFan(int position) {
        return fans == null ? null : fans.get(position);
    }

    protected void openUrl(String url) {
        try {
            // Any parse or routing exception is logged and swallowed, so a header URL that fails
            // to route does not end the click with a crash.
            DeepLinkRouter.updateConfig(super.context, Uri.parse(url));
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void onPositionChanged(long year) {

    }

    @Override
    public long getItemId(int i) {
        // Ids are the raw position, so an id does not stay with its item when the list changes.
        return i;
    }

    public void setFans(List<QDAuthorFansItem> fans) {
        this.fans = fans;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    @Override
    protected int getHeaderItemCount() {
        // One header row only when title and URL are both non-blank; otherwise the list starts
        // directly with the fans.
        return FormatUtils.isBlank(headerTitle) || FormatUtils.isBlank(headerUrl) ? 0 : 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.v7_author_fans_header_item, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        // The count rule above already makes the title non-blank whenever a header is bound, so
        // the empty-text fallback does not come into play.
        headerViewHolder.titleView.setText(FormatUtils.isBlank(headerTitle) ? "" : headerTitle);
        headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a URL set after binding is the one opened.
                openUrl(headerUrl);
            }
        });

    }

    class FansViewHolder extends BaseViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        private View divider;

        public FansViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.imgFans);
            nameView = (TextView) view.findViewById(R.id.tvTitle);
            divider = view.findViewById(R.id.divide);
        }
    }

    class HeaderViewHolder extends BaseViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
        }
    }
}
