/*
 * Renders the bottom bar of a recommended book list detail screen with three entries: follow or
 * add-book, flowers, and comments. The constructors inflate the layout into this view and bind its
 * parts. setBottomData then fills text, icons, colors and enabled states from a RecomBookDetail,
 * and hides the whole bar for null. Clicks on every entry go to one shared listener, which is
 * attached to each part again whenever setOnBottomViewOnclickListener is called.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.RecomBookDetail;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;

public class QDRecomBookListDetailBottomView extends LinearLayout
{
  private TextView commentCount;
  private View commentLayout;
  private TextView flowerCount;
  private View flowerLayout;
  private TextView followCount;
  private ImageView followIcon;
  private View followLayout;
  /**
   * Shared by all six clickable parts. It is null until setOnBottomViewOnclickListener runs, so
   * the listeners set during construction are null.
   */
  private View.OnClickListener clickListener;
  private View rootView;

  public QDRecomBookListDetailBottomView(Context context)
  {
    super(context);
    initView(context);
  }

  public QDRecomBookListDetailBottomView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }

  public QDRecomBookListDetailBottomView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context)
  {
    // 0 is LinearLayout.HORIZONTAL and 16 is Gravity.CENTER_VERTICAL.
    setOrientation(0);
    setGravity(16);
    // With a non-null root the inflater attaches the layout to this view and returns this view, so
    // rootView is this.
    this.rootView = LayoutInflater.from(context).inflate(R.layout.v7_recom_booklist_detail_bottom_view, this);
    bindViews();
  }

  private void bindViews()
  {
    this.followLayout = this.rootView.findViewById(R.id.guanzhuLayout);
    this.followIcon = (ImageView)this.rootView.findViewById(R.id.guanzhuIcon);
    this.followCount = ((TextView)this.rootView.findViewById(R.id.guanzhuCount));
    this.flowerLayout = this.rootView.findViewById(R.id.xianhuaCountLayout);
    this.flowerCount = ((TextView)this.rootView.findViewById(R.id.xianhuaCount));
    setDrawableBounds(this.flowerCount);
    this.commentLayout = this.rootView.findViewById(R.id.pinlunLayout);
    this.commentCount = ((TextView)this.rootView.findViewById(R.id.pinlunCount));
    setDrawableBounds(this.commentCount);
    bindClickListeners();
  }

  /**
   * Sizes the left compound drawable, if there is one, to a 14 dp square; the drawables in the
   * other three positions are left as they are.
   */
  private void setDrawableBounds(TextView textView)
  {
    Drawable[] drawables = textView.getCompoundDrawables();
    int size = DensityUtil.dp2px(14.0F);
    if (drawables[0] != null)
      drawables[0].setBounds(0, 0, size, size);
  }

  private void bindClickListeners()
  {
      this.commentLayout.setOnClickListener(this.clickListener);
      this.commentCount.setOnClickListener(this.clickListener);
      this.flowerLayout.setOnClickListener(this.clickListener);
      this.flowerCount.setOnClickListener(this.clickListener);
      this.followCount.setOnClickListener(this.clickListener);
      this.followLayout.setOnClickListener(this.clickListener);
  }

  public void setBottomData(RecomBookDetail detail)
  {
    if (detail == null)
    {
      setVisibility(View.GONE);
    }
    else
    {
      if (detail.getIsSelfCreate())
      {
        this.followCount.setVisibility(View.INVISIBLE);
        // For a list the user created, the follow entry becomes an add-book action. It is enabled,
        // red and shows the add icon only when getIsAddBook is true, and is greyed out otherwise.
        if (detail.getIsAddBook())
        {
          this.followLayout.setEnabled(true);
          this.followCount.setEnabled(true);
          this.followIcon.setImageResource(R.drawable.v7_ic_tianjia_hongse);
          this.followCount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ed424b));
        }
        else
        {
          this.followLayout.setEnabled(false);
          this.followCount.setEnabled(false);
          this.followIcon.setImageResource(R.drawable.v7_ic_tianjia_huise);
          this.followCount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_838a96));
        }
        // A blank add-book text falls back to a default string.
        this.followCount.setText(FormatUtils.isBlank(detail.getAddBookText()) ? getResources().getString(R.string.zuopin) : detail.getAddBookText());
        this.followCount.setVisibility(View.VISIBLE);
      }
      else
      {
        this.followCount.setVisibility(View.INVISIBLE);
        int collectCount = detail.getCollectCount();
        // The highlighted star needs both a positive count and the collected flag, so a collected
        // list with a count of 0 still shows the dark icon.
        if ((collectCount > 0) && (detail.getIsCollect()))
        {
          this.followIcon.setImageResource(R.drawable.v7_ic_wujiaoxin_hongse);
          this.followCount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ed424b));
        }
        else
        {
          this.followIcon.setImageResource(R.drawable.v7_ic_wujiaoxin_heise);
          this.followCount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_3b3f47));
        }
        // A count of zero or less shows a label string instead of a number; the same rule applies
        // to flowers and comments below.
        if (collectCount <= 0)
          this.followCount.setText(getResources().getString(R.string.shoucang));
        else
          this.followCount.setText(formatCount(collectCount));
        this.followCount.setVisibility(View.VISIBLE);
      }
      if (detail.getFlowerCount() <= 0)
        this.flowerCount.setText(getResources().getString(R.string.booklist_flowers));
      else
        this.flowerCount.setText(formatCount(detail.getFlowerCount()));
      if (detail.getCommentCount() <= 0)
        this.commentCount.setText(getResources().getString(R.string.pinglun));
      else
        this.commentCount.setText(formatCount(detail.getCommentCount()));
      setVisibility(View.VISIBLE);
    }
  }

  /**
   * Caps the display at four digits: 9999 prints as "9999", while 10000 or 12345 print as "9999+".
   */
  public String formatCount(long count)
  {
    if (count >= 10000L)
      return "9999+";
    return String.valueOf(count);
  }

  /**
   * Stores the listener and reattaches it to all six parts, replacing whatever listener each part
   * had.
   */
  public void setOnBottomViewOnclickListener(View.OnClickListener clickListener) {
      this.clickListener = clickListener;
      bindClickListeners();
  }
}
