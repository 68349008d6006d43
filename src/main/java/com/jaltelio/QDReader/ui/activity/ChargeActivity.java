/*
 * Shows the top-up screen built around ChargeMainView. initView reads the fromType extra and then
 * either wires the back button and loads the view's data, or shows the reward dialog and closes,
 * depending on isRefreshing. Each onResume reloads the payment items and dismisses the loading
 * dialog if it is still showing. A RESULT_OK from request 119 is passed on to this screen's
 * caller, and the screen closes.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.ChargeLoadingDialog;
import com.jaltelio.QDReader.ui.view.ChargeMainView;

import java.util.HashMap;

public class ChargeActivity
  extends BaseActivity
{
  /**
   * Parsed from a string extra. A non-numeric value makes parseInt throw, and initView's catch
   * then skips the rest of setup.
   */
  public int fromType = 0;
  

  private ChargeLoadingDialog dialog;
  private ChargeMainView chargeView;
  /**
   * Only the charge_back view closes the screen; clicks from any other id are ignored.
   */
  private View.OnClickListener backClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      switch (view.getId())
      {
      default: 
        break;
      case R.id.charge_back: 
        ChargeActivity.this.finish();
      }
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.charge_main);
    initView();
    trackEvent("qd_P_ChargeMain", false);
    withParams(this, new HashMap());
  }
  
  private void initView()
  {
    try
    {
      this.chargeView = ((ChargeMainView)findViewById(R.id.container));
      this.dialog = new ChargeLoadingDialog(this);
      Bundle extras = getIntent().getExtras();
      Object value;
      if (extras != null)
      {
        value = extras.getString("fromType");
        if (value != null) {
          this.fromType = Integer.parseInt((String)value);
        }
        value = extras.getString("FirstPay");
        if ((value != null) && (((String)value).equals("FirstPay"))) {}
      }
      if (isRefreshing())
      {
        setupBackButton();
        this.chargeView.refresh();
        this.chargeView.loadData(false, true);
        // 0 is View.VISIBLE.
        this.chargeView.setVisibility(0);
      }
      else
      {
        showRewardDialog();
        finish();
      }
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.chargeView != null)
    {
      this.chargeView.loadWayItems();
      this.chargeView.refreshAdapter();
    }
    // Coming back to the screen closes a loading dialog that was left showing.
    if ((this.dialog != null) && (this.dialog.isShowing())) {
      this.dialog.dismiss();
    }
  }
  
  private void setupBackButton()
  {
    findViewById(R.id.charge_back).setOnClickListener(this.backClickListener);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled;
    // 4 is KEYCODE_BACK. The screen finishes and the method returns false, reporting the key as
    // not consumed.
    if (keyCode == 4)
    {
      finish();
      handled = false;
    }
    else
    {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // -1 is Activity.RESULT_OK; any other result for request 119 is ignored.
    if (paramInt1 == 119)
    {
      switch (paramInt2)
      {
      case -1:
        setResult(-1);
        finish();
        break;
      default:
        break;
      }
    }
  }
}
