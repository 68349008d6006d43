/*
 * Displays one special topic as a banner row. The constructor finds the views, makes the whole row
 * open the topic details screen for the bound topic, and sets the banner image's height from its
 * width once layout has run. bind loads the image, the count and the title. For topics with state
 * 1 it renders the jingxinzhong resource text as a badge bitmap through captureView and places
 * that bitmap in front of the title.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SpecialColumnTopicDetailsActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.CenteredImageSpan;
import com.jaltelio.QDReader.ui.widget.RoundImageView;

public class SpecialTopicBannerHolder extends BaseViewHolder {
    Context context;
    RoundImageView bannerImage;
    TextView countText;
    TextView titleText;
    View bannerFrame;
    protected SpecialTopicItem topicItem;
    /**
     * Height-to-width ratio of the banner: an image 1080 px wide gets (int)(1080 * 0.417) = 450 px
     * of height.
     */
    double bannerRatio = 0.417d;

    public SpecialTopicBannerHolder(View view) {
        super(view);
        this.context = view.getContext();
        bannerImage = (RoundImageView) view.findViewById(R.id.bannerImg);
        countText = (TextView) view.findViewById(R.id.countTv);
        titleText = (TextView) view.findViewById(R.id.titleTv);
        bannerFrame = view.findViewById(R.id.frmBannner);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topicItem is read at tap time, so before the first bind, or after binding null,
                // the tap does nothing.
                if (topicItem != null) {
                    Intent intent = new Intent(context, SpecialColumnTopicDetailsActivity.class);
                    intent.putExtra("topicId", topicItem.topicId);
                    context.startActivity(intent);
                }
            }
        });
        if (bannerImage.getViewTreeObserver() != null) {
            // The width is known only after layout, so the height is set in a global layout
            // callback. The listener removes itself on the first pass where layout params exist.
            bannerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (bannerImage.getLayoutParams() != null) {
                        bannerImage.getLayoutParams().height = (int) (bannerImage.getWidth() * bannerRatio);
                        bannerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }


    /**
     * A null item clears topicItem and leaves the views showing their previous content.
     */
    public void bind(SpecialTopicItem item) {
        topicItem = item;
        if (topicItem != null) {
            GlideLoaderUtil.loadWithPlaceholder(bannerImage, item.imageUrl, 0, 0, 0);
            Logger.e("bannerImg", topicItem.imageUrl);
            // The column count is inserted into the pianzhuanlan resource as a format argument.
            countText.setText(String.format(context.getString(R.string.pianzhuanlan), item.columnCount));
            if (topicItem.state == 1) {
                // The text is the badge text, a space, then the title. The image span over
                // characters 0 to 3 draws the badge in place of that prefix.
                SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.jingxinzhong) + " " + topicItem.title);
                // The badge is styled on an off-screen TextView that is never attached to a
                // window. captureView turns it into a bitmap.
                TextView fakeText = new TextView(context);
                fakeText.setText(context.getResources().getString(R.string.jingxinzhong));
                fakeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(10.0F));
                fakeText.setTextColor(context.getResources().getColor(R.color.white));
                fakeText.setBackgroundResource(R.drawable.round_rectangle_eb623f_f78a4a_2);
                fakeText.setGravity(Gravity.CENTER);
                fakeText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                int paddingLeftRight = DensityUtil.dp2px(5.0F);
                int paddingTopBottom = DensityUtil.dp2px(2.0F);
                fakeText.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                Bitmap bitmap = captureView(fakeText);
                // If capture returns null, the plain title is shown instead. Both paths return
                // early, so the plain-title line below runs only for other states.
                if (bitmap != null) {
                    spannableString.setSpan(new CenteredImageSpan(bitmap), 0, 3, 1);
                    titleText.setText(spannableString);
                } else {
                    titleText.setText(item.title);
                }
                return;
            }
            titleText.setText(item.title);
        }
    }

    /**
     * Measures the view with UNSPECIFIED specs so it takes its wrap-content size, and lays it out
     * at the origin so it has bounds to draw into. It then copies the drawing cache into a new
     * Bitmap, which is null if memory runs out.
     */
    public Bitmap captureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
        } catch (OutOfMemoryError e) {
            // out of memory: return null so the caller falls back to plain text
        }
        return bitmap;
    }
}
