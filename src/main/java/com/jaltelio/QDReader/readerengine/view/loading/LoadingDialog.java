/*
 * ProgressDialog whose content is a custom LoadingView with an animated image, a message and a
 * second text line, using either a plain layout or a theme-change layout. showMessage stores the
 * text and shows the dialog; the first show runs onCreate, which builds the view and applies that
 * text. Both show and dismiss are skipped while the hosting activity is finishing, and their
 * exceptions are logged. setToastStyle must run before the first show, because LoadingView reads
 * the flag when it is built.
 */
package com.jaltelio.QDReader.readerengine.view.loading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.ReaderResources;

public class LoadingDialog extends ProgressDialog
{
  private Context context;
  private String message;
  private LoadingView loadingView;
  private TextView loadingTextView;
  private boolean finishOnDismiss;
  private boolean toastStyle;
  private boolean themeChange;

  public LoadingDialog(Context context, int theme)
  {
    super(context, theme);
    this.context = context;
  }

  public LoadingDialog(Context context, int theme, boolean themeChange) {
    super(context, theme);
    this.context = context;
    this.themeChange = themeChange;
  }

  public void showMessage(String text) {
    this.message = text;
    setCanceledOnTouchOutside(false);
    // A context that is not an Activity always gets the show attempt.
    if (!(this.context instanceof Activity) || !((Activity)this.context).isFinishing())
    {
      try
      {
        if (!isShowing())
          show();
      }
      catch (Exception e)
      {
        Logger.exception(e);
      }
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The inner view is built here, so the theme flag and the toast style are fixed at first
    // creation.
    this.loadingView = new LoadingView(getContext(), ReaderResources.StyleIds.loadingDialog, this.themeChange);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Gravity 1 is Gravity.CENTER_HORIZONTAL.
    layoutParams.gravity = 1;
    this.loadingView.setLayoutParams(layoutParams);
    this.loadingTextView = ((TextView)this.loadingView.findViewById(ReaderResources.ViewIds.loadingTextView));
    // Expects message to have been set by showMessage, because a null message makes equals throw.
    // An empty string keeps the layout's own text.
    if (!this.message.equals(""))
      this.loadingTextView.setText(this.message);
    setContentView(this.loadingView);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = true;
    // back key: dismiss and finish the hosting activity
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.finishOnDismiss = true;
      dismiss();
    }
    else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  public void dismiss() {
    if (!(this.context instanceof Activity) || !((Activity)this.context).isFinishing())
    {
      try
      {
        super.dismiss();
        // finish runs only after super.dismiss succeeds. With a context that is not an Activity
        // the cast throws, and the catch logs it. finishOnDismiss is never reset.
        if (this.finishOnDismiss)
          ((Activity)this.context).finish();
      }
      catch (Exception e)
      {
        Logger.exception(e);
      }
    }
  }

  public void setToastStyle(boolean toast)
  {
    this.toastStyle = toast;
  }

  public class LoadingView extends LinearLayout
  {
    private Context viewContext;
    private LinearLayout rootLayout;
    private ImageView loadingImage;
    private TextView loadingText;
    private TextView famousWordText;
    private AnimationDrawable animation;
    /**
     * Because dispatchMessage is overridden, every message, including the Runnable posted by
     * startAnimation, just starts the animation; the Runnable's own body is not what runs.
     */
    private Handler animationHandler = new Handler()
    {
      public void dispatchMessage(Message msg)
      {
        LoadingView.this.animation.start();
      }
    };
    private boolean themeLayout;

    public LoadingView(Context context, int defStyle, boolean themeChange)
    {
      super(context);
      this.themeLayout = themeChange;
      initView(context, null, defStyle);
    }

    /**
     * This String overload checks the view for null, while the CharSequence overload below checks
     * the text instead.
     */
    public void setMessage(String text) {
      if (this.loadingText != null)
        this.loadingText.setText(text);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle)
    {
      this.animation = new AnimationDrawable();
      this.viewContext = context;
      LayoutInflater inflater = LayoutInflater.from(this.viewContext);
      View view;
      if (!this.themeLayout)
        view = inflater.inflate(ReaderResources.LayoutIds.loading_dialog_layout, null);
      else
        view = inflater.inflate(ReaderResources.LayoutIds.theme_change_loading_dialog_layout, null);
      this.rootLayout = ((LinearLayout)view.findViewById(ReaderResources.ViewIds.layoutRoot));
      this.loadingImage = ((ImageView)view.findViewById(ReaderResources.ViewIds.loadingImageView));
      this.loadingText = ((TextView)view.findViewById(ReaderResources.ViewIds.loadingTextView));
      this.famousWordText = ((TextView)view.findViewById(ReaderResources.ViewIds.famousWordText));
      if (this.themeLayout)
      {
        // If SettingIsNight parses to 1, the day background and #333333 text are used; any other
        // number gives the night background and #999999. A value that is not a number makes
        // parseInt throw.
        if (Integer.parseInt(QDConfig.getInstance().GetSetting("SettingIsNight", "0")) == 1)
        {
          this.rootLayout.setBackgroundResource(ReaderResources.DrawableIds.loading_bg_day);
          this.loadingText.setTextColor(Color.parseColor("#333333"));
          this.famousWordText.setTextColor(Color.parseColor("#333333"));
        }
        else
        {
          this.rootLayout.setBackgroundResource(ReaderResources.DrawableIds.loading_bg_night);
          this.loadingText.setTextColor(Color.parseColor("#999999"));
          this.famousWordText.setTextColor(Color.parseColor("#999999"));
        }
      }
      // Toast style overrides the background and the message colour set above, but the second text
      // line keeps its colour.
      if (LoadingDialog.this.toastStyle)
      {
        int i = ReaderResources.DrawableIds.v5_qdtoast_bg;
        this.rootLayout.setBackgroundResource(i);
        i = ContextCompat.getColor(this.viewContext, ReaderResources.ColorIds.TextColorWhite);
        this.loadingText.setTextColor(i);
      }
      // Replaces the drawable created at the top. The image's background must be an
      // AnimationDrawable or the cast throws, and setOneShot(false) makes it loop.
      this.animation = ((AnimationDrawable)this.loadingImage.getBackground());
      this.animation.setOneShot(false);
      startAnimation();
      addView(view);
    }

    public void setMessage(CharSequence text)
    {
      if (text != null)
        this.loadingText.setText(text);
    }

    public void startAnimation()
    {
      // The start is posted to the handler rather than called directly, so it runs on a later turn
      // of the thread's message loop.
      this.animationHandler.post(new Runnable()
      {
        public void run()
        {
          LoadingView.this.animation.start();
        }
      });
    }

    protected void onDetachedFromWindow()
    {
      super.onDetachedFromWindow();
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
      super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    protected void onDraw(Canvas canvas)
    {
      super.onDraw(canvas);
    }

    protected void onWindowVisibilityChanged(int visibility)
    {
      super.onWindowVisibilityChanged(visibility);
    }
  }
}
