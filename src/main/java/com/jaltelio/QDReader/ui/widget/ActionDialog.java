/*
 * A bottom-sheet dialog that slides up and fades in on show, and animates out on dismiss before
 * really closing. Its nested builder inflates a sheet layout with a title area, a list of text
 * items and a cancel button, then wraps it in a new dialog. Every setContentView overload records
 * the content view so both animations can run on it. The real close is posted after the exit
 * animation ends. Item taps go to a single listener with the dialog, the row's position and its
 * value string, and a tap does not close the sheet by itself.
 */
package com.jaltelio.QDReader.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.List;

public class ActionDialog extends Dialog {

    /**
     * Set by every setContentView overload; while it is null neither animation runs, and because
     * the real close happens only at the end of the exit animation, dismiss() then leaves the
     * dialog open.
     */
    private View mContentView;
    /**
     * True only while the exit animation is running, so repeated dismiss() calls during those 200
     * ms do not start a second animation or a second close.
     */
    private boolean dismissing = false;
    private Refreshable refresher;

    public ActionDialog(Context context) {
        super(context, R.style.QD_BottomSheet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero decor padding plus full width, wrap-content height and bottom gravity pin the sheet
        // flush to the bottom edge of the screen.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // A touch outside cancels the dialog, and cancel goes through dismiss(), so it also gets
        // the exit animation.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent means the root element's layout attributes from the XML are
        // not applied; the stored view is the one the animations move.
        mContentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(mContentView);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        this.mContentView = view;
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        this.mContentView = view;
        super.setContentView(view);
    }

    private void startShowAnimation() {
        if (mContentView != null) {
            // Y moves from 1 to 0 of the view's own height, so the sheet starts one full height
            // below its resting place and rises into it.
            TranslateAnimation dialogAni = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);

            AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(dialogAni);
            animationSet.addAnimation(alphaAni);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setDuration(200);
            // fillAfter keeps the end state, fully visible and in place, once the 200 ms
            // decelerating slide and fade are over.
            animationSet.setFillAfter(true);
            mContentView.startAnimation(animationSet);
        }
    }

    private void startDismissAnimation() {
        if (mContentView != null) {
            // The reverse of the show motion: the view drops by its own height while fading to 0,
            // and fillAfter keeps it hidden until the window goes away.
            TranslateAnimation dialogAni = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f);
            AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(dialogAni);
            animationSet.addAnimation(alphaAni);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setDuration(200);
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    dismissing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissing = false;
                    // The close is posted to the view's queue instead of running inside the
                    // animation callback, and it calls Dialog's dismiss directly, because calling
                    // this class's dismiss() would only start the animation again.
                    mContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ActionDialog.super.dismiss();
                            } catch (Exception e) {
                                // Any exception from the real close is logged by its message and
                                // not thrown.
                                Logger.d(e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mContentView.startAnimation(animationSet);
        }
    }

    @Override
    public void show() {
        // The window is shown first so the content view is attached before its entry animation
        // starts.
        super.show();
        startShowAnimation();

        if (refresher != null) {
            refresher.refresh();
        }
    }

    @Override
    public void dismiss() {
        // Calls made while the exit animation is running are ignored; any OnDismissListener fires
        // only when the posted close finally runs.
        if (!dismissing) {
            startDismissAnimation();
        }
    }

    public interface Refreshable {
        void refresh();
    }

    /**
     * Collects title texts and items, then build() inflates the sheet and returns a new
     * ActionDialog; the listeners inside the sheet refer to whichever dialog was built last.
     */
    public static class ActionDialogBuilder {

        private Context context;
        private List<View> headerViews;
        private TextView titleView;
        private TextView declareView;
        private TextView subTitleView;
        private LinearLayout titleLayout;
        private ListView listView;
        private TextView cancelView;
        private ItemAdapter adapter;
        private List<SheetItem> items;
        private String title;
        private String subTitle;
        private String declare;
        private ActionDialog dialog;
        private ActionDialogListener itemClickListener;
        private DialogInterface.OnDismissListener dismissListener;

        public ActionDialogBuilder(Context context) {
            this.context = context;
            items = new ArrayList<SheetItem>();
            headerViews = new ArrayList<View>();
        }

        /**
         * The text is both the label and the value handed to the click listener.
         */
        public ActionDialogBuilder addItem(String text) {
            items.add(new SheetItem(text, text));
            return this;
        }

        /**
         * An item added here has no icon; disabled takes precedence over highlighted when the row
         * is drawn.
         */
        public ActionDialogBuilder addItem(String text, boolean disabled, boolean highlighted) {
            items.add(new SheetItem(null, text, text, disabled, highlighted));
            return this;
        }

