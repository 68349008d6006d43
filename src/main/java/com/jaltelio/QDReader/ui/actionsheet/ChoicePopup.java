/*
 * Shows a full-screen single-choice list in a popup and reports which row the user tapped. The
 * constructor inflates a list, a footer stub and a shadow area, and tapping the shadow dismisses
 * the popup. setItems wraps each string in a SingleChoiceItem tagged with the current sourceId,
 * stores the selected index and installs a click handler. The inner adapter reads the shared items
 * list and selectedPosition, so only the matching row is bold and checked. showAsDropDown disables
 * the anchor while the popup is open. Call setSourceId before setItems, because the id is copied
 * into items only at that point.
 */
package com.jaltelio.QDReader.ui.actionsheet;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.entity.SingleChoiceItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.abslistview.QDListView;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class ChoicePopup extends AutoTrackerPopupWindow {

    /**
     * Used to load drawables and to inflate rows; when it is null, getIconDrawable returns null
     * and the check icon is left unchanged.
     */
    private Context context2;
    private QDListView listView;
    private ViewStub footerStub;
    private View nightView;
    private ChoiceAdapter adapter;
    /**
     * setItems clears and refills this list in place, and the adapter reads it directly, so a
     * notifyDataSetChanged is enough to show new contents.
     */
    private ArrayList<SingleChoiceItem> items = new ArrayList<SingleChoiceItem>();
    private View footerView;
    /**
     * getView compares this value with each row position; a value outside 0..size-1, such as -1,
     * leaves every row unchecked.
     */
    private int selectedPosition;
    /**
     * Stays 0 until setSourceId is called, and is copied as a string into each item when setItems
     * runs.
     */
    private long sourceId;

    public ChoicePopup(Context cxt) {
        super(cxt);
        this.context2 = cxt;
        View contentView = layoutInflater.inflate(R.layout.popwindow_listview, null);

        nightView = contentView.findViewById(R.id.vNight);
        listView = (QDListView) contentView.findViewById(R.id.listView);
        footerStub = (ViewStub) contentView.findViewById(R.id.viewStub);
        // The shadow area fills the space outside the list, so tapping it acts as a cancel and
        // reports no selection.
        contentView.findViewById(R.id.vShadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        initTracker();
        // The popup is sized to match its parent; on API 24 and later, showAsDropDown replaces
        // this height with the space below the anchor.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background drawable has to be set for PopupWindow to dismiss on outside touches once
        // setOutsideTouchable is true.
        setBackgroundDrawable(getIconDrawable(R.drawable.translucent_bg));
        setAnimationStyle(R.style.PopupAlphaAnimation);
        initTracker();
    }

    /**
     * Example: strings ["A","B","C"] with selectedPosition 1 give three items, and only "B" is
     * drawn bold with the check icon. A null listener is allowed; a tap then only records the
     * position and dismisses the popup.
     */
    public void setItems(ArrayList<String> strItems, int selectedPosition, final ChoiceItemListener listener){
        items.clear();
        for(int i=0; i<strItems.size(); i++){
            items.add(new SingleChoiceItem(strItems.get(i), String.valueOf(sourceId)));
        }

        this.selectedPosition = selectedPosition;

        // The handler is replaced on every call, so it always captures the listener passed to the
        // latest setItems.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null){
                    listener.onItemSelected(position);
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
                // Stored for the adapter's next getView pass, which checks the row equal to this
                // value.
                ChoicePopup.this.selectedPosition = position;
                dismiss();
            }
        });

        // The adapter is created once, on the first call; later calls only refresh it, because it
        // reads the items list in place.
        if(adapter == null){
            adapter = new ChoiceAdapter();
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If setItems has not run yet, the index is only stored, and the first adapter uses it when it
     * is created.
     */
    public void setSelectedPosition(int index){
        this.selectedPosition = index;
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

    }

    private Drawable getIconDrawable(int resId) {
        if (context2 == null) {
            return null;
        }
        return ContextCompat.getDrawable(context2, resId);
    }

    @Override
    public void showAsDropDown(final View anchor) {
        try {
            setAnchorClickable(anchor,false);
            // Below API 24 the match-parent height is used as it is. On newer versions the height
            // is set to the screen height minus the anchor's visible bottom. Example: a 1920 px
            // screen with the anchor's bottom at 300 gives a 1620 px popup under the anchor.
            if (Build.VERSION.SDK_INT < 24) {
                super.showAsDropDown(anchor);
            }else{
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
                super.showAsDropDown(anchor);
            }
            // Set after each show; it replaces any earlier listener and restores the anchor's
            // clickability on dismissal.
            setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setAnchorClickable(anchor,true);
                }
            });
        } catch (Exception e) {
            // Any failure while showing is logged and swallowed, so the caller never sees an
            // exception.
            Logger.exception(e);
        }

    }

    /**
     * Disabling happens immediately. Re-enabling is posted to the main looper 200 ms later, so
     * taps on the anchor during that window are ignored. If posting throws, the anchor is
     * re-enabled at once.
     */
    private void setAnchorClickable(final View anchor,boolean isAble) {
        if (isAble) {
            try {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (anchor != null){
                            anchor.setClickable(true);
                        }
                    }
                },200);
            } catch (Exception e) {
                Logger.exception(e);
                if (anchor != null) {
                    anchor.setClickable(true);
                }
            }
        } else {
            if (anchor != null) {
                anchor.setClickable(false);
            }
        }
    }

    /**
     * The stub is inflated only on the first call; later calls ignore layoutResId and only make
     * the existing footer visible. A tap on the footer dismisses the popup.
     */
    public void showFooter(int layoutResId){
        if(footerStub != null && footerView == null){
            footerStub.setLayoutResource(layoutResId);
            footerView = footerStub.inflate();
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if(footerView != null){
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until showFooter has inflated the footer.
     */
    public void setFooterVisibility(int visibility){
        if(footerView != null){
            footerView.setVisibility(visibility);
        }
    }

    public void setSourceId(long bookId){
        this.sourceId = bookId;
    }

    private class ChoiceAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getChoiceItem(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Returns null for any position outside 0..count-1 instead of throwing.
         */
        public SingleChoiceItem getChoiceItem(int position){
            return position > -1 && position < getCount() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChoiceItemViewHolder holder;
            // Rows are recycled: a new view gets a holder stored in its tag, and a reused view
            // takes its holder back from that tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context2).inflate(R.layout.popwindow_listview_singlechoice_item, parent, false);
                holder = new ChoiceItemViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ChoiceItemViewHolder) convertView.getTag();
            }

            if(position > -1 && position < getCount()){
                holder.bind(getChoiceItem(position).title, position == selectedPosition);
            }

            return convertView;
        }
    }

    protected class ChoiceItemViewHolder {
        TextView titleView;
        ImageView checkView;

        ChoiceItemViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.textView);
            checkView = (ImageView) view.findViewById(R.id.checkBox);
        }

        /**
         * Both branches set the bold flag and the icon, because a recycled row may still carry the
         * previous row's selected look. If a drawable cannot be loaded, the old image stays.
         */
        void bind(String strItem, boolean isSelected) {

            titleView.setText(strItem);
            Paint paint = titleView.getPaint();
            if(isSelected){
                paint.setFakeBoldText(true);
                Drawable drawable = getIconDrawable(R.drawable.v7_ic_gou_hongse);
                if(drawable != null){
                    checkView.setImageDrawable(drawable);
                }
            }else{
                paint.setFakeBoldText(false);
                Drawable drawable = getIconDrawable(R.drawable.transparent);
                if(drawable != null){
                    checkView.setImageDrawable(drawable);
                }
            }
        }

    }

    /**
     * Called with the tapped row's position before the popup records that position and dismisses.
     */
    public interface ChoiceItemListener{
        void onItemSelected(int position);
    }
}
