/*
 * Shows a row of toggleable label chips built from a list of LabelsBean, where several labels can
 * be selected at once, and reports each toggle to one registered listener. setFilterItems stores
 * the list and inflates one TextView per label, tagging each view with its label. setLabels stores
 * a list and only repaints the views that already exist, matching them by position. A click flips
 * the tagged label's selected flag, writes that object back into the shared labels list, notifies
 * the listener with viewId, and then repaints the views from the list through bindLabelView.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.recombooklist.LabelsBean;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

/**
 * 多选筛选如标签等，本控件可以实现多选
 */
public class QDRecomBookListDetailHorizaontalScrollLabelView extends RecomBookListBaseCategoryLayout {
    /**
     * Shared by the click handler and both repaint paths; the view at child index i shows
     * labels.get(i), so the order of the list matters.
     */
    protected List<LabelsBean> labels;
    private OnCheckedChangedListener checkedListener;//选中管理
    private LinearLayout radioGroup;
    /**
     * Passed back with every callback so that one listener serving several of these views can tell
     * them apart; the value 100 also stops rebuildLabels from forcing the view visible.
     */
    private int viewId = 0;

    public interface OnCheckedChangedListener {
        void onLabelChecked(LabelsBean labelsBeanObj, boolean z, int viewId);
    }

    private View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            LabelsBean labelObj = (LabelsBean) tv.getTag();
            // Stays true for a label that has just been selected and becomes false only when a
            // selected label is cleared.
            boolean isSelect = true;
            if (labelObj != null) {
                //点击了就反选
                if (labelObj.isSelected()) {
                    //不能取消全部的选中
                    if (labelObj.getId() == -1) {
                        return ;
                    }
                    isSelect = false;
                    labelObj.setSelected(false);
                } else {
                    labelObj.setSelected(true);
                }
                if (labels != null) {
                    try {
                        int labelSize = labels.size();
                        // Every list entry equal to the clicked label by id and name is replaced
                        // by the clicked object, and the listener is called once per match, so
                        // duplicate entries produce duplicate callbacks.
                        for (int i = 0; i < labelSize; i++) {
                            LabelsBean objAt = labels.get(i);
                            if (isSameLabel(objAt, labelObj)) {
                                labels.set(i, labelObj);
                                notifyCheckedChanged(labelObj, isSelect);
                            }
                        }
                    } catch (Exception e) {
                        // An exception from the list access or from the listener is only logged,
                        // and the repaint below still runs.
                        Logger.exception(e);
                    }
                    refreshSelection();
                }
            }
        }
    };


    public QDRecomBookListDetailHorizaontalScrollLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDRecomBookListDetailHorizaontalScrollLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QDRecomBookListDetailHorizaontalScrollLabelView(Context context) {
        super(context);
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    @Override
    protected View getView() {
        contentView = inflater.inflate(R.layout.v7_booklist_detail_horizontal_label_layout, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.color.app_background_white);
        radioGroup = (LinearLayout) contentView.findViewById(R.id.horizontalRadioGroup);
        return contentView;
    }

    @Override
    public String getCondition() {
        return null;
    }

    @Override
    public String getText() {
        return null;
    }


    /**
     * Rebinds the existing child views from labels by index without creating views; a label past
     * the last child gets no view because getChildAt returns null there. Nothing happens when
     * there are no children or when the list is null or empty.
     */
    private void refreshSelection() {
        if (radioGroup != null && radioGroup.getChildCount() > 0) {
            if (labels != null && !labels.isEmpty()) {
                radioGroup.setEnabled(false);
                int size = labels.size();
                for (int i = 0; i < size; i++) {
                    LabelsBean labelsBean = labels.get(i);
                    TextView tv = (TextView) radioGroup.getChildAt(i);
                    if (tv != null) {
                        bindLabelView(tv, labelsBean);
                    }
                }
                radioGroup.setEnabled(true);
            }
        }
    }


    private void rebuildLabels() {
        // A null list hides the whole view and leaves the old chips in place, while an empty list
        // keeps the view and removes every chip.
        if (labels == null) {
            setVisibility(View.GONE);
        } else {
            // With viewId 100 the current visibility is left as it is, so the caller decides when
            // this view appears.
            if (getViewId() != 100) {
                setVisibility(View.VISIBLE);
            }
            radioGroup.removeAllViews();
            radioGroup.setEnabled(false);
            for (int i = 0; i < labels.size(); i++) {
                TextView tv = (TextView) inflater.inflate(R.layout.v7_recom_booklist_category_laybel_item, radioGroup, false);
                LabelsBean labelsBean = labels.get(i);
                // The chip text is the name and the count joined by a space; for example, name
                // Fantasy and count 12 give "Fantasy 12".
                tv.setText(labelsBean.getName() + " " + labelsBean.getCount());
                tv.setTag(labelsBean);
                radioGroup.addView(tv);
                bindLabelView(tv, labelsBean);
                tv.setOnClickListener(labelClickListener);
            }
            radioGroup.setEnabled(true);
        }
    }

    /**
     * Copies the label's selected flag onto the view: selected chips get color_ed424b and fake
     * bold text, the others get color_3b3f47 and normal weight.
     */
    private void bindLabelView(TextView tv, LabelsBean labelsBeanObj) {
        tv.setSelected(labelsBeanObj.isSelected());
        TextPaint textPaint = tv.getPaint();
        if (labelsBeanObj.isSelected()) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
            textPaint.setFakeBoldText(true);
        } else {
            tv.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
            textPaint.setFakeBoldText(false);
        }
    }


    private boolean isSameLabel(LabelsBean labelsBean1, LabelsBean labelsBean2) {
        if (labelsBean1 != null && labelsBean2 != null) {
            // Two labels match only when both their ids and their names are equal; a null on
            // either side never matches.
            return labelsBean1.getId() == labelsBean2.getId() && labelsBean1.getName().equals(labelsBean2.getName());
        }
        return false;
    }


    private void notifyCheckedChanged(LabelsBean labelsBeanObj, boolean b) {
        if (labelsBeanObj != null && checkedListener != null) {
            checkedListener.onLabelChecked(labelsBeanObj, b, viewId);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each chip is enabled or disabled together with this view, and a disabled chip receives
        // no clicks, so toggling stops while this view is disabled.
        setChildrenEnabled(radioGroup, enabled);
        super.setEnabled(enabled);
    }

    private void setChildrenEnabled(LinearLayout radioGroup, boolean enabled) {
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView text = (TextView) radioGroup.getChildAt(i);
            text.setEnabled(enabled);
        }
        radioGroup.setEnabled(enabled);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.checkedListener = listener;
    }

    public List<LabelsBean> getmFilterItem() {
        return labels;
    }

    /**
     * Use this when the set of labels changes; it discards all the chips and recreates them.
     */
    public void setFilterItems(List<LabelsBean> labelsParam) {
        labels = labelsParam;
        rebuildLabels();
    }

    /**
     * Suited only to a list with the same labels in the same order as the chips already shown. It
     * repaints the selection but sets no new tags, so clicks still carry the label objects from
     * the last setFilterItems.
     */
    public void setLabels(List<LabelsBean> labelsParam) {
        labels = labelsParam;
        refreshSelection();
    }

}
