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

/**
 * Display-only row of honor labels, drawn as disabled, unchecked radio buttons in a
 * PredicateRadioGroup.
 */
public class QDRecomBookListDetailHonorLabelView extends RecomBookListBaseCategoryLayout
{
  protected List<LabelsBean> labels;
  private PredicateRadioGroup radioGroup;

  public QDRecomBookListDetailHonorLabelView(Context context)
  {
    super(context);
  }

  public QDRecomBookListDetailHonorLabelView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public QDRecomBookListDetailHonorLabelView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  protected View getView()
  {
    View localView = this.inflater.inflate(R.layout.v7_booklist_detail_vertical_label_layout, this, true);
    this.radioGroup = ((PredicateRadioGroup)localView.findViewById(R.id.predicateRadioGroup));
    return localView;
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

  private void addLabelViews(List<LabelsBean> booklistItems)
  {
    this.radioGroup.setSpacing(DensityUtil.dp2px(8.0F), DensityUtil.dp2px(10.0F));
    // Old buttons are removed first so repeated calls do not pile up labels.
    this.radioGroup.removeAllViews();
    // A null list hides the view. An empty list shows it with no buttons.
    if (booklistItems == null)
    {
      setVisibility(View.GONE);
      return;
    }
    setVisibility(View.VISIBLE);
    for (int i = 0; i < booklistItems.size(); i++)
    {
      RadioButton localRadioButton = (RadioButton)this.inflater.inflate(R.layout.v7_recom_booklist_label_item_bg, this.radioGroup, false);
      LabelsBean labelsBean = booklistItems.get(i);
      // Null entries are skipped, so there can be fewer buttons than list entries.
      if (labelsBean == null) 
          continue;
      localRadioButton.setText(labelsBean.getName());
      localRadioButton.setChecked(false);
      localRadioButton.setTag(labelsBean);
      // Disabled so a tap cannot check a label.
      localRadioButton.setEnabled(false);
      this.radioGroup.addView(localRadioButton);
      localRadioButton.setMinWidth(getResources().getDimensionPixelSize(R.dimen.length_68));
      localRadioButton.setMinHeight(getResources().getDimensionPixelSize(R.dimen.length_26));
    }
  }

  public void setFilterItems(List<LabelsBean> filterItems)
  {
    // Keeps a reference to the caller's list, not a copy.
    this.labels = filterItems;
    addLabelViews(this.labels);
  }
}
