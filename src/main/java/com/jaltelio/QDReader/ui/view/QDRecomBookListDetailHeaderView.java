/*
 * Builds the header of a recommended book list detail screen. It shows the list name with a
 * colored type tag, its description, the creator's avatar, name and fan count, a follow button and
 * a row of honor labels. getView, an override from the base category layout, inflates the layout
 * and looks up the child views. bindData writes into those views, so it must come after getView.
 * It styles the follow button, wires creator clicks, and delegates the labels to
 * QDRecomBookListDetailHonorLabelView and the tag to getTagDrawable. The detail is stored as the
 * follow button layout's tag for the listener given to setOutsideOnClickListener.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.RecomBookDetail;
import com.jaltelio.QDReader.component.entity.recombooklist.LabelsBean;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.List;

public class QDRecomBookListDetailHeaderView extends RecomBookListBaseCategoryLayout
{
  private TextView authorView;
  private TextView bookCountView;
  private TextView briefView;
  private ImageView creatorImageView;
  private QDRecomBookListDetailHonorLabelView honorLabelView;
  private TextView labelView;
  private TextView nameView;
  private FrameLayout rightButtonLayout;
  private TextView rightButton;
  /**
   * Gradient start colors, indexed 0 to 4 by getTagDrawable.
   */
  private int[] startColors = { ContextCompat.getColor(getContext(), R.color.booklist_label_yonghu_start), ContextCompat.getColor(getContext(), R.color.booklist_label_zuojia_start), ContextCompat.getColor(getContext(), R.color.booklist_label_xiaobian_start), ContextCompat.getColor(getContext(), R.color.booklist_label_gaov_start), ContextCompat.getColor(getContext(), R.color.booklist_label_fenlei_start) };
  /**
   * End colors, paired index for index with startColors.
   */
  private int[] endColors = { ContextCompat.getColor(getContext(), R.color.booklist_label_yonghu_end), ContextCompat.getColor(getContext(), R.color.booklist_label_zuojia_end), ContextCompat.getColor(getContext(), R.color.booklist_label_xiaobian_end), ContextCompat.getColor(getContext(), R.color.booklist_label_gaov_end), ContextCompat.getColor(getContext(), R.color.booklist_label_fenlei_end) };

  public QDRecomBookListDetailHeaderView(Context context)
  {
    super(context);
  }

  public QDRecomBookListDetailHeaderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public QDRecomBookListDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected View getView()
  {
    // contentView, inflater and context are fields of the base layout. Inflating with attachment
    // to this view makes the inflater return this view itself.
    this.contentView = this.inflater.inflate(R.layout.v7_recom_book_list_detail_header_layout, this, true);
    this.nameView = ((TextView)this.contentView.findViewById(R.id.tvName));
    this.briefView = ((TextView)this.contentView.findViewById(R.id.tvBrief));
    this.creatorImageView = ((ImageView)this.contentView.findViewById(R.id.qdivCreatorImg));
    this.authorView = ((TextView)this.contentView.findViewById(R.id.tvAuhor));
    this.rightButtonLayout = ((FrameLayout)this.contentView.findViewById(R.id.vRightBtn));
    this.rightButton = ((TextView)this.contentView.findViewById(R.id.tvRightBtn));
    this.labelView = ((TextView)this.contentView.findViewById(R.id.bookListLabel));
    this.bookCountView = ((TextView)this.contentView.findViewById(R.id.tvBookCount));
    this.honorLabelView = ((QDRecomBookListDetailHonorLabelView)this.contentView.findViewById(R.id.layoutLabels));

    // The honor label row gets the length_16 dimension as horizontal padding on both sides and no
    // vertical padding.
    int padding = this.context.getResources().getDimensionPixelSize(R.dimen.length_16);
    this.honorLabelView.setPadding(padding, 0, padding, 0);

    return this.contentView;
  }

  public void bindData(final RecomBookDetail recomBookDetail)
  {
    if (recomBookDetail != null)
    {
      // A blank description is shown as empty text.
      this.briefView.setText(FormatUtils.isBlank(recomBookDetail.getDes()) ? "" : recomBookDetail.getDes());
      GlideLoaderUtil.loadCircle(this.creatorImageView, recomBookDetail.getAuthorHeadImg(), R.drawable.user_default, R.drawable.user_default);
      this.authorView.setText(recomBookDetail.getAuthorName());
      // The fan count is formatted by NumberFormatUtil and followed directly by a string resource,
      // with no separator between them.
      this.bookCountView.setText(String.format("%1$s%2$s", new Object[] { NumberFormatUtil.formatCount(recomBookDetail.getCreatorFansCount()), this.context.getResources().getString(R.string.guanzhu) }));
      // The follow button is restyled only for lists the viewer did not create; a self-created
      // list leaves it with whatever style it already had.
      if (!recomBookDetail.getIsSelfCreate())
      {
        // A followed creator gets the grey check style, any other creator the red add style.
        if (recomBookDetail.getIsChasedCreator())
        {
          this.rightButton.setTextColor(this.context.getResources().getColor(R.color.color_a3abb8));
          this.rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_gou_qianhuise_12dp, 0, 0, 0);
          this.rightButton.setBackgroundResource(R.drawable.rectangle_solid_f5f7fa_radius_2_shape);
        }
        else
        {
          this.rightButton.setTextColor(this.context.getResources().getColor(R.color.color_ed424b));
          this.rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_add_hongse_12dp, 0, 0, 0);
          this.rightButton.setBackgroundResource(R.drawable.bg_white_stoke_ed424b_radius2);
        }
      }
      // The detail travels as a tag so the listener set by setOutsideOnClickListener can reach it
      // through the clicked view.
      this.rightButtonLayout.setTag(recomBookDetail);
      // Clicks on the name and on the avatar both go to onCreatorClick, with the detail captured
      // at bind time.
      this.authorView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          onCreatorClick(recomBookDetail);
        }
      });
      this.creatorImageView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          onCreatorClick(recomBookDetail);
        }
      });
      updateHonorLabels(recomBookDetail);
      setBookListTag(recomBookDetail.getName(), recomBookDetail.getBookListType(),recomBookDetail.getBookListTypeId());
    }
    else
    {
      // A null detail hides this header. View.GONE is an int, so this call resolves to
      // View.setVisibility and not to the boolean overload below.
      setVisibility(View.GONE);
    }
  }

  private void onCreatorClick(RecomBookDetail detail)
  {
    if (detail != null)
    {
      // Records a tracking event carrying the list id before navigating.
      UedasUidLoader.track("qd_Q15", false, new IdNamePair(20161023, String.valueOf(detail.getId())));
      // A positive getCorAuthorId opens the book reader with that id; otherwise the book detail
      // page opens with getAuthorId.
      if (detail.getCorAuthorId() > 0)
      {
        ActivityLauncher.openBookReader(getContext(), detail.getCorAuthorId());
        return;
      }
      ActivityLauncher.openBookDetail(getContext(), detail.getAuthorId());
    }
  }

  private void updateHonorLabels(RecomBookDetail detail)
  {
    // Whether the row shows is decided first by getLabels. The labels shown come from
    // getHonorLabelItems, and setHonorLabels hides the row again when that list is empty.
    if ((detail == null) || (detail.getLabels() == null) || (detail.getLabels().isEmpty()))
    {
      this.honorLabelView.setVisibility(View.GONE);
      return;
    }
    this.honorLabelView.setVisibility(View.VISIBLE);
    setHonorLabels(detail.getHonorLabelItems());
  }
  
  private void setHonorLabels(List<LabelsBean> items) {
    if (items.size() > 0){
      honorLabelView.setVisibility(View.VISIBLE);
      honorLabelView.setFilterItems(items);
    }else {
      honorLabelView.setVisibility(View.GONE);
    }
  }

  private void setBookListTag(String name, String typeName, int typeId)
  {
    Drawable tagDrawable = getTagDrawable(typeId);
    this.nameView.setText(FormatUtils.isBlank(name) ? "" : name);
    // The tag shows only when the type name is non-blank and the type has a drawable; type 2, for
    // example, hides it even when it has a name.
    if ((!FormatUtils.isBlank(typeName)) && (tagDrawable != null))
    {
      this.labelView.setVisibility(View.VISIBLE);
      this.labelView.setText(typeName);
      this.labelView.setBackgroundDrawable(tagDrawable);
      return;
    }
    this.labelView.setVisibility(View.GONE);
  }

  /**
   * Switches contentView, which is this view after attaching inflation, between VISIBLE and GONE.
   */
  public void setVisibility(boolean visible)
  {
    this.contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public String getCondition()
  {
    return null;
  }

  @Override
  public String getText()
  {
    return null;
  }

  // Maps the book list type to a gradient color index; types without a tag get no drawable
  private Drawable getTagDrawable(int bookListType)
  {
    // Type 1 keeps index 3. Types 3, 4 and 5 map to indexes 2, 0 and 1. Type 2, and any type of
    // 100 or less other than 1, 3, 4 and 5, returns null. Types above 100 use index 4, so type 101
    // gets the last gradient pair.
    int colorIndex = 3;
    if (bookListType != 1)
    {
      if (bookListType == 2)
        return null;
      if (bookListType == 3)
        colorIndex = 2;
      else if (bookListType == 4)
        colorIndex = 0;
      else if (bookListType == 5)
        colorIndex = 1;
      else
      {
        if (bookListType <= 100)
          return null;
        colorIndex = 4;
      }
    }
    GradientDrawable drawable;
    if (colorIndex < this.startColors.length)
      drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { this.startColors[colorIndex], this.endColors[colorIndex] });
    else
      drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.parseColor("#e6c685"), Color.parseColor("#e6c685") });
    // The corners are rounded by 2 dp, converted to pixels.
    drawable.setCornerRadius(DensityUtil.dp2px(2.0F));
    return drawable;
  }

  /**
   * The listener goes on the button's frame layout rather than on the text view inside it.
   */
  public void setOutsideOnClickListener(View.OnClickListener listener)
  {
    this.rightButtonLayout.setOnClickListener(listener);
  }
}
