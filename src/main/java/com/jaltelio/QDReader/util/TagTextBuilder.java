/*
 * Draws a short text label as a small badge bitmap with rounded corners. The constructor measures
 * the text with a 9 sp paint and adds 6 dp of padding to set the badge size and the text position.
 * toBitmap then fills a rounded rect in the background colour and draws the text on top.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jaltelio.QDReader.traditional.R;

public class TagTextBuilder {
  private Paint bgPaint;
  private int bgColor;         //背景颜色
  private int textColor;       //文字颜色
  private float textSize;
  private float cornerRadius;    //整体圆角
  private int width,height;        //角标的宽高
  private int textX, textY;         //内部文字的坐标
  private Paint textPaint ;
  private String text;   //角标内部文字
  Context context;
  DisplayMetrics displayMetrics;

  /**
   *
   * @param context
   * @param text 角标内的文字
   */
  public TagTextBuilder(Context context, String text){
    this.context = context;
    // When context is null, displayMetrics stays null and the next line throws, so a non-null
    // context is required.
    if(context!=null){
      displayMetrics = context.getResources().getDisplayMetrics();
    }
    textSize = 9 * displayMetrics.scaledDensity;
    cornerRadius = 2 * displayMetrics.density;

    bgColor = android.support.v4.content.ContextCompat.getColor(context, R.color.color_darf_bg);
    textColor = android.support.v4.content.ContextCompat.getColor(context, R.color.white);

    bgPaint = new Paint();
    bgPaint.setAntiAlias(true);
    bgPaint.setColor(bgColor);
    bgPaint.setStrokeWidth(0.5f);
    bgPaint.setStyle(Paint.Style.STROKE);

    textPaint = new Paint();
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    this.text = text;

    //计算角标宽高及文字坐标
    float textHeight = measureTextHeight(textPaint);
    float textWidth = textPaint.measureText(text);
    // For example, at density 2 and scaledDensity 2 textSize is 18 px. Text 40 px wide and 21 px
    // tall then gives a 52 by 33 px badge with text at (6, 21).
    width = (int) (textWidth + 6*displayMetrics.density);
    height = (int) (6*displayMetrics.density + textHeight);
    textX = (int) (3*displayMetrics.density);
    textY = (int) (textHeight);
    Log.e("DarfDrawable:"+"dm.density=",displayMetrics.density+"");
    Log.e("DarfDrawable:"+"textSize=",textSize+"");
    Log.e("DarfDrawable:"+"x=",textX+"");
    Log.e("DarfDrawable:"+" y=",textY+"");
    Log.e("DarfDrawable:"+"width=",width+"");
    Log.e("DarfDrawable:"+"height=",height+"");

  }

  public Bitmap toBitmap() {
    // Eight radii, one x and y pair per corner, all the same value.
    final float cornerRadiusArray[] = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};

    //使用Bitmap创建画布。
    Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bm);
    Path path = new Path();
    //Android系统使用Path描绘图形。绘制外部框的矩形，参数就是宽和高。
    path.addRoundRect(new RectF(0, 0,width,height), cornerRadiusArray, Path.Direction.CW);
    //设置绘制层次及效果，其实就是到底以哪种方式填充颜色。
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // This paint keeps the default FILL style, so the rounded rect is filled rather than outlined.
    paint.setColor(bgColor);
    canvas.drawPath(path, paint);
    // textY is the baseline, set at the full text height and 3 dp above the bottom edge.
    canvas.drawText(text, textX, textY, textPaint);
    Log.e("DarfDrawable:"+"bm.w=",bm.getWidth()+"");
    Log.e("DarfDrawable:"+"bm.h=",bm.getHeight()+"");
    return bm;
  }

  public float measureTextHeight(Paint p) {
    Paint.FontMetrics fm = p.getFontMetrics();
    // ascent is negative, so this is the full line height from ascent down to descent.
    return fm.descent - fm.ascent;
  }
}
