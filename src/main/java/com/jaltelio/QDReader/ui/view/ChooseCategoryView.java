/*
 * Shows a grid of categories for the chosen gender, parsed from a JSON string resource, and
 * collects the category ids the user ticks. Callers first call setGenderMode to set the gender and
 * new-device flags, then loadCategories, which parses the resource and passes the array and the
 * shared selectedIds list to CategoryAdapter. The adapter reports each toggle through
 * onCategorySelected, which updates selectedIds, the item's typeface and the bottom button.
 * Tapping the bottom layout with at least one selection reports a gender code and a
 * comma-separated id string to the SelectionListener.
 */
package com.jaltelio.QDReader.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.CategoryAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseCategoryView extends LinearLayout implements CategoryAdapter.CategorySelectListener {
    private Context context;
    private boolean isBoy;
    private boolean isNewDevice;
    private GridView gridView;
    private LinearLayout bottomLayout;
    private JSONArray categoryArray;
    /**
     * Stays null until the first selection or a setSelections call. setSelections stores the
     * caller's list itself, and the same list is handed to the adapter, so all three share one
     * list.
     */
    private ArrayList<Long> selectedIds;
    private CategoryAdapter adapter;
    private SelectionListener selectionListener;

    public ChooseCategoryView(Context context) {
        super(context);
        initView(context);
    }

    public ChooseCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChooseCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        this.context = context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_choose_category, this, true);

        gridView = (GridView)findViewById(R.id.gridView);

        bottomLayout = (LinearLayout)findViewById(R.id.layoutBottom);
        bottomLayout.setBackgroundDrawable(getBottomBtnColor());

        bottomLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Taps with nothing selected are ignored. In new-device mode the button is also
                // disabled in that case by updateBottomButton.
                if (selectedIds != null && selectedIds.size() > 0)
                {
                    if (selectionListener != null)
                    {
                        // Gender is encoded as 0 for boy and 1 otherwise. For example, selections
                        // [12, 34] arrive as "12, 34".
                        selectionListener.onSelectionCompleted(isBoy ? 0 : 1, getSelections());
                    }
                }

            }
        });

    }

    public void loadCategories()
    {
        String jsonStr = "";

        try
        {
            // The string resource is picked by isBoy on every call, but it is parsed only when the
            // cached array is empty.
            jsonStr = getContext().getString(isBoy ? R.string.fenlei_nansheng_jsonarray : R.string.fenlei_nvsheng_jsonarray);

            // The parsed array is cached; setGenderMode drops it when the gender changes, so the
            // new gender's list is parsed here.
            boolean parsed = categoryArray == null || categoryArray.length() < 1;
            if (parsed)
            {
                categoryArray = new JSONArray(jsonStr);
            }

            // drop the last category for new devices, once, from the freshly parsed array
            if (isNewDevice && parsed && categoryArray.length() > 0) {
                // JSONArray.remove exists only from API 19 (KitKat), so older systems rebuild the
                // array without its last element. Either branch turns, for example, 10 categories
                // into 9.
                if(android.os.Build.VERSION.SDK_INT    <   android.os.Build.VERSION_CODES.KITKAT){
                    JSONArray temp = new JSONArray();
                    for (int i = 0; i < categoryArray.length()-1; i++) {
                        temp.put(categoryArray.get(i));
                    }
                    categoryArray = temp;
                }else{
                    int last = categoryArray.length() - 1;
                    categoryArray.remove(last);
                }
            }

            updateAdapter();

        }
        catch (JSONException e)
        {
            Logger.exception(e);
        }

    }

    /**
     * Because the array is cached, this reparses only after a gender change, then re-syncs the
     * button's enabled state with the current selections.
     */
    public void reloadCategories()
    {
        loadCategories();
        updateBottomButton();
    }

    private void updateAdapter()
    {
        // The adapter is created on the first load and reused afterwards, so the selection
        // listener is registered only once.
        if (adapter == null)
        {
            adapter = new CategoryAdapter(context);
            gridView.setAdapter(adapter);
            adapter.setListener(this);//设置选择切换后的数据回调监听
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
        adapter.setData(categoryArray, selectedIds);//初始化选择状态
    }

    @Override
    public void onCategorySelected(TextView tv, boolean isSelected, long categoryId)
    {
        if (selectedIds == null)
        {
            selectedIds = new ArrayList();
        }
        // Duplicate ids are ignored. On a new device the tracking event fires only when this is
        // the first id being added (size 0 before the add).
        if (isSelected && !selectedIds.contains(categoryId))
        {
            if (isNewDevice){
                if(selectedIds.size()<1)
                    UedasUidLoader.track(isBoy?"qd_C_newdevice_category_boy":"qd_C_newdevice_category_girl",false);
            }
            selectedIds.add(categoryId);

            // The typeface changes only when the system-font switch is off: index 4 for a selected
            // item and index 3 after deselection.
            if (!PreferenceUtil.getBoolean(AppContext.getApplicationContext(), "SWITCH_SYSTEM_FONT"))
            {
                tv.setTypeface(TypefaceManager.getInstance().getTypeface(4));
            }
        }
        if (!isSelected && selectedIds.contains(categoryId))
        {
            // Removes the one matching entry by its position in the list.
            selectedIds.remove(selectedIds.indexOf(categoryId));

            if (!PreferenceUtil.getBoolean(AppContext.getApplicationContext(), "SWITCH_SYSTEM_FONT"))
            {
                tv.setTypeface(TypefaceManager.getInstance().getTypeface(3));
            }
        }

        updateBottomButton();

        // Outside new-device mode, every toggle notifies the listener, even when the list did not
        // change.
        if (!isNewDevice && selectionListener != null)
        {
            selectionListener.onTypeSwitched(isBoy ? 0 : 1);
        }
    }

    private void updateBottomButton()
    {
        // The button's enabled state is managed only in new-device mode. Otherwise it is left as
        // it is.
        if (isNewDevice)
        {
            if (selectedIds != null && selectedIds.size() > 0)
            {
                bottomLayout.setEnabled(true);
            }
            else
            {
                bottomLayout.setEnabled(false);
            }
        }
    }

    /**
     * The spinner appears only while the bottom layout is visible. It turns 0 to 360 degrees every
     * 800 ms with no repeat limit, and nothing in this class stops it.
     */
    public void startLoadingAnimation()
    {
        if ( bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE)
        {
            ImageView ivLoading = (ImageView)bottomLayout.findViewById(R.id.ivLoading);
            ivLoading.setImageResource(R.drawable.v6_progressbar_loading);
            ivLoading.setVisibility(VISIBLE);
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(ivLoading, "rotation", 0, 360);
            rotateAnim.setDuration(800);
            rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnim.start();
        }
    }
    public interface SelectionListener
    {
        public void onTypeSwitched(int gender);

        public void onSelectionCompleted(int gender, String selectCids);
    }

    /**
     * A gender change drops the cached array so the next load parses the other resource. Outside
     * new-device mode, a visible bottom layout is hidden. An already hidden one only gets its
     * background reset, and nothing here makes it visible again.
     */
    public void setGenderMode(boolean isBoy, boolean isNewDevice)
    {
        if (this.isBoy != isBoy) categoryArray = null;
        this.isBoy = isBoy;
        this.isNewDevice = isNewDevice;

        if (bottomLayout != null)
        {
            if (isNewDevice || bottomLayout.getVisibility() == View.GONE)
            {
                bottomLayout.setBackgroundDrawable(getBottomBtnColor());
                updateBottomButton();
            }
            else
            {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectionCompleteListener(SelectionListener listener)
    {
        selectionListener = listener;
    }

    public void setSelections(ArrayList<Long> arrayList)
    {
        selectedIds = arrayList;
    }

    /**
     * List.toString yields "[12, 34]", and the brackets are stripped to give "12, 34". With no
     * selections the result is "".
     */
    public String getSelections()
    {
        String ids = "";

        if (hasSelections())
        {
            ids = selectedIds.toString();
        }

        ids = ids.replace("[", "");
        ids = ids.replace("]", "");

        return ids;
    }

    public boolean hasSelections()
    {
        return selectedIds != null && selectedIds.size() > 0;
    }

    /**
     * StateListDrawable uses the first state that matches, so a pressed or an enabled button shows
     * the gradient. Only a disabled, unpressed button falls through to the normal drawable.
     */
    private StateListDrawable getBottomBtnColor()
    {
        StateListDrawable drawable = new StateListDrawable();
        Drawable drawablePressed = ContextCompat.getDrawable(context, R.drawable.round_rectangle_gradient_radius_3_shape);
        Drawable drawableNormal = ContextCompat.getDrawable(context, R.drawable.round_rectangle_gradient_radius_3_shape_normal);
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_enabled}, drawablePressed);
        drawable.addState(new int[]{}, drawableNormal);
        return drawable;
    }

    /**
     * Does nothing before the first loadCategories has created the adapter.
     */
    public void refreshAdapter(){
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }



}
