/*
 * Builds a dialog that lists text-and-icon options in a vertical RecyclerView, with an optional
 * title and subtitle and a cancel button. Callers configure it through chained setters, which only
 * store values. createContentView then calls updateViews, which sets the title visibility and
 * attaches a new OptionAdapter whose view holders read the shared items list. Tapping an option
 * may dismiss the dialog first, and then reports the tapped position to an OnOptionClickListener.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OptionListDialog extends BaseDialogBuilder implements DialogInterface.OnClickListener {
    private LayoutInflater listInflater;
    /**
     * Owned by the dialog: setItems copies into it, so later changes to the caller's list are not
     * seen.
     */
    private List<OptionItem> items = new ArrayList();
    private OnOptionClickListener listener;
    private TextView cancelView;
    private RecyclerView recyclerView;
    private String title;
    private String subTitle;
    private TextView titleView;
    private TextView subTitleView;

    /**
     * Applied to every item row's content layout; no setter changes it, so rows stay centered.
     */
    private int gravity = Gravity.CENTER;

    private View titleLayout;
    private View titleDivider;

    /**
     * When true, which is the default, an item tap dismisses the dialog before the listener runs.
     */
    private boolean cancelOnItemClick = true;

    public OptionListDialog(Context context) {
        super(context);
        listInflater = LayoutInflater.from(context);
    }

    /**
     * The title and subtitle setters must run before the content view is built, since nothing
     * updates the views afterwards.
     */
    public OptionListDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public OptionListDialog setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public OptionListDialog setCancelOnItemClick(boolean cancel) {
        this.cancelOnItemClick = cancel;
        return this;
    }

    public OptionListDialog setOnItemClickListener(OnOptionClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces the current items; passing a null list makes addAll throw.
     */
    public OptionListDialog setItems(List<OptionItem> items) {
        this.items.clear();
        this.items.addAll(items);
        return this;
    }

    @Override
    public void show() {
        // In the reader activity the window carries flag 8 only while it is being shown and set up
        // for full screen, and the flag is cleared afterwards.
        if (context instanceof QDReaderActivity) { // 阅读页，全面屏适配
            getBuilder().getDialog().getWindow().setFlags(8, 8);
            super.show();
            // The full-screen view is applied only on API 21 and above, and only when the reader's
            // full-screen setting equals 1.
            if (Build.VERSION.SDK_INT >= 21 && QDReaderUserSetting.getInstance().getFullScreen() == 1) {
                SystemUiHelper.setFullScreenView(getBuilder().getDialog().getWindow().getDecorView(), true);
            }

            getBuilder().getDialog().getWindow().clearFlags(8);
        } else {
            super.show();
        }
    }

    @Override protected View createContentView() {
        contentView = inflater.inflate(R.layout.v7_common_op_list_dialog_layout, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rvList);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        subTitleView = (TextView) contentView.findViewById(R.id.tvSubTitle);
        cancelView = (TextView) contentView.findViewById(R.id.tvCancel);

        titleLayout = contentView.findViewById(R.id.llTitle);
        titleDivider = contentView.findViewById(R.id.viewTitleBlowLine);

        updateViews();
        return contentView;
    }

    private void updateViews() {
        // A blank title or subtitle hides only its own view. The whole title area and its divider
        // are hidden only when both are blank.
        if (FormatUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (FormatUtils.isBlank(subTitle)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        }

        if (FormatUtils.isBlank(title) && FormatUtils.isBlank(subTitle)) {
            titleLayout.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A new adapter is created each time the views are built, and it reads the dialog's shared
        // items list.
        OptionAdapter adapter = new OptionAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override public void onClick(final DialogInterface dialog, int which) {

    }

    class OptionViewHolder extends BaseViewHolder {
        private ImageView iconView;
        private TextView textView;
        private LinearLayout contentLayout;

        private View dividerView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.llItemContent);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
            textView = (TextView) itemView.findViewById(R.id.tvText);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bind(final int position) {
            OptionItem item = items.get(position);
            contentLayout.setGravity(gravity);
            if (!FormatUtils.isBlank(item.text)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.text);
            } else {
                textView.setVisibility(View.GONE);
            }
            // A value of -1 marks no custom color and falls back to the default color resource. An
            // explicit color whose int value is -1, which is opaque white, falls back the same
            // way.
            if (item.textColor != -1) {
                textView.setTextColor(item.textColor);
            } else {
                textView.setTextColor(ContextCompat.getColor(OptionListDialog.this.context, R.color.color_3b3f47));
            }

            // An icon resource of 0 means no icon and hides the icon view.
            if (item.iconRes != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(item.iconRes);
            } else {
                iconView.setVisibility(View.GONE);
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The position is the one captured at bind time. When cancelOnItemClick is
                    // set, the dialog is dismissed before the listener is told.
                    if (cancelOnItemClick) dismiss();
                    if (listener != null) {
                        listener.onOptionClick(position);
                    }
                }
            });
        }
    }

    class OptionAdapter extends BaseRecyclerAdapter {

        @Override public Object getItem(int position) {
            return getOption(position);
        }

        public OptionAdapter(Context context) {
            super(context);
        }

        @Override protected int getContentItemCount() {
            // The row count follows the dialog's items list directly.
            return items.size();
        }

        @Override protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            View view = listInflater.inflate(R.layout.v7_common_op_list_dialog_list_item,
                    parent, false);
            return new OptionViewHolder(view);
        }

        @Override protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((OptionViewHolder) holder).bind(position);
        }

        public OptionItem getOption(int position) {
            // An index outside the list throws, as List.get does.
            return items == null ? null : items.get(position);
        }
    }

    /**
     * textColor defaults to -1 and iconRes to 0, both meaning "use the default". iconRes has no
     * constructor parameter and is set through the public field.
     */
    public static class OptionItem {
        public String text;
        public int iconRes;
        public int textColor = -1;

        public OptionItem(String text) {
            this.text = text;
        }

        public OptionItem(String text, int textColor) {
            this.text = text;
            this.textColor = textColor;
        }
    }

    /**
     * Receives the zero-based index of the tapped item in the list passed to setItems.
     */
    public interface OnOptionClickListener {
        void onOptionClick(int position);
    }
}