        public ActionDialogBuilder setOnItemClickListener(ActionDialogListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public ActionDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ActionDialogBuilder setDeclare(String declare) {
            this.declare = declare;
            return this;
        }

        public ActionDialogBuilder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public ActionDialog build() {
            // Each call makes a new dialog and new views, and replaces the dialog that the cancel
            // button and item clicks refer to.
            dialog = new ActionDialog(context);
            View view = createContentView();
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            return dialog;
        }

        private View createContentView() {
            // The layout from getLayoutId() must contain every id looked up below; a missing one
            // gives null and fails at the first call on it.
            View rootView = View.inflate(context, getLayoutId(), null);
            titleLayout = (LinearLayout) rootView.findViewById(R.id.llTitle);
            titleView = (TextView) rootView.findViewById(R.id.tvTitle);
            subTitleView = (TextView) rootView.findViewById(R.id.tvSubTitle);
            declareView = (TextView) rootView.findViewById(R.id.tvDeclare);
            listView = (ListView) rootView.findViewById(R.id.listview);
            cancelView = (TextView) rootView.findViewById(R.id.tvCancel);

            titleLayout.setVisibility(View.VISIBLE);

            // A non-empty declare text wins: it is shown and both title and subtitle are hidden.
            // Otherwise an empty title hides the whole title row. For example, title "A" with no
            // subtitle shows "A" alone.
            if (declare == null || declare.length() == 0) {
                declareView.setVisibility(View.GONE);
                if (this.title == null || this.title.length() == 0) {
                    titleView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(this.title);
                }
                if (this.subTitle == null || this.subTitle.length() == 0) {
                    subTitleView.setVisibility(View.GONE);
                } else {
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(this.subTitle);
                }
            } else {
                declareView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                subTitleView.setVisibility(View.GONE);
                declareView.setText(declare);
            }

            // Header views are added before setAdapter, which older ListView versions require.
            if (headerViews.size() > 0) {
                for (View headerView : headerViews) {
                    listView.addHeaderView(headerView);
                }
            }
            // 绑定点击事件 - 取消按钮
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // 添加选项
            adapter = new ItemAdapter();
            listView.setAdapter(adapter);

            return rootView;
        }

        /**
         * Subclasses may supply another layout, but it must contain the same view ids.
         */
        protected int getLayoutId() {
            return R.layout.qd_bottom_sheet_list;
        }

        private static class SheetItem {
            Drawable icon = null;
            /**
             * Only value gets the "" default; text stays null until a constructor sets it.
             */
            String text, value = "";
            boolean disabled = false;
            boolean highlighted = false;

            public SheetItem(Drawable icon, String text, String value, boolean disabled, boolean highlighted) {
                this.icon = icon;
                this.text = text;
                this.value = value;
                this.disabled = disabled;
                this.highlighted = highlighted;
            }

            public SheetItem(String text, String value) {
                this.text = text;
                this.value = value;
            }
        }

        /**
         * Rows map one to one onto items, in the order they were added.
         */
        private class ItemAdapter extends BaseAdapter {
            @Override
            public Object getItem(int position) {
                return getSheetItem(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            public SheetItem getSheetItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final SheetItem item = getSheetItem(position);
                ViewHolder holder = null;
                // A fresh row is inflated and given a holder; a recycled row reuses the holder
                // kept in its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.qd_bottom_sheet_item, parent,
                            false);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
                    holder.text = (TextView) convertView.findViewById(R.id.tvText);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Icon visibility, enabled state and colour are set on both branches at every
                // bind, because a recycled row still carries the state of the item it showed last.
                if (item.icon != null) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(item.icon);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                holder.text.setText(item.text);
                // Disabled rows get the greyed colour and are disabled; highlighted rows get the
                // accent colour; all others get the normal colour and are enabled again.
                if (item.disabled) {
                    holder.text.setEnabled(false);
                    holder.text.setTextColor(ContextCompat.getColor(context, R.color.color_d5d9e0));
                    convertView.setEnabled(false);
                } else {
                    if (item.highlighted) {
                        holder.text.setEnabled(true);
                        holder.text.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
                        convertView.setEnabled(true);
                    } else {
                        holder.text.setEnabled(true);
                        holder.text.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
                        convertView.setEnabled(true);
                    }
                }
                // 点击事件
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(dialog, v, position, item.value);
                        }
                    }
                });
                return convertView;
            }
        }

        private static class ViewHolder {
            ImageView icon;
            TextView text;
        }

        public interface ActionDialogListener {
            void onItemClick(ActionDialog dialog, View itemView, int position, String value);
        }
    }

}
