/*
 * Stacks three book covers: two shorter, 80% opaque covers at the back left and right, and a
 * full-size cover in front overlapping them. The image views are created lazily by initCovers,
 * which every public method except resetOverlapDivisor and setCoverSize calls first, so those
 * methods work in any order. covers[0] is the left, covers[1] the right and covers[2] the front
 * cover. setCoverSize must run before the first initCovers, because the views are sized once when
 * created.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

public class QDTripleOverloppedImageView extends RelativeLayout {

    private ImageView covers[];
    private Context context;

    //重叠的重叠系数，越大越重叠
    private int overlapDivisor =2;

    //封面的宽高
    private int coverWidth;
    private int coverHeight;

    private int offsetX;
    private int offsetY;

    public QDTripleOverloppedImageView(Context context) {
        super(context);
        this.context = context;
        setCoverSize(this.context.getResources().getDimensionPixelSize(R.dimen.length_54), this.context.getResources().getDimensionPixelSize(R.dimen.length_72));

    }

    public QDTripleOverloppedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCoverSize(this.context.getResources().getDimensionPixelSize(R.dimen.length_54), this.context.getResources().getDimensionPixelSize(R.dimen.length_72));

    }

    public void initCovers() {
        // Only the first call builds and adds the views; later calls change nothing, so later size
        // or overlap settings do not resize existing covers.
        if (covers == null || covers.length < 3) {
            covers = new ImageView[3];
            int padding8 = context.getResources().getDimensionPixelSize(R.dimen.length_8);
            int padding12 = context.getResources().getDimensionPixelSize(R.dimen.length_12);
            for (int i = 0; i < 3; i++) {
                covers[i] = new ImageView(getContext());
                covers[i].setScaleType(ImageView.ScaleType.FIT_XY);
                int width = 0;
                int height = 0;
                if (i == 0) {
                    //位于左边靠后的一个
                    offsetX = 0;
                    offsetY = padding8 / overlapDivisor;
                    // Back covers are padding8 shorter and keep the cover's aspect ratio, and
                    // offsetY centers them vertically when overlapDivisor is 2. With a 54 by 72
                    // cover and padding8 of 8, height is 64, width 48 and offsetY 4.
                    height = coverHeight - padding8;
                    width = coverWidth * height / coverHeight;
                    covers[i].setAlpha(0.8F);
                }else if ( i == 1){
                    //位于右边靠后的一个
                    offsetY = padding8 / overlapDivisor;
                    height = coverHeight - padding8;
                    width = coverWidth * height / coverHeight;
                    // Puts the right back cover's right edge padding12 beyond the front cover's
                    // right edge. With padding12 of 12, width 48 and coverWidth 54, the front
                    // spans 12 to 66 and this cover spans 30 to 78.
                    offsetX = coverWidth + padding12*2 - width;
                    covers[i].setAlpha(0.8F);
                } else {
                    //位于最前面的一个
                    offsetX = padding12;
                    offsetY = 0;
                    width = coverWidth;
                    height = coverHeight;
                }

                LayoutParams params = new LayoutParams(width,height);
                params.setMargins(offsetX, offsetY, 0, 0);
                // Children added later draw above earlier ones, so adding the front cover last
                // keeps it on top.
                addView(covers[i], params);

            }


        }
    }

    public void setDefaultLeftImage(int resId) {
        initCovers();
        covers[0].setImageResource(resId);
    }

    public void setDefaultMiddleImage(int resId) {
        initCovers();
        covers[2].setImageResource(resId);
    }

    public void setDefaultRightImage(int resId) {
        initCovers();
        covers[1].setImageResource(resId);
    }

    public void setBookCovers(long bid1, long bid2, long bid3) {
        initCovers();
        setLeftBookCover(bid1);
        setMiddleBookCover(bid2);
        setRightBookCover(bid3);
    }

    public void setLeftBookCover(long bid) {
        initCovers();
        refreshStrokes();
        // Strokes on all three covers are refreshed first; defaultcover is passed for both
        // drawable arguments of the loader.
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK ,bid,covers[0], R.drawable.defaultcover, R.drawable.defaultcover);
    }

    public void setMiddleBookCover(long bid) {
        initCovers();
        refreshStrokes();
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK ,bid,covers[2], R.drawable.defaultcover, R.drawable.defaultcover);
    }

    public void setRightBookCover(long bid) {
        initCovers();
        refreshStrokes();
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK ,bid,covers[1], R.drawable.defaultcover, R.drawable.defaultcover);
    }

    public void refreshStrokes() {
        initCovers();
        setLeftStroke();
        setMiddleStroke();
        setRightStroke();
    }

    public void setLeftStroke() {
        initCovers();
        // setForeground on an ImageView needs API 23; on older platforms the NoSuchMethodError is
        // logged and the cover gets no stroke.
        try {
            covers[0].setForeground(ContextCompat.getDrawable(getContext(), R.drawable.bg_book_cover_stroke_1));
        } catch (NoSuchMethodError e) {
            e.getStackTrace();
            Logger.exception(e);
        }
    }

    public void setMiddleStroke() {
        initCovers();
        try {
            covers[1].setForeground(ContextCompat.getDrawable(getContext(), R.drawable.bg_book_cover_stroke_1));
        } catch (NoSuchMethodError e) {
            e.getStackTrace();
            Logger.exception(e);
        }
    }

    public void setRightStroke() {
        initCovers();
        try {
            covers[2].setForeground(ContextCompat.getDrawable(getContext(), R.drawable.bg_book_cover_stroke_1));
        } catch (NoSuchMethodError e) {
            e.getStackTrace();
            Logger.exception(e);
        }
    }

    /**
     * Offsets are computed only in initCovers, so this affects the covers only if they have not
     * been created yet.
     */
    public void resetOverlapDivisor(){
        overlapDivisor = 2;
    }

    public void setCoverSize(int width, int height) {
        coverWidth = width;
        coverHeight = height;
    }
}
