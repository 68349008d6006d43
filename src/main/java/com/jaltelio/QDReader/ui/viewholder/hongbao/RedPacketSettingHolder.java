/*
 * A red-packet settings row: a reminder switch whose state is read from and written to QDConfig,
 * and a button that opens the send screen. The stored value is the string 0 for on and 1 for off,
 * and it defaults to 1 when unset. bindItem does nothing, because the state lives in config rather
 * than in the item.
 */
package com.jaltelio.QDReader.ui.viewholder.hongbao;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoBaseItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.SendHourHongBaoActivity;

public class RedPacketSettingHolder extends HongBaoBaseHolder
  implements View.OnClickListener
{
  CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      // 0 means reminders on, 1 means off
      RedPacketSettingHolder.this.remindSetting = isChecked ? 0 : 1;
      // Each toggle saves the new value at once and records a click event that carries it.
      QDConfig.getInstance().SetSetting("SettingRedPacketMsgSwitchKey", String.valueOf(RedPacketSettingHolder.this.remindSetting));
      AutoTracker.trackClick("HourHongBaoSquareActivity", "cbxRedPacketRemind", String.valueOf(RedPacketSettingHolder.this.remindSetting), "15", null, null);
    }
  };
  private SwitchCompat remindSwitch;
  int remindSetting;

  public RedPacketSettingHolder(View view)
  {
    super(view);
    this.remindSwitch = ((SwitchCompat)view.findViewById(R.id.cbxRedPacketRemind));
    // With the listener already attached, setChecked below fires it whenever the stored state
    // differs from the switch's current one, which rewrites the value and records a click.
    this.remindSwitch.setOnCheckedChangeListener(this.checkedListener);
    // A stored value that is not an integer makes parseInt throw NumberFormatException.
    this.remindSetting = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingRedPacketMsgSwitchKey", String.valueOf(1)));
    if (this.remindSetting == 0)
    {
      this.remindSwitch.setChecked(true);
      return;
    }
    this.remindSwitch.setChecked(false);
  }

  @Override
  public void bindItem(HourHongBaoBaseItem item)
  {
  }

  @Override
  protected void bindViews()
  {
    this.rootView.findViewById(R.id.tvBtn).setOnClickListener(this);
  }

  @Override
  public void onClick(View view)
  {
    // Only tvBtn falls through to open the send screen and send tracking; every other id returns.
    switch (view.getId())
    {
    default:
      return;
    case R.id.tvBtn:
    }
    openSendActivity();
    UedasUidLoader.track("qd_C244", false);
  }

  private void openSendActivity()
  {
    // The result comes back to the hosting activity's onActivityResult with request code 1014, and
    // the cast needs the context to be a BaseActivity.
    Intent intent = new Intent(this.context, SendHourHongBaoActivity.class);
    ((BaseActivity)this.context).startActivityForResult(intent, 1014);
  }
}
