/*
 * Shows a role's story timeline with an optional header of avatars. setUsers fills the header,
 * which exists when either the editor list or the contributor list is non-empty. Binding the
 * header draws up to 9 editor icons and up to 18 contributor slots into flow layouts, and the
 * eighteenth slot is a "more" icon that opens a RoleStoryDialog. setStoryItems supplies the
 * timeline rows, and each row's view type comes from its index and the total count. Tapping a
 * story opens QDReaderActivity at that story's chapter of the constructor's book; neither setter
 * notifies the adapter.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.StoryItem;
import com.jaltelio.QDReader.component.entity.UserInfo;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.dialog.RoleStoryDialog;
import com.jaltelio.QDReader.ui.widget.QDFlowLayout;
import com.jaltelio.QDReader.ui.widget.QDTimeLineView;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.List;

public class RoleStoryAdapter extends BaseRecyclerAdapter
{
  private Context context;
  private List<UserInfo> editors;
  private List<UserInfo> contributors;
  private List<StoryItem> storyItems;
  private long bookId;
  private long chapterId;
  /**
   * Built in the constructor from the same book and chapter ids; the "more" click rebuilds it only
   * if it was set to null.
   */
  private RoleStoryDialog roleStoryDialog;

  public RoleStoryAdapter(Context context, long bookId, long chapterId) {
    super(context);
    this.context = context;
    this.bookId = bookId;
    this.chapterId = chapterId;
    this.roleStoryDialog = new RoleStoryDialog(this.context, bookId, chapterId);
  }

  public void setUsers(List<UserInfo> editors, List<UserInfo> contributors) {
    this.editors = editors;
    this.contributors = contributors;
  }

  public void setStoryItems(List<StoryItem> storyItems) {
    this.storyItems = storyItems;
  }

  @Override
  protected int getHeaderItemCount()
  {
    // The header count is 1 if at least one of the two lists has entries, otherwise 0, so an empty
    // header is never inflated.
    if (((this.editors != null) && (this.editors.size() > 0)) || ((this.contributors != null) && (this.contributors.size() > 0)))
      return 1;
    return 0;
  }

  @Override
  protected int getContentItemCount()
  {
    return this.storyItems != null ? this.storyItems.size() : 0;
  }

  @Override
  public Object getItem(int position)
  {
    return getStoryItem(position);
  }

  public StoryItem getStoryItem(int position)
  {
    // There is no bounds check, so this relies on being given positions below getContentItemCount.
    return this.storyItems != null ? this.storyItems.get(position) : null;
  }

  @Override
  protected int getContentItemViewType(int position)
  {
    // The type encodes the row's place in the timeline, computed from its index and the total.
    // Rows in different places therefore get separate holders, and each holder trims its lines
    // once at creation.
    return QDTimeLineView.getLinePosition(position, getContentItemCount());
  }

  @Override
  protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup viewGroup, int viewType)
  {
    View view = inflater.inflate(R.layout.item_role_story_detail_head, viewGroup, false);
    return new HeadViewHolder(view);
  }

  @Override
  protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    HeadViewHolder headViewHolder = (HeadViewHolder)holder;
    if ((this.editors != null) && (this.editors.size() > 0)) {
      headViewHolder.editorLayout.setVisibility(View.VISIBLE);
      headViewHolder.editorFlow.setRowSpacing(DensityUtil.dp2px(8.0F));
      headViewHolder.editorFlow.setChildSpacing(DensityUtil.dp2px(8.0F));
      // Clearing first is needed because a rebind would otherwise append a second set of icons.
      headViewHolder.editorFlow.removeAllViews();
      // At most 9 editors are shown, e.g. with 12 editors only the first 9 appear.
      for (int i = 0; (i < this.editors.size()) && (i < 9); ++i) {
        UserInfo userInfo = this.editors.get(i);
        final ImageView iconView = new ImageView(this.context);
        GlideLoaderUtil.loadCircle(iconView, userInfo.UserIcon, R.drawable.user_default, R.drawable.user_default);
        headViewHolder.editorFlow.addView(iconView);
        // Layout params exist only once the view has been added, so the 24-dimension size is set
        // after addView.
        iconView.getLayoutParams().height = this.context.getResources().getDimensionPixelOffset(R.dimen.length_24);
        iconView.getLayoutParams().width = this.context.getResources().getDimensionPixelOffset(R.dimen.length_24);
        iconView.setOnClickListener(new View.OnClickListener(  ) {
          @Override
          public void onClick(View v) {
            ActivityLauncher.openBookDetail(RoleStoryAdapter.this.context, userInfo.UserId);
          }
        });
      }
    } else {
      headViewHolder.editorLayout.setVisibility(View.GONE);
    }

    if ((this.contributors != null) && (this.contributors.size() > 0)) {
      headViewHolder.contributorLayout.setVisibility(View.VISIBLE);
      headViewHolder.contributorFlow.setRowSpacing(DensityUtil.dp2px(8.0F));
      headViewHolder.contributorFlow.setChildSpacing(DensityUtil.dp2px(8.0F));
      headViewHolder.contributorFlow.removeAllViews();
      // With 20 contributors the loop makes 18 slots: indexes 0–16 show users and index 17 shows
      // "more". With exactly 18, the eighteenth user is replaced; with 17 or fewer, no "more" icon
      // appears.
      for (int i = 0; (i < this.contributors.size()) && (i < 18); ++i) {
        final UserInfo contributor = this.contributors.get(i);
        ImageView iconView = new ImageView(this.context);
        // the last slot shows a "more" icon that opens the dialog instead of a user
        if (i == 17)
          iconView.setImageResource(R.drawable.v7_ic_role_story_more);
        else {
          GlideLoaderUtil.loadCircle(iconView, contributor.UserIcon, R.drawable.user_default, R.drawable.user_default);
        }
        headViewHolder.contributorFlow.addView(iconView);
        iconView.getLayoutParams().height = this.context.getResources().getDimensionPixelOffset(R.dimen.length_24);
        iconView.getLayoutParams().width = this.context.getResources().getDimensionPixelOffset(R.dimen.length_24);
        // The index is copied into a final local because the anonymous listener can capture only
        // effectively final variables.
        final int itemIndex = i;
        iconView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (itemIndex == 17) {
              if (RoleStoryAdapter.this.roleStoryDialog == null)
                RoleStoryAdapter.this.roleStoryDialog = new RoleStoryDialog(RoleStoryAdapter.this.context, RoleStoryAdapter.this.bookId, RoleStoryAdapter.this.chapterId);
              RoleStoryAdapter.this.roleStoryDialog.show();
            } else {
              ActivityLauncher.openBookDetail(RoleStoryAdapter.this.context, contributor.UserId);
            }
          }
        });
      }
    } else {
      headViewHolder.contributorLayout.setVisibility(View.GONE);
    }
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int viewType) {
    View view = inflater.inflate(R.layout.item_book_role_story_vertical, viewGroup, false);
    return new StoryViewHolder(view, viewType);
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    StoryViewHolder storyViewHolder = (StoryViewHolder)holder;
    final StoryItem storyItem = getStoryItem(position);
    if (storyItem != null) {
      // Blank values become empty strings so a recycled row never shows the text of an earlier
      // story.
      storyViewHolder.storyNameView.setText(!FormatUtils.isBlank(storyItem.getStoryName()) ? storyItem.getStoryName() : "");
      storyViewHolder.chapterNameView.setText(!FormatUtils.isBlank(storyItem.getChapterName()) ? storyItem.getChapterName() : "");
      storyViewHolder.contentView.setText(!FormatUtils.isBlank(storyItem.getContent()) ? storyItem.getContent() : "");
      storyViewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(RoleStoryAdapter.this.context, QDReaderActivity.class);
          // The book id comes from the constructor and the chapter from the tapped story;
          // "bookinfo" is sent as the fixed source tag.
          intent.putExtra("QDBookId", RoleStoryAdapter.this.bookId);
          intent.putExtra("ChapterId", storyItem.getChapterId());
          intent.putExtra("FromSource", "bookinfo");
          RoleStoryAdapter.this.context.startActivity(intent);
        }
      });
    }
  }

  static class HeadViewHolder extends RecyclerView.ViewHolder
  {
    QDFlowLayout contributorFlow;
    QDFlowLayout editorFlow;
    LinearLayout contributorLayout;
    LinearLayout editorLayout;

    public HeadViewHolder(View view)
    {
      super(view);
      this.editorFlow = ((QDFlowLayout)view.findViewById(R.id.banzhu_flow_layout));
      this.contributorFlow = ((QDFlowLayout)view.findViewById(R.id.tougao_flow_layout));
      this.contributorLayout = ((LinearLayout)view.findViewById(R.id.tougao_layout));
      this.editorLayout = ((LinearLayout)view.findViewById(R.id.banzhu_layout));
    }
  }

  static class StoryViewHolder extends RecyclerView.ViewHolder
  {
    QDTimeLineView timeLine;
    LinearLayout infoLayout;
    TextView storyNameView;
    TextView chapterNameView;
    TextView contentView;

    public StoryViewHolder(View view, int viewType)
    {
      super(view);
      this.timeLine = ((QDTimeLineView)view.findViewById(R.id.time_marker));
      this.storyNameView = ((TextView)view.findViewById(R.id.tvStoryName));
      this.chapterNameView = ((TextView)view.findViewById(R.id.tvStoryChapterName));
      this.contentView = ((TextView)view.findViewById(R.id.tvStoryContent));
      this.infoLayout = ((LinearLayout)view.findViewById(R.id.storyInfoLayout));
      // Trims the timeline once per holder, using the view type the holder was created for;
      // recycling reuses holders only with the same type.
      this.timeLine.removeLines(viewType);
    }
  }
}
