/*
 * Shows a centered tip dialog that TipDialogBuilder assembles from optional texts, icons, a
 * declare row, a list of icon rows, listeners and a button mode. create inflates the layout, shows
 * or hides each section depending on which builder fields are set, and wires the buttons. Each
 * button handler records its label on the tracker item, calls its listener and closes the dialog.
 * build also hands the tracker item to the dialog, so that show can bind the three button ids to
 * it when auto tracking is on. In the reader activity, show briefly makes the window unfocusable
 * so that full-screen flags can be applied before focus returns.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.AutoTrackerBinder;
import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.dialog.DialogWindow;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.adapter2.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Of the binder methods, only ignoreAutoPoint and withIds forward to the hooked tracker; the other
 * three return null.
 */
public class TipDialog extends DialogWindow implements AutoTrackerBinder {
    /**
     * Set only by TipDialogBuilder.build, so it is null for dialogs made with create directly;
     * show passes it to withIds.
     */
    private SingleTrackerItem trackerItem;
    /**
     * Null until bindTracker runs, which show calls only when AutoTracker is enabled, so the
     * forwarding methods check it first.
     */
    protected AutoTrackerBinder tracker;

    public TipDialog(Context context, View view) {
        super(context, view);
        setTransparentBackground(true);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void bindTracker() {

        // Replaces any tracker hooked earlier, so each show hooks the dialog again.
        tracker = AutoTracker.hookDialog(TipDialog.this);
    }

    @Override public AutoTrackerBinder withIdParams(int[] ids, Map<String, Object> params) {
        return null;
    }

    @Override public AutoTrackerBinder withParams(Object params, Map<String, Object> dynamicKeys) {
        return null;
    }

    @Override public AutoTrackerBinder withList(String matchKey, ArrayList<Object> dynamicKeys) {
        return null;
    }

    @Override public void ignoreAutoPoint(View view) {
        if (tracker != null) tracker.ignoreAutoPoint(view);
    }

    @Override public AutoTrackerBinder withIds(int[] ids, Object params) {
        if (tracker != null) {
            tracker.withIds(ids, params);
        }
        // Returns the hooked tracker itself, which is null if bindTracker has not run.
        return tracker;
    }

    @Override public void show() {
        if(getContext() instanceof QDReaderActivity){
            // The window is shown unfocusable so that it does not take focus from the activity
            // while the decor view gets its full-screen flags. Clearing the flag afterward lets
            // the dialog take input again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // Full-screen flags are applied only on Lollipop or later and only when the reader's
            // full-screen setting equals 1.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && QDReaderUserSetting.getInstance().getFullScreen() == 1){
                SystemUiHelper.setFullScreenView(getWindow().getDecorView(),true);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }else{
            super.show();
        }
        // Binding happens after the window is shown, and it is repeated on every show.
        if (AutoTracker.isEnabled()){
            bindTracker();
            withIds(new int[] { R.id.btnLeft, R.id.btnRight,R.id.btnOk}, trackerItem);
        }
    }

    /**
     * One row of the declare list: an image resource id and its text.
     */
    public static class DeclareInfo{
        private int icon;
        private String text;

        public DeclareInfo(int icon, String text){
            this.icon = icon;
            this.text = text;
        }

        public int getIcon(){
            return icon;
        }


        public String getText(){
            return text;
        }
    }

    /**
     * Renders DeclareInfo rows for the dialog's ListView and keeps its own reference to the list
     * so that it can check positions against it.
     */
    public static class DeclareInfoAdapter extends BaseListAdapter<DeclareInfo> {
        private List<DeclareInfo> items = new ArrayList<>();
        private Context context;

        DeclareInfoAdapter(Context context, List<DeclareInfo> items) {
            super(context, items);
            this.context = context;
            // A null list is replaced by an empty one, so the size check in getItemView never
            // dereferences null.
            if(items != null){
                this.items = items;
            }
        }

        @Override
        protected View getItemView(View convertView, int position) {

            // A fresh row is inflated on every call and convertView is ignored, so rows are not
            // recycled.
            convertView = AutoTrackerLayoutInflater.inflateView(context,R.layout.item_dialog_declare_info, null);
            TextView tvDeclare = (TextView) convertView.findViewById(R.id.tvDeclare);
            ImageView ivDeclare = (ImageView) convertView.findViewById(R.id.ivDeclare);
            // Positions past the list's end, or null entries, return an inflated row with its
            // layout's default text and icon.
            if(position < items.size()){
                DeclareInfo yunYingWei = items.get(position);
                if (null != yunYingWei) {
                    tvDeclare.setText(yunYingWei.getText());
                    ivDeclare.setImageResource(yunYingWei.getIcon());
                }

            }

            return convertView;
        }
    }

    /**
     * Fluent setters store values only; nothing touches views until create. Each create call
     * inflates a new layout and returns a new dialog.
     */
    public static class TipDialogBuilder {
        private Context context;
        private String iconUrl;
        private String declareName;
        private String declareIcon;
        private String desc;
        private CharSequence title;
        private CharSequence subTitle;
        private CharSequence okText;
        private CharSequence leftText;
        private CharSequence rightText;
        private int iconRes;
        private int descIconRes;
        private TipCancelListener cancelListener;
        private TipOkClickListener okListener;
        private TipLeftClickListener leftListener;
        private TipRightClickListener rightListener;
        private DialogDismissListener dismissListener;
        private SingleTrackerItem trackerItem;
        /**
         * 0 shows a single OK button, 1 (the default) shows the left and right pair, and 2 hides
         * all buttons. Any other value leaves the layout's own visibility as inflated.
         */
        private int buttonMode = 1;
        /**
         * Default width of 290dp, converted to pixels when the builder is constructed; setWidth
         * expects pixels.
         */
        private int width = DensityUtil.dpToPx(290.0F);
        /**
         * May be set to null; create then hides the list, and the adapter falls back to an empty
         * list.
         */
        private List<DeclareInfo> declareInfos = new ArrayList<>();

        public TipDialogBuilder(Context context) {
            this.context = context;
        }

        public TipDialogBuilder setDesc(String description, int iconRes) {
            this.desc = description;
            this.descIconRes = iconRes;
            return this;
        }

        public TipDialogBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public TipDialogBuilder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public TipDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public TipDialogBuilder setSubTitle(CharSequence subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public TipDialogBuilder setDeclare(String declareName,String declareIcon){
            this.declareName = declareName;
            this.declareIcon = declareIcon;
            return this;
        }

        public TipDialogBuilder setOkText(CharSequence okText) {
            this.okText = okText;
            return this;
        }

        public TipDialogBuilder setLeftText(CharSequence leftText) {
            this.leftText = leftText;
            return this;
        }

        public TipDialogBuilder setRightText(CharSequence rightText) {
            this.rightText = rightText;
            return this;
        }

        public TipDialogBuilder setLeftListener(TipLeftClickListener leftListener) {
            this.leftListener = leftListener;
            return this;
        }

        public TipDialogBuilder setCancelListener(TipCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public TipDialogBuilder setOkListener(TipOkClickListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public TipDialogBuilder setRightListener(TipRightClickListener rightListener) {
            this.rightListener = rightListener;
            return this;
        }

        public TipDialogBuilder setDismissListener(DialogDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public TipDialogBuilder setTracker(SingleTrackerItem trackerItem) {
            this.trackerItem = trackerItem;
            return this;
        }

        public TipDialogBuilder setButtonMode(int buttonMode) {
            this.buttonMode = buttonMode;
            return this;
        }

        public TipDialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }
        public TipDialogBuilder setDeclareInfos(List<DeclareInfo> declareInfos){
            this.declareInfos = declareInfos;
            return this;
        }

        public TipDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
            this.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * Installed on the dialog as its cancel listener. It fires for the close button, the left
         * button, an outside touch when create was given true, and the back key.
         */
        private DialogInterface.OnCancelListener onCancelListener;

        /**
         * Same as create(true) plus the tracker item; dialogs from create alone have no item for
         * show to bind.
         */
        public TipDialog build() {
            TipDialog dialog = create(true);
            dialog.trackerItem = this.trackerItem;
            return dialog;
        }

        /**
         * isCancelable only controls whether a touch outside the dialog cancels it.
         */
        public TipDialog create(boolean isCancelable) {

            View contentView = AutoTrackerLayoutInflater.from(context).inflate(R.layout.qd_tip_dialog_layout, null);
            final TipDialog dialog = new TipDialog(context, contentView);
            dialog.setCanceledOnTouchOutside(isCancelable);
            dialog.setWidth(width);
            dialog.setGravity(Gravity.CENTER);
            dialog.setAnimation(android.R.style.Animation_Dialog);
            ImageView closeBtn = (ImageView) contentView.findViewById(R.id.closeBtn);
            // Kept in a builder field and overwritten by each create call, so it refers to the
            // most recently created dialog.
            nightView = contentView.findViewById(R.id.nightView);
            ImageView ivContent = (ImageView) contentView.findViewById(R.id.ivContent);
            TextView tvContentTitle = (TextView) contentView.findViewById(R.id.tvContentTitle);
            TextView tvContentSubTitle = (TextView) contentView.findViewById(R.id.tvContentSubTitle);
            LinearLayout desLayout = (LinearLayout) contentView.findViewById(R.id.desLayout);
            TextView tvDes = (TextView) contentView.findViewById(R.id.tvDes);
            ImageView ivDes = (ImageView) contentView.findViewById(R.id.ivDes);
            LinearLayout declareLayout = (LinearLayout) contentView.findViewById(R.id.declareLayout);
            ImageView ivDeclare = (ImageView) contentView.findViewById(R.id.ivDeclare);
            TextView tvDeclare = (TextView) contentView.findViewById(R.id.tvDeclare);
            RelativeLayout bottomButtonLayout = (RelativeLayout) contentView.findViewById(R.id.bottomButtonLayout);
            TextView btnLeft = (TextView) contentView.findViewById(R.id.btnLeft);
            TextView btnRight = (TextView) contentView.findViewById(R.id.btnRight);
            TextView btnOk = (TextView) contentView.findViewById(R.id.btnOk);
            ListView listView = (ListView) contentView.findViewById(R.id.declareInfoListView);
            DeclareInfoAdapter adapter = new DeclareInfoAdapter(context,this.declareInfos);
            listView.setAdapter(adapter);
            // The list is visible only when it holds at least one row.
            listView.setVisibility(declareInfos != null && declareInfos.size() > 0 ? View.VISIBLE : View.GONE);

            if (title != null && !TextUtils.isEmpty(title)) {
                tvContentTitle.setVisibility(View.VISIBLE);
                tvContentTitle.setText(title);

            } else {
                tvContentTitle.setVisibility(View.GONE);
            }
            // iconRes takes priority over iconUrl. With neither set, the icon is hidden and the
            // title is pushed down 40dp and centered so that the top is not left empty.
            if (iconRes > 0) {
                ivContent.setVisibility(View.VISIBLE);
                ivContent.setImageResource(iconRes);
            } else if (!FormatUtils.isBlank(iconUrl)) {
                ivContent.setVisibility(View.VISIBLE);
                // Local file URLs are loaded as GIFs and played once through setLoopCount(1).
                // Other URLs go through GlideLoaderUtil.
                if (iconUrl.startsWith("file:///")) {
                    Glide.with(ivContent.getContext()).asGif().load(iconUrl).apply(new RequestOptions().fitCenter().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target,
                                boolean isFirstResource) {
                            // Returning false lets Glide pass the failure on to the target as
                            // usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                DataSource dataSource,
                                boolean isFirstResource) {
                            resource.setLoopCount(1);
                            // Returning false lets Glide still set the drawable into ivContent
                            // after the loop count is changed.
                            return false;
                        }
                    }).into(ivContent);
                } else {
                    GlideLoaderUtil.load(ivContent, iconUrl);
                }
            } else {
                ivContent.setVisibility(View.GONE);
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) tvContentTitle.getLayoutParams();
                titleParams.topMargin = DensityUtil.dpToPx(40.0F);
                titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tvContentTitle.setLayoutParams(titleParams);
            }
            if (desc != null && !TextUtils.isEmpty(desc)) {
                desLayout.setVisibility(View.VISIBLE);
                tvDes.setText(desc);
                // Without a positive icon id, ivDes keeps whatever image the layout gives it.
                if (descIconRes > 0) {
                    ivDes.setImageResource(descIconRes);
                }
            } else {
                desLayout.setVisibility(View.GONE);
            }
            if (subTitle != null && !TextUtils.isEmpty(subTitle)) {
                RelativeLayout.LayoutParams subTitleParams = (RelativeLayout.LayoutParams) tvContentSubTitle.getLayoutParams();
                // The subtitle's top margin depends on what sits above it. A description gives
                // 4dp, otherwise a title gives 12dp, and neither gives 8dp. So with a title and no
                // description the gap is 12dp.
                if(desc != null && !TextUtils.isEmpty(desc)){
                    subTitleParams.topMargin = DensityUtil.dpToPx(4.0F);
                }else{
                    if (title != null && !TextUtils.isEmpty(title)) {
                        subTitleParams.topMargin = DensityUtil.dpToPx(12.0F);
                    }else{
                        subTitleParams.topMargin = DensityUtil.dpToPx(8.0F);
                    }
                }
                subTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tvContentSubTitle.setLayoutParams(subTitleParams);
                tvContentSubTitle.setVisibility(View.VISIBLE);
                tvContentSubTitle.setText(subTitle);
            } else {
                tvContentSubTitle.setVisibility(View.GONE);
            }
            if (!(this.declareName == null || TextUtils.isEmpty(this.declareName))) {
                declareLayout.setVisibility(View.VISIBLE);
                // The declare row shows whenever a name is set. Its avatar loads as a circle with
                // user_default as placeholder and error image, and it is hidden when no icon URL
                // is given.
                if (!(this.declareIcon == null || TextUtils.isEmpty(this.declareIcon))) {
                    ivDeclare.setVisibility(View.VISIBLE);
                    GlideLoaderUtil.loadCircle(ivDeclare,this.declareIcon, R.drawable.user_default,R.drawable.user_default);
                } else {
                    ivDeclare.setVisibility(View.GONE);
                }
                tvDeclare.setText(this.declareName);
            } else {
                declareLayout.setVisibility(View.GONE);
            }
            if (buttonMode == 0) {
                bottomButtonLayout.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
                btnOk.setText(okText);
            } else if (buttonMode == 1) {
                bottomButtonLayout.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
                btnLeft.setText(leftText);
                btnRight.setText(rightText);
            } else if (buttonMode == 2) {
                bottomButtonLayout.setVisibility(View.GONE);
            }
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        // The close button cancels first and only then calls cancelListener. It
                        // passes -2, the value of DialogInterface.BUTTON_NEGATIVE, and does so
                        // only if the dialog was still showing.
                        dialog.cancel();
                        if (cancelListener != null)
                            cancelListener.onClick(dialog, -2);
                    }
                }
            });
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(trackerItem != null){
                        // The tracked label is the button text given to the builder, not the
                        // view's current text.
                        trackerItem.setBtn(leftText.toString());
                    }
                    if (leftListener != null)
                        leftListener.onClick(dialog, -2);
                    if (dialog != null && dialog.isShowing())
                        dialog.cancel();
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(trackerItem != null){
                        trackerItem.setBtn(rightText.toString());
                    }
                    if (rightListener != null)
                        rightListener.onClick(dialog, -1);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // Runs for every way the dialog closes, because cancel ends in a dismiss too.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(dismissListener != null){
                        dismissListener.onDismiss(dialog);
                    }
                }
            });
            dialog.setOnCancelListener(onCancelListener);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(trackerItem != null){
                        trackerItem.setBtn(okText.toString());
                    }
                    if (okListener != null)
                        okListener.onClick(dialog, -1);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // In night mode a rounded overlay in the night color is laid over the content and
            // sized to layoutView once that view has been laid out.
            if(ThemeManager.isNightVisible()){
                nightView.setVisibility(View.VISIBLE);
                setRoundBackground(nightView,ThemeManager.getNightColor(), DensityUtil.dpToPx(8.0F),0);
                bindSize(contentView.findViewById(R.id.layoutView),nightView);
            }else{
                nightView.setVisibility(View.GONE);
            }
            return dialog;
        }

        private View nightView;

        public void setRoundBackground(View view,int colorres, int roundRadius, int strokeWidth){
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(colorres);
            gradientDrawable.setCornerRadius(roundRadius);
            // The stroke color is 0, fully transparent, so strokeWidth only adds an invisible
            // border.
            gradientDrawable.setStroke(strokeWidth,0);
            ViewCompat.setBackground(view,gradientDrawable);
        }

        /**
         * Posting delays the copy until viewFrom has been laid out, because its width and height
         * read 0 before that. FrameLayout params are set on viewTo, replacing any margins or
         * gravity it had.
         */
        public void bindSize(View viewFrom,View viewTo){
            viewFrom.post(new Runnable() {
                @Override
                public void run() {
                    viewTo.setLayoutParams(new FrameLayout.LayoutParams(viewFrom.getWidth(), viewFrom.getHeight()));
                }
            });
        }
    }

    /**
     * These marker types let the builder tell listeners apart by role while keeping the
     * DialogInterface callback signatures.
     */
    public interface DialogDismissListener extends DialogInterface.OnDismissListener {
    }

    public interface TipOkClickListener extends DialogInterface.OnClickListener {
    }

    public interface TipRightClickListener extends DialogInterface.OnClickListener {
    }

    /**
     * Called with -2, before the dialog is cancelled.
     */
    public interface TipLeftClickListener extends DialogInterface.OnClickListener {
    }

    /**
     * Called with -2 by the close button, after the dialog is cancelled.
     */
    public interface TipCancelListener extends DialogInterface.OnClickListener {

    }
}
