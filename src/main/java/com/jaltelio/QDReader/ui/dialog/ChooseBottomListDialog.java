/*
 * Bottom sheet that lists strings and marks one as selected. The constructor inflates the layout,
 * puts ChoiceAdapter on a vertical RecyclerView, and makes the close and cancel views dismiss.
 * setItems stores the list, the selected index and the listener in fields that the adapter reads
 * on each bind. Tapping a row dismisses the dialog when dismissOnSelect is set, then reports the
 * row position to the listener.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.List;

public class ChooseBottomListDialog extends DialogHelper {

    private ImageView closeView;
    private RecyclerView listView;
    private TextView titleView;
    private TextView cancelView;
    private View titleLayout;
    private View titleDivider;

    private ChoiceAdapter adapter;
    private List<String> items;
    /**
     * Position of the checked row; a value outside the list, such as -1, leaves every row
     * unchecked.
     */
    private int selectedIndex;
    /**
     * Read on each row tap; nothing in this class sets it to anything but true.
     */
    private boolean dismissOnSelect = true;
    private boolean keepOpen = false;
    private DialogInterface.OnClickListener itemClickListener;

    public ChooseBottomListDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_bottom_list, null);
        closeView = (ImageView)view.findViewById(R.id.ivClose);
        listView = (RecyclerView)view.findViewById(R.id.rvList);
        titleView = (TextView)view.findViewById(R.id.tvTitle);
        cancelView = (TextView)view.findViewById(R.id.tvCancel);
        titleLayout = view.findViewById(R.id.llTitle);
        titleDivider = view.findViewById(R.id.viewTitleBlowLine);

        adapter = new ChoiceAdapter(context);

        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addCustomViewNoMargins(view);
    }

    /**
     * Keeps the list by reference and rebinds every row; call this again after changing the list's
     * contents.
     */
    public void setItems(List<String> items, int selectedIndex, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.itemClickListener = listener;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null when context is null, and callers then keep the checkbox's current drawable.
     */
    private Drawable getDrawable(int resId) {
        return context == null ? null : ContextCompat.getDrawable(context, resId);
    }

    protected class ChoiceViewHolder extends BaseViewHolder {

        TextView textView;
        CheckBox checkBox;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            // The box only shows state. Because it is not clickable, taps reach the row's listener
            // set in bindItem.
            checkBox.setClickable(false);
        }

        /**
         * Both branches set the bold text, the icon and the checked state, since a recycled holder
         * keeps whatever its previous row set.
         */
        void bindItem(String text, boolean isChecked, final int position) {
            textView.setText(text);
            Paint textPaint = textView.getPaint();

            if (isChecked) {
                textPaint.setFakeBoldText(true);
                Drawable drawable = getDrawable(R.drawable.v7_ic_gou_hongse);
                if (drawable != null) {
                    checkBox.setButtonDrawable(drawable);
                }
                checkBox.setChecked(true);
            } else {
                textPaint.setFakeBoldText(false);
                Drawable drawable = getDrawable(R.drawable.transparent);
                if (drawable != null) {
                    checkBox.setButtonDrawable(drawable);
                }
                checkBox.setChecked(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the listener call, so the listener runs after the
                    // dialog has been told to close.
                    if (dismissOnSelect) dismiss();
                    if (itemClickListener != null) {
                        // The listener gets the dialog field and the row's position; it can look
                        // up the text with getItemString.
                        itemClickListener.onClick(dialog, position);
                    }
                }
            });
        }
    }

    protected class ChoiceAdapter extends BaseRecyclerAdapter {

        @Override
        public Object getItem(int position) {
            return getItemString(position);
        }

        public ChoiceAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes when the list changes.
            return position;
        }

        @Override
        protected int getContentItemCount() {
            // A null list counts as empty, so the list can be bound before setItems is called.
            return items == null ? 0 : items.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(ChooseBottomListDialog.this.context).inflate(R.layout.item_choose_bottom_list, parent, false);
            return new ChoiceViewHolder(itemView);
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skips positions outside the current list; position == selectedIndex decides the
            // check mark.
            if (position > -1 && position < getContentItemCount()) {
                ((ChoiceViewHolder) holder).bindItem(items.get(position), (position == selectedIndex), position);
            }
        }

        public String getItemString(int position) {
            // Returns null for positions outside the list, including when no list is set.
            return position > -1 && position < getContentItemCount() ? items.get(position) : null;
        }
    }
}
