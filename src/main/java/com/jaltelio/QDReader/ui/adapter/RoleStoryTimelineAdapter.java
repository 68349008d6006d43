/*
 * Renders a role's stories as a timeline whose rows alternate between a top and a bottom label,
 * plus one trailing row that setStories appends. getItemType turns each position into a timeline
 * code that also serves as the view type. The last position, END, gets the shorter last-item
 * layout and a LastStoryViewHolder; every other code gets a StoryViewHolder. setIds should be
 * called before rows are clicked, because clicks open QDRoleStoryDetailActivity with the stored
 * book and role ids.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.StoryItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BookRoleDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDRoleStoryDetailActivity;
import com.jaltelio.QDReader.ui.widget.QDTimeLineView;

import java.util.List;

public class RoleStoryTimelineAdapter extends BaseRecyclerAdapter {
    private long bookId;
    private long roleId;
    private List<StoryItem> stories;
    /**
     * Kept separately so the string lookups and click listeners can reach the Context passed in.
     */
    private Context context;

    public RoleStoryTimelineAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setIds(long bookId, long roleId) {
        this.bookId = bookId;
        this.roleId = roleId;
    }

    // Appends a trailing item: "more" when the list is full, otherwise a prompt to contribute.
    public void setStories(List<StoryItem> stories) {
        // Threshold example: 10 stories get a "more" row, making 11 rows; 9 stories get the
        // contribute-tip row, making 10.
        StoryItem storyItem = new StoryItem();
        if(stories != null && stories.size() >= 10) {
            storyItem.setName(context.getResources().getString(R.string.more));
            storyItem.setType(SHOW_MORE);
        } else {
            storyItem.setName(context.getResources().getString(R.string.tougao));
            storyItem.setType(SHOW_TIP);
        }

        // Appends to the caller's own list, so calling setStories again with the same list adds a
        // second trailing item.
        stories.add(storyItem);
        this.stories = stories;
    }

    @Override
    protected int getContentItemViewType(int position) {
        return getItemType(position, getContentItemCount());
    }

    /**
     * Timeline position codes returned by getItemType and used as view types.
     */
    private static final int START = 1;
    private static final int PASS = 0;
    private static final int END = 2;
    /**
     * Trailing-item kinds stored with StoryItem.setType and compared only against item.getType(),
     * so sharing the values 1 and 2 with START and END does not mix them up.
     */
    private static final int SHOW_TIP = 2;
    private static final int SHOW_MORE = 1;
    private static final int ONLY = 3;

    // Position of an item on the timeline: the only one, the first, the last or in between.
    public static int getItemType(int pos, int count) {
        // Worked example: with count 4, pos 0 is START, pos 1 and 2 are PASS and pos 3 is END;
        // with count 1 the result is ONLY whatever pos is.
        int type = 0;
        if (count == 1) {
            type = ONLY;
        } else if (pos == 0) {
            type = START;
        } else {
            type = (pos == count - 1) ? END : PASS;
        }

        return type;
    }


    @Override
    protected int getContentItemCount() {
        return stories != null ? stories.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // RecyclerView only reuses a holder for the same view type, so the marker set up in the
        // holder's constructor stays matched to its position code.
        if (viewType != END) {
            View view = inflater.inflate(R.layout.item_book_role_story_orientation, parent, false);
            viewHolder = new StoryViewHolder(view, viewType);
        } else {
            View view = inflater.inflate(R.layout.item_book_role_story_orientation_last, parent, false);
            viewHolder = new LastStoryViewHolder(view, viewType);
        }

        return viewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes stories, which already includes the appended trailing item.
        final StoryItem item = stories.get(position);
        int type = getContentItemViewType(position);
        if (type != END) {
            StoryViewHolder viewHolder = (StoryViewHolder) holder;
            // Even positions show the top label and odd positions the bottom one; INVISIBLE rather
            // than GONE keeps the hidden half's space in the layout.
            int leftOrRight = position % 2 ;
            if( leftOrRight == 0){
                viewHolder.topLayout.setVisibility(View.VISIBLE);
                viewHolder.bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.topLayout.setVisibility(View.INVISIBLE);
                viewHolder.bottomLayout.setVisibility(View.VISIBLE);
            }

            if (item != null) {
                // Both labels get the same text; a blank name becomes empty text.
                viewHolder.topName.setText(!FormatUtils.isBlank(item.getName()) ? item.getName() : "");
                viewHolder.bottomName.setText(!FormatUtils.isBlank(item.getName()) ? item.getName() : "");
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every story row opens the same detail page for the book and role from
                        // setIds, not a page for the clicked story.
                        QDRoleStoryDetailActivity.start(context, bookId, roleId);
                    }
                });
            }

        } else {
            LastStoryViewHolder viewHolder = (LastStoryViewHolder) holder;
            // The trailing item's own type, not the view type, decides what the last row shows and
            // does; it is captured as final for the listener.
            final int type2 = item.getType();
            if (type2 == SHOW_MORE) {
                viewHolder.topName.setText(!FormatUtils.isBlank(item.getName()) ? item.getName() : "");
            } else if (type2 == SHOW_TIP) {
                Drawable tucao = ContextCompat.getDrawable(context, R.drawable.v7_ic_xiepinglun_lanse);
                // setCompoundDrawables uses the bounds already set on the drawable, so the icon is
                // fixed to 12dp square here before it is attached to the left of the text.
                tucao.setBounds(0, 0, DensityUtil.dp2px(12f), DensityUtil.dp2px(12f));
                viewHolder.topName.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.length_2));
                viewHolder.topName.setCompoundDrawables(tucao, null, null, null);
                viewHolder.topName.setText(!FormatUtils.isBlank(item.getName()) ? item.getName() : "");
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(type2 == SHOW_MORE){
                        QDRoleStoryDetailActivity.start(context, bookId, roleId);
                    } else if (type2 == SHOW_TIP) {
                        // The tip action needs the adapter to have been created with a
                        // BookRoleDetailActivity as its Context; with any other Context the click
                        // does nothing.
                        if(context instanceof BookRoleDetailActivity) {
                            ((BookRoleDetailActivity) context).showHeader();
                        }
                    }
                }
            });
        }
    }

    @Override
    public Object getItem(int pos) {
        return getStory(pos);
    }

    public StoryItem getStory(int position) {
        // A null list yields null; otherwise List.get throws for positions outside 0 to size - 1.
        return stories != null ? stories.get(position) : null;
    }

    class StoryViewHolder extends RecyclerView.ViewHolder {
        QDTimeLineView timeMarker;
        LinearLayout topLayout;
        LinearLayout bottomLayout;
        TextView topName;
        TextView bottomName;

        public StoryViewHolder(View view, int type) {
            super(view);
            timeMarker = (QDTimeLineView) view.findViewById(R.id.time_marker);
            topLayout = (LinearLayout) view.findViewById(R.id.story_top_layout);
            bottomLayout = (LinearLayout) view.findViewById(R.id.story_bottom_layout);

            topName = (TextView) view.findViewById(R.id.tv_top_story_name);
            bottomName = (TextView) view.findViewById(R.id.tv_bottom_story_name);
            // removeLines receives the view type, so each holder's marker is configured once, when
            // the holder is created.
            timeMarker.removeLines(type);
        }
    }

    /**
     * Holds the views of the last-row layout, which has only a top label.
     */
    class LastStoryViewHolder extends RecyclerView.ViewHolder {
        QDTimeLineView timeMarker;
        LinearLayout topLayout;
        TextView topName;

        public LastStoryViewHolder(View view, int type) {
            super(view);
            timeMarker = (QDTimeLineView) view.findViewById(R.id.time_marker);
            topLayout = (LinearLayout) view.findViewById(R.id.story_top_layout);

            topName = (TextView) view.findViewById(R.id.tv_top_story_name);
            timeMarker.removeLines(type);
        }
    }
}
