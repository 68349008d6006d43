/*
 * Paints a linear two-color gradient over a fixed width-by-height rectangle that is given at
 * construction, ignoring the view's measured size. The constructor flag picks the gradient's
 * direction and color order once. After that, onDraw only positions and draws the prepared
 * drawable, and release detaches its callback.
 */
package com.jaltelio.QDReader.readerengine.view.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class GradientShadowView extends View {

    private GradientDrawable shadowDrawable;

    private int width;
    private int height;

    private int[] gradientColors;

    public GradientShadowView(Context context,int width,int height ,boolean shadown) {
        super(context);
        this.width = width;
        this.height = height;
        initGradient(shadown);
    }

    /**
     * When shadown is true, the gradient runs top to bottom from the first color to the second.
     * Otherwise it runs right to left, with the same two colors in reverse order.
     */
    private void initGradient(boolean shadown){


        if(shadown){
            gradientColors = new int[]{0x80111111, 0x00111111};
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);

        }else{

            gradientColors = new int[]{0x00111111, 0x80111111};
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColors);
        }

        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        Rect rect = new Rect(0,0,width,height);

        shadowDrawable.setBounds(rect);
        shadowDrawable.draw(canvas);

    }

    public void release(){
        if(shadowDrawable != null){
            shadowDrawable.setCallback(null);
        }
    }


}
