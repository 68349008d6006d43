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

/**
 * Header of a book list detail page: name and type tag, description, creator avatar, name and fan
 * count, a follow button, and honor labels.
 */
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
   * getTagDrawable indexes both arrays together, so they must keep the same length and order. They
   * are built in field initializers, which run after the superclass constructor, when getContext()
   * already returns the context.
   */
  private int[] startColors = { ContextCompat.getColor(getContext(), R.color.booklist_label_yonghu_start), ContextCompat.getColor(getContext(), R.color.booklist_label_zuojia_start), ContextCompat.getColor(getContext(), R.color.booklist_label_xiaobian_start), ContextCompat.getColor(getContext(), R.color.booklist_label_gaov_start), ContextCompat.getColor(getContext(), R.color.booklist_label_fenlei_start) };
  private int[] endColors = { ContextCompat.getColor(getContext(), R.color.booklist_label_yonghu_end), ContextCompat.getColor(getContext(), R.color.booklist_label_zuojia_end), ContextCompat.getColor(getContext(), R.color.booklist_label_xiaobian_end), ContextCompat.getColor(getContext(), R.color.booklist_label_gaov_end), ContextCompat.getColor(getContext(), R.color.booklist_label_fenlei_end) };

  public QDRecomBookListDetailHeaderView(Context paramContext)
  {
    super(paramContext);
  }

  public QDRecomBookListDetailHeaderView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public QDRecomBookListDetailHeaderView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  protected View getView()
  {
    // With attachToRoot true, inflate returns this layout, so contentView is the header itself.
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

    // Insets the honor labels on both sides by the length_16 dimension.
    int i = this.context.getResources().getDimensionPixelSize(R.dimen.length_16);
    this.honorLabelView.setPadding(i, 0, i, 0);

    return this.contentView;
  }

  public void bindData(final RecomBookDetail recomBookDetail)
  {
    if (recomBookDetail != null)
    {
      // A blank description shows as empty text.
      this.briefView.setText(FormatUtils.isBlank(recomBookDetail.getDes()) ? "" : recomBookDetail.getDes());
      GlideLoaderUtil.loadCircle(this.creatorImageView, recomBookDetail.getAuthorHeadImg(), R.drawable.user_default, R.drawable.user_default);
      this.authorView.setText(recomBookDetail.getAuthorName());
      this.bookCountView.setText(String.format("%1$s%2$s", new Object[] { NumberFormatUtil.formatCount(recomBookDetail.getCreatorFansCount()), this.context.getResources().getString(R.string.guanzhu) }));
      // The follow button is styled only for lists made by others. On one's own list it keeps
      // whatever style it already had.
      if (!recomBookDetail.getIsSelfCreate())
      {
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
      // The detail is kept as the tag so the listener given to setOutsideOnClickListener can read
      // which list was clicked.
      this.rightButtonLayout.setTag(recomBookDetail);
      // Both listeners capture this bind's detail, and a later bindData replaces them.
      this.authorView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          onCreatorClick(recomBookDetail);
        }
      });
      this.creatorImageView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          onCreatorClick(recomBookDetail);
        }
      });
      updateHonorLabels(recomBookDetail);
      setBookListTag(recomBookDetail.getName(), recomBookDetail.getBookListType(),recomBookDetail.getBookListTypeId());
    }
    else
    {
      // A null detail hides the header and leaves the previous content in place.
      setVisibility(View.GONE);
    }
  }

  private void onCreatorClick(RecomBookDetail paramRecomBookDetail)
  {
    if (paramRecomBookDetail != null)
    {
      // Logs the tap before navigating, passing the list id as a string.
      UedasUidLoader.track("qd_Q15", false, new IdNamePair(20161023, String.valueOf(paramRecomBookDetail.getId())));
      // A positive getCorAuthorId takes precedence. Otherwise getAuthorId is opened with
      // openBookDetail.
      if (paramRecomBookDetail.getCorAuthorId() > 0)
      {
        ActivityLauncher.openBookReader(getContext(), paramRecomBookDetail.getCorAuthorId());
        return;
      }
      ActivityLauncher.openBookDetail(getContext(), paramRecomBookDetail.getAuthorId());
    }
  }

  private void updateHonorLabels(RecomBookDetail paramRecomBookDetail)
  {
    // Visibility is decided by getLabels, but the items shown come from getHonorLabelItems.
    // setHonorLabels hides the view again when that second list is empty.
    if ((paramRecomBookDetail == null) || (paramRecomBookDetail.getLabels() == null) || (paramRecomBookDetail.getLabels().isEmpty()))
    {
      this.honorLabelView.setVisibility(View.GONE);
      return;
    }
    this.honorLabelView.setVisibility(View.VISIBLE);
    setHonorLabels(paramRecomBookDetail.getHonorLabelItems());
  }
  
  private void setHonorLabels(List<LabelsBean> items) {
    if (items.size() > 0){
      honorLabelView.setVisibility(View.VISIBLE);
      honorLabelView.setFilterItems(items);
    }else {
      honorLabelView.setVisibility(View.GONE);
    }
  }

  private void setBookListTag(String paramString1, String paramString2, int paramInt)
  {
    Drawable localDrawable = getTagDrawable(paramInt);
    this.nameView.setText(FormatUtils.isBlank(paramString1) ? "" : paramString1);
    // The tag shows only when the type text is non-blank and the type id has a drawable.
    if ((!FormatUtils.isBlank(paramString2)) && (localDrawable != null))
    {
      this.labelView.setVisibility(View.VISIBLE);
      this.labelView.setText(paramString2);
      this.labelView.setBackgroundDrawable(localDrawable);
      return;
    }
    this.labelView.setVisibility(View.GONE);
  }

  /**
   * Overload taking a boolean. Since contentView is this layout, it hides the whole header with
   * GONE rather than INVISIBLE.
   */
  public void setVisibility(boolean paramBoolean)
  {
    this.contentView.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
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
  private Drawable getTagDrawable(int paramInt)
  {
    // Mapping: 1 → 3, 3 → 2, 4 → 0, 5 → 1, and anything above 100 → 4. Type 2 and all other values
    // up to 100, including 0 and negatives, get no drawable.
    int i = 3;
    if (paramInt != 1)
    {
      if (paramInt == 2)
        return null;
      if (paramInt == 3)
        i = 2;
      else if (paramInt == 4)
        i = 0;
      else if (paramInt == 5)
        i = 1;
      else
      {
        if (paramInt <= 100)
          return null;
        i = 4;
      }
    }
    GradientDrawable localGradientDrawable;
    if (i < this.startColors.length)
      localGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { this.startColors[i], this.endColors[i] });
    else
      localGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.parseColor("#e6c685"), Color.parseColor("#e6c685") });
    // Rounds the tag corners by 2 dp.
    localGradientDrawable.setCornerRadius(DensityUtil.dp2px(2.0F));
    return localGradientDrawable;
  }

  public void setOutsideOnClickListener(View.OnClickListener listener)
  {
    this.rightButtonLayout.setOnClickListener(listener);
  }
}
