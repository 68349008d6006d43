/*
 * Draws a scrolling banner bitmap on a transparent surface placed above other content. run() moves
 * the bitmap leftwards from the right screen edge five pixels per frame while animating is true
 * and a bitmap is set, then reports onAnimationEnd once the bitmap has fully left the screen.
 * Touch handling tests against the same offsetX, so drawing and click detection share that field.
 * isSurfaceIdle records whether a surface exists: surfaceCreated clears it, stopAnimation or a
 * successful clearCanvas sets it, and both clearing paths check it before locking the canvas.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;

public class MsgGlobalSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, Runnable {

    SurfaceHolder holder;
    AnimationListener listener;
    Message message;
    Context context;
    Bitmap bitmap;
    private Thread animThread;
    /**
     * Starts true because no surface exists until surfaceCreated.
     */
    private boolean isSurfaceIdle = true;
    boolean animating;
    /**
     * Left edge of the bitmap in view pixels; run writes it and onTouch reads it.
     */
    float offsetX=0;
    public MsgGlobalSurfaceView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public MsgGlobalSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public MsgGlobalSurfaceView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }

    private void init() {
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);//使surface view放在最顶层
        holder.setFormat(PixelFormat.TRANSPARENT);
        // This view's run() is the thread's body.
        animThread = new Thread(this);
    }



    /**
     * Stores the message and the listener that receives clicks and the end of the scroll.
     */
    public void bindMessage(Message message, AnimationListener listener){
        this.message=message;
        this.listener=listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceIdle = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Stops the loop and marks the surface idle, so later clears do not lock a destroyed
        // surface.
        stopAnimation();
    }

    @Override
    public void run() {
         if(bitmap!=null){
             Canvas canvas=null;
             Paint paint=new Paint();
             paint.setAntiAlias(true);
             paint.setColor(Color.TRANSPARENT);

             Paint p = new Paint();
             p.setAntiAlias(true);//抗锯齿
             p.setColor(Color.CYAN);
              // Starts just off the right edge. Example: on a 1080-pixel screen with a 600-pixel
              // bitmap, the loop ends once offsetX reaches -600, after (1080 + 600) / 5 = 336
              // frames, each followed by a 5 ms sleep.
              offsetX=ScreenUtil.getScreenWidth();
             while (animating){
                 try {
                     canvas = holder.lockCanvas();
                      // lockCanvas can return null when no surface is available; that frame is
                      // skipped and the loop tries again without sleeping.
                      if(canvas!=null){
                      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                      offsetX -= 5;
                      // The end is detected before drawing, so the last frame is still drawn and
                      // posted, and the listener fires once because animating turns false.
                      if (offsetX <= -bitmap.getWidth()) {
                          animating=false;
                          if (listener != null) {
                              listener.onAnimationEnd();//触发回调
                              Logger.e("全端消息","动画结束");
                          }
                      }
                      //绘制一个新的矩形消灭原图覆盖整个canvas
                      canvas.drawRect(offsetX, 0, offsetX + bitmap.getWidth(), 0 + bitmap.getHeight(), paint);
                      canvas.drawBitmap(bitmap, offsetX, 0, p);
                      holder.unlockCanvasAndPost(canvas);
                      Thread.sleep(5);}
                 } catch (Exception ex) {
                     // An exception in one frame is printed and the loop continues while animating
                     // stays true.
                     ThrowableExtension.printStackTrace(ex);
                 }
             }

             // After the loop the surface is cleared once, only if it still exists and at least
             // one frame was locked.
             if(!isSurfaceIdle&&canvas!=null&&holder!=null) {
                 try {
                     Canvas lockCanvas = holder.lockCanvas();
                     lockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                     holder.unlockCanvasAndPost(lockCanvas);
                 } catch (Exception ex) {
                     ThrowableExtension.printStackTrace(ex);
                 }
             }
         }
    }

    public void stopAnimation() {
        animating = false;
        isSurfaceIdle = true;
    }
    public void clearCanvas(){
         animating = false;
        // Clears only a live surface, and marks it idle only after the clearing frame is posted.
        if (!isSurfaceIdle && holder != null) {
            try {
                Canvas lockCanvas = holder.lockCanvas();
                if (lockCanvas != null) {
                    lockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    holder.unlockCanvasAndPost(lockCanvas);
                    isSurfaceIdle = true;
                }
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        }
    }

    // 点击了动画区域的回调函数
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.e("event.getX():"+event.getX(),"x:"+offsetX);
        // Any touch to the right of the bitmap's left edge counts as a click. Example: with
        // offsetX at 200, a tap at x=150 is ignored and a tap at x=300 calls onClick.
        if (event.getX() > offsetX) {
            if(listener!=null){
               listener.onClick(v);
                Logger.e("全端消息","点击事件响应");
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * Callbacks to the owner: onClick receives the touched view, and onAnimationEnd is called when
     * the bitmap has scrolled fully off the left edge.
     */
    public interface AnimationListener{
        void onClick(View view);
        void onAnimationEnd();
    }
}
