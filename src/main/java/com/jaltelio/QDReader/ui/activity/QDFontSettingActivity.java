/*
 * Lets the user choose between the system font and the option behind hanYiButton, stored as the
 * boolean preference SWITCH_SYSTEM_FONT. showLoadingMore paints both buttons from that preference.
 * Each click writes the new value, repaints, shows a restart toast, then finishes all registered
 * activities and launches SplashActivity.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.activity.ActivityRegistry;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;

public class QDFontSettingActivity extends BaseActivity
{
  private TextView hanYiButton;
  private TextView systemFontButton;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarEnabled(true);
    setContentView(R.layout.activity_font_setting);
    setTitle(getString(R.string.setting_font));
    this.hanYiButton = ((TextView)findViewById(R.id.tvUseHanYi));
    this.systemFontButton = ((TextView)findViewById(R.id.tvUseXiTong));
    // Needs both buttons found first, since it sets their text, colours, enabled state and
    // backgrounds.
    showLoadingMore();
    this.systemFontButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Writes true for the system font; the hanYi handler below does the same with false.
        PreferenceUtil.saveBoolean(QDFontSettingActivity.this, "SWITCH_SYSTEM_FONT", true);
        // The toast uses the application context, because this activity is about to be left for
        // SplashActivity.
        QDToast.show(AppContext.getContext(), QDFontSettingActivity.this.getString(R.string.restart_app), 0);
        QDFontSettingActivity.this.showLoadingMore();
        QDFontSettingActivity.this.onNoticeClick();
      }
    });
    this.hanYiButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PreferenceUtil.saveBoolean(QDFontSettingActivity.this, "SWITCH_SYSTEM_FONT", false);
        QDToast.show(AppContext.getContext(), QDFontSettingActivity.this.getString(R.string.restart_app), 0);
        QDFontSettingActivity.this.showLoadingMore();
        QDFontSettingActivity.this.onNoticeClick();
      }
    });
    HashMap params = new HashMap();
    withParams(this, params);
  }

  private void showLoadingMore()
  {
    // The active option gets the muted a4abb8 text, the shiyongzhong label and the light
    // background, and is disabled, so tapping it again cannot trigger a restart; the other option
    // stays enabled with the dark background and the shiyong label.
    if (PreferenceUtil.getBoolean(this, "SWITCH_SYSTEM_FONT"))
    {
      this.hanYiButton.setText(getString(R.string.shiyong));
      this.systemFontButton.setText(getString(R.string.shiyongzhong));
      this.systemFontButton.setTextColor(ContextCompat.getColor(this, R.color.color_a4abb8));
      this.hanYiButton.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
      this.systemFontButton.setEnabled(false);
      this.hanYiButton.setEnabled(true);
      this.hanYiButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_3b3f47_solid_2_radius));
      this.systemFontButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.item_bg_f5f7fa_corner_2));
    }
    else
    {
      this.hanYiButton.setText(getString(R.string.shiyongzhong));
      this.systemFontButton.setText(getString(R.string.shiyong));
      this.hanYiButton.setTextColor(ContextCompat.getColor(this, R.color.color_a4abb8));
      this.systemFontButton.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
      this.hanYiButton.setEnabled(false);
      this.systemFontButton.setEnabled(true);
      this.systemFontButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_3b3f47_solid_2_radius));
      this.hanYiButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.item_bg_f5f7fa_corner_2));
    }
  }

  public void onNoticeClick()
  {
    // Finishes every activity in the registry before launching SplashActivity, so the app starts
    // again from its splash screen with the new preference.
    ActivityRegistry.getInstance().finishAll();
    Intent intent = new Intent(this, SplashActivity.class);
    startActivity(intent);
  }
}
