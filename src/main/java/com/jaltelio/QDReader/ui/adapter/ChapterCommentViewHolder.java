/*
 * Fills one chapter-comment row: the body text, an optional quoted reference, the avatar, the user
 * name, a fans badge, the time and the praise state. Views are looked up once from the constructor
 * through initViews. bindData then resets every part each time, because holders are recycled
 * between rows. Long presses, row taps and praise taps go to the OnViewPositionListener with codes
 * 1, 21 and 22, together with the list index and position captured at bind time. An avatar tap
 * calls ActivityLauncher.openBookDetail with the comment's user id. The divider flag is read when
 * bindData runs, so setShowDivider must come before it; the listener is read only when a click
 * happens.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.OnViewPositionListener;
import com.jaltelio.QDReader.component.entity.ChapterCommentItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerViewHolder;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;
import com.jaltelio.QDReader.util.ActivityLauncher;

public class ChapterCommentViewHolder extends BaseRecyclerViewHolder
{
  protected Context context;
  protected View divideLine;
  private View rootLayout;

  private MessageTextView bodyText;
  private TextView timeText;
  private TextView userNameText;
  private TextView fansNameText;
  private ImageView headIcon;
  private View praiseLayout;
  private TextView priseText;
  private ImageView praiseIcon;
  private View replyLayout;
  private QDCollapsedTextView replyText;
  protected TextView label;
  private boolean showDivider;
  private OnViewPositionListener positionListener;


  public ChapterCommentViewHolder(Context hostContext, View view)
  {
    super(view);
    context = hostContext;
    initViews(view);
  }

  /**
   * Fans title types 1 and 2 get the color_544e79 to color_525384 gradient, and every other type
   * gets color_ed424b to color_ff6857. bindData only calls this for types 1 to 3, so in practice
   * type 3 is the only one that gets the second gradient. The 2dp corner radius is converted to
   * pixels for the current screen density.
   */
  private GradientDrawable createFansBackground(int titleType)
  {
    GradientDrawable drawable;
    if ((titleType == 1) || (titleType == 2))
      drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { ContextCompat.getColor(context, R.color.color_544e79), ContextCompat.getColor(context, R.color.color_525384) });
    else
      drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { ContextCompat.getColor(context, R.color.color_ed424b), ContextCompat.getColor(context, R.color.color_ff6857) });
    if (drawable != null)
      drawable.setCornerRadius(DensityUtil.dip2px(2.0F));
    return drawable;
  }

  /**
   * The position is written back onto the item and captured by each click listener. listIndex is
   * never read here; it is only passed on to the position listener, so the caller decides what it
   * means.
   */
  public void bindData(final ChapterCommentItem item, final int position, final int listIndex)
  {

    // INVISIBLE hides the divider but keeps its space, so row height stays the same whether the
    // divider is shown or not.
    if (showDivider)
      divideLine.setVisibility(View.VISIBLE);
    else
      divideLine.setVisibility(View.INVISIBLE);
    // With a null item, only the divider visibility is updated for this bind.
    if (item != null)
    {
      item.setPos(position);
      label.setVisibility(View.GONE);
      rootLayout.setOnLongClickListener(new View.OnLongClickListener()
      {
        public boolean onLongClick(View view)
        {
          if (positionListener != null)
            positionListener.onPositionChanged(view, 1, listIndex, position);
          // Returning true consumes the long click, so the click handler does not also run on
          // release after the listener is told.
          return true;
        }
      });
      rootLayout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          if (positionListener != null)
            positionListener.onPositionChanged(view, 21, listIndex, position);
        }
      });
      praiseLayout.setEnabled(true);
      // The body is limited to 15 lines with an end ellipsis. A null content value is shown as an
      // empty string rather than being passed to setText.
      bodyText.setMaxLines(15);
      bodyText.setEllipsize(TextUtils.TruncateAt.END);
      String content;
      if (item.getContent() == null)
        content = "";
      else
        content = item.getContent();
      bodyText.setText(content);
      bodyText.ellipsizeAtLine(15);
      // The reference block appears only for non-blank text. Leading whitespace and newlines are
      // stripped by the regex, so "\n  quoted" is shown as "quoted".
      if (FormatUtils.isBlank(item.getRefferContent()))
      {
        replyLayout.setVisibility(View.GONE);
      }else {
        replyLayout.setVisibility(View.VISIBLE);
        replyText.setText(item.getRefferContent().replaceAll("^\\s+", ""));
      }
      String headIconUrl = item.getUserHeadIcon();
      // The avatar is loaded only for a non-blank URL. It is cropped to a circle, and user_default
      // is used both as the placeholder and as the error image.
      if (!FormatUtils.isBlank(headIconUrl)){
        GlideLoaderUtil.loadCircle(headIcon, headIconUrl, R.drawable.user_default, R.drawable.user_default);
      }
      headIcon.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          ActivityLauncher.openBookDetail(context, item.getUserId());
        }
      });
      userNameText.setText(item.getUserName());
      // The badge needs both a non-blank title and a title type of 1, 2 or 3. A title with any
      // other type is hidden the same way as a missing title.
      if (!FormatUtils.isBlank(item.getFansTitle())){
        fansNameText.setVisibility(View.VISIBLE);
        fansNameText.setText(item.getFansTitle());
        if ((item.getFansTitleType() == 1) || (item.getFansTitleType() == 2) || (item.getFansTitleType() == 3))
          fansNameText.setBackgroundDrawable(createFansBackground(item.getFansTitleType()));
        else
          fansNameText.setVisibility(View.GONE);
      }else {
        fansNameText.setVisibility(View.GONE);
      }
      timeText.setText(DateFormatUtil2.formatTime(item.getCreateTime()));

      // A disliked comment (getUserDisLiked() == 1) shows the yi_cai string in grey in place of
      // the icon and count. Its praise click listener is removed, so tapping it reports nothing,
      // even though the layout stays enabled.
      if (item.getUserDisLiked() == 1){
        praiseIcon.setVisibility(View.GONE);
        priseText.setVisibility(View.VISIBLE);
        priseText.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
        priseText.setText(context.getResources().getString(R.string.yi_cai));
        praiseLayout.setOnClickListener(null);
      }else {
        // The count is always written as text. It is only made visible when it is above zero, and
        // INVISIBLE keeps the icon's position steady; a count of 0 leaves an empty slot.
        String dianZan = "" + item.getAgreeAmount();
        if (item.getAgreeAmount() > 0)
          priseText.setVisibility(View.VISIBLE);
        else
          priseText.setVisibility(View.INVISIBLE);
        priseText.setText(dianZan);
        // Interaction status 1 marks the comment as already praised, which shows red text and the
        // red icon. Any other value shows grey.
        if (item.getInteractionStatus() == 1)
          priseText.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
        else
          priseText.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
        praiseIcon.setVisibility(View.VISIBLE);
        if (item.getInteractionStatus() == 1)
          praiseIcon.setImageResource(R.drawable.v7_ic_zan2_hongse);
        else
          praiseIcon.setImageResource(R.drawable.v7_ic_zan2_huise);
        praiseLayout.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            if (positionListener != null)
              positionListener.onPositionChanged(view, 22, listIndex, position);
          }
        });
      }
    }
  }

  /**
   * The view IDs must all exist in the inflated layout, because every later bind uses these fields
   * without null checks. The method is protected so a subclass can look up more views.
   */
  protected void initViews(View view)
  {
    rootLayout = view.findViewById(R.id.layoutRoot);
    bodyText = (MessageTextView)view.findViewById(R.id.forum_body);
    timeText = (TextView)view.findViewById(R.id.forum_time);
    userNameText = (TextView)view.findViewById(R.id.user_name);
    fansNameText = (TextView)view.findViewById(R.id.tvFansName);
    headIcon = ((ImageView)view.findViewById(R.id.user_head_icon));
    divideLine = view.findViewById(R.id.divideLineView);
    label = ((TextView)view.findViewById(R.id.tvLabel));
    praiseLayout = view.findViewById(R.id.llPraiseAction);
    priseText = (TextView)view.findViewById(R.id.tvPraiseCount);
    praiseIcon = ((ImageView)view.findViewById(R.id.ivPraiseCount));
    replyLayout = view.findViewById(R.id.llReferenceText);
    replyText = ((QDCollapsedTextView)view.findViewById(R.id.etvReferenceText));
  }

  public void setPositionListener(OnViewPositionListener listener)
  {
    positionListener = listener;
  }

  public void setShowDivider(boolean show)
  {
    showDivider = show;
  }
}
