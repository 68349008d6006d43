/*
 * Shows a single-choice row of label radio buttons for one LabelItem and reports the chosen label
 * to one listener. setLabelItem stores the item and rebuilds the buttons through populateLabels,
 * which tags each button with its label, wires its click handler and makes an initial selection.
 * Every selection, whether it comes from a click or from that initial pass, goes through
 * setSelectObj. That method checks and bolds one button, unchecks the rest, records selectedLabel
 * and calls the listener with changedByAuto set to true.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltelio.QDReader.component.entity.recombooklist.LabelItem;
import com.jaltelio.QDReader.component.entity.recombooklist.LabelsBean;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.customerview.PredicateRadioGroup;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

/**
 * 广场页 tab样式
 */
public class QDRecomBookListSquareCategoryLabelView extends RecomBookListBaseCategoryLayout {
    protected LabelItem labelItem;
    /**
     * Set by setSelectObj to the tag of the button it checked last.
     */
    protected LabelsBean selectedLabel;//当前的选中

    private PredicateRadioGroup radioGroup;
    private OnCheckedChangedListener checkedListener;

    public interface OnCheckedChangedListener {
        void onLabelChecked(LabelsBean labelsBean, boolean changedByAuto);
    }

    public QDRecomBookListSquareCategoryLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDRecomBookListSquareCategoryLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QDRecomBookListSquareCategoryLabelView(Context context) {
        super(context);
    }

    @Override
    protected View getView() {
        View view = inflater.inflate(R.layout.common_category_layout, this);
        radioGroup = (PredicateRadioGroup) view.findViewById(R.id.rgCategory);

        return view;
    }

    @Override
    public String getCondition() {
        return null;
    }

    @Override
    public String getText() {
        return null;
    }

    private void populateLabels(LabelItem labelData, PredicateRadioGroup radioGroup, int labalId) {
        // The 16dp and 8dp spacing values are converted to pixels for the screen density before
        // the buttons are added.
        radioGroup.setSpacing(DensityUtil.dip2px(16.0f), DensityUtil.dip2px(8.0f));
        radioGroup.removeAllViews();
        // The old buttons are removed before the null check, so a null item leaves the row empty
        // as well as hidden.
        if (labelData == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // Null entries get no button, so a button's child index can differ from the label's
            // index in this list; the code below therefore reads each label from its button's tag.
            List<LabelsBean> labels = labelData.getLabels();
            for (int i = 0; i < labels.size(); i++) {
                RadioButton radioButton = (RadioButton) inflater.inflate(
                        R.layout.v7_recom_booklist_label_selector_item, radioGroup, false);
                final LabelsBean label = labels.get(i);
                if(label != null) {
                    radioButton.setText(label.getName());
                    radioButton.setTag(label);
                    radioGroup.addView(radioButton);
                }
            }
            int childCount = radioGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                // Reads the label from the button's tag, which the loop above set to this
                // button's own label.
                final LabelsBean label = radioButton != null ? (LabelsBean) radioButton.getTag() : null;
                if (radioButton != null && label != null) {
                    // The click handler selects by child position, which agrees with setSelectObj
                    // because both count the radio group's children.
                    final int position = i;
                    radioButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setTag(label);
                            setSelectObj(position);
                        }
                    });
                    // With a positive labalId, the first button is selected first and then the
                    // button whose label id matches, so the listener can fire twice. For example,
                    // ids 7, 9 and 12 with labalId 12 select index 0 and then index 2. With no
                    // match, or with a labalId of 0 or less, only the first button is selected.
                    if(labalId > 0) {//表示选中指定的标签
                        if(label.getId() == labalId) {
                            setSelectObj(i);
                        } else if(i == 0) {
                            setSelectObj(i);
                        }
                    } else if (i == 0) {
                        setSelectObj(i);
                    }
                }
            }
        }
    }


    /**
     * Sets the checked state by hand on every child, so at most one button is checked and bold. A
     * position outside the children unchecks them all, leaves selectedLabel unchanged and notifies
     * nobody.
     */
    private void setSelectObj(int itemPosition) {
        int childCount = radioGroup.getChildCount();
        LabelsBean labelsSelected;
        for (int i = 0; i < childCount; i++) {
            final RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (radioButton != null) {
                if (i == itemPosition) {
                    radioButton.setChecked(true);
                    radioButton.getPaint().setFakeBoldText(true);
                    labelsSelected = (LabelsBean) radioButton.getTag();
                    selectedLabel = labelsSelected;
                    if (labelsSelected != null && checkedListener != null) {
                        // changedByAuto is true here in every case, for clicks and for the initial
                        // selection alike.
                        checkedListener.onLabelChecked(labelsSelected, true);
                    }
                } else {
                    radioButton.setChecked(false);
                    radioButton.getPaint().setFakeBoldText(false);
                }
            }
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Buttons are made unclickable rather than disabled, so touches stop reaching their click
        // handlers. Only the buttons present now are affected: buttons built by a later
        // setLabelItem become clickable again when setOnClickListener is called on them.
        setChildrenClickable(radioGroup, enabled);
        super.setEnabled(enabled);
    }

    private void setChildrenClickable(RadioGroup radioGroup, boolean Clickable) {
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            radioButton.setClickable(Clickable);
        }
        radioGroup.setEnabled(Clickable);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.checkedListener = listener;
    }

    public LabelItem getmFilterItem() {
        return labelItem;
    }

    /**
     * labalId names the label to select first by its id; a value of 0 or less selects the first
     * button.
     */
    public void setLabelItem(LabelItem labelItem, int labalId) {
        this.labelItem = labelItem;
        populateLabels(this.labelItem, radioGroup, labalId);
    }
}
