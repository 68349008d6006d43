/*
 * Builds and shows a menu in a popup window from entries added with addItem. Each showPopup call
 * inflates a fresh layout, adds one tagged row per entry and creates a new AutoTrackerPopupWindow.
 * Row styling depends on selectedIndex, the checkable flag, the colour and bold settings, and the
 * per-index textColors and disabledItems maps, so all of these must be set before showing. A row
 * click goes to onClick, which passes the row index to the listener, stores it as selectedIndex
 * and dismisses. Entries stay between shows until clear is called.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.entity.MenuItemEntry;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupAdapter;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupLayout;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PopupMenu implements View.OnClickListener
{

	/**
	 * Receives the zero-based index of the clicked row, which follows the order of the addItem
	 * calls.
	 */
	public interface OnMenuItemClickListener
	{
		void onItemClick(int index);
	}

	ImageView		arrowView;
	ImageView		nightView;
    private AutoTrackerPopupWindow popupWindow;
	private Context	      context;
	private LayoutInflater	inflater;
	private ScrollView	  scrollView;
	private GroupLayout contentLayout;
	private OnMenuItemClickListener	itemClickListener;
	private boolean showChecked = false;
	private boolean boldSelected;
	private PopupWindow.OnDismissListener dismissListener;

    private ArrayList<MenuItemEntry> items = new ArrayList<>();
    private int selectedIndex = 0;
    private int	selectedColor;
    private int	normalColor;
    /**
     * Keyed by row index. Each value is a colour string for Color.parseColor that overrides the
     * normal or selected colour of that row.
     */
    private Map<Integer, String> textColors = new HashMap<>();
    /**
     * Keyed by row index; only the string value "false" disables a row.
     */
    private Map<Integer, String> disabledItems = new HashMap<>();
    private String trackerId;

    /**
     * Reads SettingListType with a default of "1". Integer.valueOf throws NumberFormatException if
     * the stored value is not numeric.
     */
    public int getListTypeIcon(){
        return Integer.valueOf(QDConfig.getInstance().GetSetting("SettingListType","1")) == 1? R.drawable.v7_ic_tuqiangmoshi_heise:R.drawable.v7_ic_liebiaomoshi_heise;
    }

    public PopupMenu(Context context)
	{
		this.context = context;
		// With a null context both colours stay 0, and setContext does not resolve them later,
		// because only this constructor does.
		if (context != null)
		{
			selectedColor = ContextCompat.getColor(context, R.color.color_ed424b);
			normalColor = ContextCompat.getColor(context,R.color.color_3b3f47);
		}
	}

    public PopupMenu(Context context, String trackerName)
    {
        this(context);
        this.trackerId = trackerName;
    }
	public void setContext(Context context){
		this.context = context;
	}
    
    public int getSortIcon(){

        return R.drawable.v7_ic_paixu_heise;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    /**
     * icon is a drawable resource id shown to the left of the text; -1 or 0 mean no icon.
     */
    public void addItem(String value, int icon){
        items.add(new MenuItemEntry(value,icon));
    }

    public void addItem(String value){
        items.add(new MenuItemEntry(value,-1));
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
	{
		this.itemClickListener = listener;
	}

    public PopupMenu setCheckable(boolean checkable)
    {
        this.showChecked = checkable;
        return this;
    }

    public PopupMenu setTextColor(int color)
    {
        this.normalColor = color;
        return this;
    }
    
	@Override
	public void onClick(View view)
	{
	    // Without a listener a click does nothing: selectedIndex keeps its value and the popup
	    // stays open.
	    if(itemClickListener != null){

            // The tag is the row index set in showPopup. The listener runs before selectedIndex
            // changes, and the popup closes afterwards.
            itemClickListener.onItemClick(((Integer)view.getTag()));
            selectedIndex = ((Integer)view.getTag());
            dismiss();
        }
	}

    
	/**
	 * Uses isDetail as the checkable flag and places the menu with showAtLocation, using TOP|RIGHT
	 * gravity, x offset 0 and a y offset of screen width plus 25 dp. The background then gets the
	 * right-half drawable.
	 */
	public void show(View bottomView, boolean isDetail){
        int winWidth = ScreenUtil.getScreenWidth();
        showPopup(bottomView, true, isDetail, false, false, Gravity.TOP | Gravity.RIGHT, DensityUtil.dpToPx(0.0F),winWidth+DensityUtil.dpToPx(25.0F));
	}

    /**
     * Uses b as the checkable flag, and b1 chooses between showAsDropDown (true) and
     * showAtLocation with gravity i. Unselected rows always get the grey check, and the background
     * gets the full drawable.
     */
    public void showAt(View homeFragment, boolean b, boolean b1, int i, int offsetX, int offsetY) {
        showPopup(homeFragment, false, b, b1, true, i, offsetX, offsetY);
    }

	public void showPopup(View bottomView, boolean isDetail, boolean isDetail2, boolean b, boolean b1, int i, int offsetX, int offsetY)
    {
        // This replaces any value from setCheckable, so the checkable state comes from each show
        // call.
        showChecked = isDetail2;
        if (context != null) {
			// Views are rebuilt on every call, and the fields that point at them are reassigned to
			// the new ones.
			inflater = AutoTrackerLayoutInflater.from(context);
			View contentView = inflater.inflate(R.layout.view_popwindow_more, null);
			scrollView = (ScrollView) contentView.findViewById(R.id.scollView);

			contentLayout = (GroupLayout)contentView.findViewById(R.id.linContentview);
			contentLayout.setAdapter(new GroupAdapter() {
				public Object getItemData(int groupPosition) {
				    return getItem(groupPosition);
				}
                public MenuItemEntry getItem(int position){
                    return items == null?null:items.get(position);
                }
			});
			// 弹出窗口的背景资源id
			scrollView.setBackgroundResource(R.drawable.qdmorepop_bg);
			arrowView = (ImageView) contentView.findViewById(R.id.arrow);
			nightView = (ImageView) contentView.findViewById(R.id.nightView);
			nightView.setBackgroundResource(R.drawable.round_2_81000000_bg);
			//添加事件
			for(int index=0;index<items.size();index++){
			    MenuItemEntry item = items.get(index);
			    String value = item.getValue();
			    int icon = item.getKey();
                ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.more_popou_text_item, contentLayout, false);
                View dividerView = layoutView.findViewById(R.id.viewItemDivider);
                TextView textView = (TextView) layoutView.findViewById(R.id.textview);
                textView.setText(value);
                // The tag is the child count before this row is added, so it equals the row's
                // position among the rows added in this loop. onClick, the selection check and
                // both maps all rely on it.
                layoutView.setTag(Integer.valueOf(contentLayout.getChildCount()));
                layoutView.setOnClickListener(this);
                contentLayout.addView(layoutView);
                // The icon goes on the left. In checkable mode, the calls below set all four
                // compound drawables and so remove it.
                if(icon != -1 && icon != 0){
                    textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                }
                // Every row except the last shows its divider. INVISIBLE still keeps the space, so
                // the last row has the same height as the others.
                if(index != items.size()-1){
                    dividerView.setVisibility(View.VISIBLE);
                }else{
                    dividerView.setVisibility(View.INVISIBLE);
                }
				int tag = ((Integer)layoutView.getTag()).intValue();
				if (showChecked) {
					if(tag == selectedIndex){
					    // Bold is only changed when boldSelected is set: it is turned on for the
					    // selected row and off for the others. The selected row always gets
					    // selectedColor and the red check, whatever b1 is. Unselected rows get
					    // normalColor, plus the grey check only when b1 is true.
					    if(boldSelected){
						textView.getPaint().setFakeBoldText(true);
					    }
						textView.setTextColor(selectedColor);
						if(b1){
							textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_gou_hongse, 0);
						}else{
							textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_gou_hongse, 0);
						}

					}else{
					    if(boldSelected){
						    textView.getPaint().setFakeBoldText(false);
					    }
						textView.setTextColor(normalColor);
						if(b1){
							textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_gou_huise, 0);
						}else{
							textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					}
				}
				// This runs after the checked styling, so a textColors entry wins over
				// selectedColor and normalColor. Color.parseColor throws IllegalArgumentException
				// for a string it cannot parse.
				if(textColors != null && textColors.size()>0){
					Iterator iterator = textColors.entrySet().iterator();
					while(iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						int key = (int) entry.getKey();
						String colorValue = (String) entry.getValue();
						if(tag == key){
							textView.setTextColor(Color.parseColor(colorValue));
						}
					}
				}
				if(disabledItems != null && disabledItems.size()>0){
					Iterator iterator = disabledItems.entrySet().iterator();
					while(iterator.hasNext()){
						Map.Entry entry = (Map.Entry) iterator.next();
						int key = (int) entry.getKey();
						String enabledValue = (String) entry.getValue();
						// Any other value, such as "true", leaves the row enabled.
						if(tag == key && enabledValue.equals("false")){
                            layoutView.setEnabled(false);
						}
					}
				}
			}
            // A new window is created on each call; dismiss and updateBackground act only on the
            // latest one.
            popupWindow = new AutoTrackerPopupWindow(contentView,this.trackerId);
			popupWindow.setWidth(DensityUtil.dpToPx(200.0F));
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置popWindow的显示和消失动画
            
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
            
			popupWindow.setAnimationStyle(R.style.moreAnimation);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// The listener is attached only if it was set before this call; setting it later
			// affects only the next show.
			if (dismissListener!=null){
				popupWindow.setOnDismissListener(dismissListener);
			}
            
            popupWindow.initTracker();

			// The scroll view must be focusable in touch mode to receive key events. The menu key
			// then closes the popup, and other keys are not consumed.
			scrollView.setFocusableInTouchMode(true);
			scrollView.setOnKeyListener(new View.OnKeyListener()
			{
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					boolean consumed = false;
					if ((keyCode == KeyEvent.KEYCODE_MENU))
					{
						dismiss();
						consumed = true;
					}
					return consumed;
				}
			});
			
			// Any exception from showing the window is logged, and updateBackground still runs
			// afterwards.
			try {
				if (b){
				    popupWindow.showAsDropDown(bottomView, offsetX, offsetY);
				} else {
				    popupWindow.showAtLocation(bottomView, i, offsetX, offsetY);
				}
				
			} catch (Exception e) {
			    Logger.exception(e);
			}
			updateBackground(false, isDetail);
		}
	}

	/**
	 * Does nothing if no window has been built yet or if it is already hidden.
	 */
	public void dismiss()
	{
		if (popupWindow!= null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
	}

    /**
     * Drops the entries and both per-index maps; selectedIndex, colours, flags and listeners are
     * kept.
     */
    public void clear()
    {
        items.clear();
        textColors.clear();
        disabledItems.clear();
    }

	public PopupMenu setSelectedColor(int seleColor)
	{
		this.selectedColor = seleColor;
		return this;
	}

	public PopupMenu setBoldSelected(boolean boldSelected){
		this.boldSelected= boldSelected;
		return this;
	}

	public PopupMenu setOnDismissListener(PopupWindow.OnDismissListener listener){
		this.dismissListener = listener;
		return this;
	}

    /**
     * Uses the right-half drawable for the scroll view when showRightArrow is true and the full
     * drawable otherwise. arrowView and scrollView are assigned in the same showPopup pass, so a
     * non-null arrowView means scrollView exists. When showCheckIcon is true, the night overlay is
     * shown with the matching night drawable; otherwise it is hidden.
     */
    public void updateBackground(boolean showCheckIcon, boolean showRightArrow) {
        int i = R.drawable.v7_more_popup_bg_right_half;
        if (showCheckIcon) {
            if (arrowView != null) {
                if (!showRightArrow) {
                    i = R.drawable.v7_more_popup_bg;
                }
                scrollView.setBackgroundResource(i);
            }
            if (nightView != null) {
                nightView.setBackgroundResource(showRightArrow ? R.drawable.v7_more_popup_bg_right_half_night : R.drawable.v7_more_popup_bg_night);
                nightView.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        if (arrowView != null) {
            if (!showRightArrow) {
                i = R.drawable.v7_more_popup_bg;
            }
            scrollView.setBackgroundResource(i);
        }
        if (nightView != null) {
            nightView.setVisibility(View.GONE);
        }
    }
}
