/*
 * Shows a book list's honor labels as a row of disabled, unchecked radio buttons inside a
 * PredicateRadioGroup. getView inflates the layout and finds the group. setFilterItems stores the
 * label list and rebuilds the buttons from it, and hides the view when the list is null.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.jaltelio.QDReader.component.entity.recombooklist.LabelsBean;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.customerview.PredicateRadioGroup;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class QDRecomBookListDetailHonorLabelView extends RecomBookListBaseCategoryLayout
{
  /**
   * The last list passed to setFilterItems; the buttons are rebuilt from it on each call.
   */
  protected List<LabelsBean> labels;
  private PredicateRadioGroup radioGroup;

  public QDRecomBookListDetailHonorLabelView(Context context)
  {
    super(context);
  }

  public QDRecomBookListDetailHonorLabelView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public QDRecomBookListDetailHonorLabelView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected View getView()
  {
    View view = this.inflater.inflate(R.layout.v7_booklist_detail_vertical_label_layout, this, true);
    this.radioGroup = ((PredicateRadioGroup)view.findViewById(R.id.predicateRadioGroup));
    return view;
  }

  /**
   * This label row offers no condition or text, so both base methods return null.
   */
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

  private void addLabelViews(List<LabelsBean> booklistItems)
  {
    // Spacing is set and the old buttons removed before the null check, so a null list also leaves
    // the group empty.
    this.radioGroup.setSpacing(DensityUtil.dp2px(8.0F), DensityUtil.dp2px(10.0F));
    this.radioGroup.removeAllViews();
    if (booklistItems == null)
    {
      setVisibility(View.GONE);
      return;
    }
    setVisibility(View.VISIBLE);
    for (int i = 0; i < booklistItems.size(); i++)
    {
      // Inflating with the group as parent but without attaching gives the button the group's
      // layout params; addView attaches it below.
      RadioButton labelButton = (RadioButton)this.inflater.inflate(R.layout.v7_recom_booklist_label_item_bg, this.radioGroup, false);
      LabelsBean labelsBean = booklistItems.get(i);
      // Null entries are skipped, so there can be fewer buttons than list items.
      if (labelsBean == null) 
          continue;
      labelButton.setText(labelsBean.getName());
      labelButton.setChecked(false);
      labelButton.setTag(labelsBean);
      // Disabled buttons can't be toggled, so the labels are for display only.
      labelButton.setEnabled(false);
      this.radioGroup.addView(labelButton);
      labelButton.setMinWidth(getResources().getDimensionPixelSize(R.dimen.length_68));
      labelButton.setMinHeight(getResources().getDimensionPixelSize(R.dimen.length_26));
    }
  }

  public void setFilterItems(List<LabelsBean> filterItems)
  {
    this.labels = filterItems;
    addLabelViews(this.labels);
  }
}
