/*
 * Shows a list of sleep-timer choices for audio playback. When one is tapped, it saves the choice,
 * starts or stops the timer, and schedules or cancels a wake-up alarm. createContentView builds
 * the list and its click handler, loadOptions rebuilds the five options from the saved choice, and
 * the inner adapter draws them with a check mark on the saved one. The click handler and
 * loadOptions share the options list and the saved "SettingAudioTimeType" value, which is the row
 * position, so row order and option order must match. After each choice an AudioTimerEvent is
 * posted on the bus and the dialog closes.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltelio.QDReader.audiobook.AudioModels.AudioTimerEvent;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.event.BusProvider;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.service.AudioTimerIntentService;
import com.jaltelio.QDReader.service.DailyWorksService;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class AudioTimerDialog extends BaseDialogBuilder {
    private ProgressBar progressBar;
    private FrameLayout timeLayout;
    private ListView listView;
    private AudioTimerAdapter adapter;
    /**
     * Holds exactly five options once loadOptions has run. The click handler indexes it by list
     * position, so the adapter's rows and this list must line up.
     */
    private ArrayList<AudioTimerOption> options = new ArrayList<>();
    private AlarmManager alarmManager;
    private long bookId;

    public AudioTimerDialog(Context context, long bookId) {
        super(context);
        this.bookId = bookId;
        // Taken from the application context and used only when the timer is turned off, to cancel
        // the alarm set by an earlier choice.
        alarmManager = (AlarmManager) this.context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    protected View createContentView() {
        contentView = inflater.inflate(R.layout.dialog_audio_timer,null);
        timeLayout = (FrameLayout) contentView.findViewById(R.id.layoutTime);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        listView = (ListView) contentView.findViewById(R.id.listview);
        adapter = new AudioTimerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Built on every tap but sent only for positions 1 to 4. Position 0, the off
                // choice, tracks nothing.
                IdNamePair pair = new IdNamePair(20161017,String.valueOf(bookId));
                switch (position){
                    case 1:
                        UedasUidLoader.track("qd_Z15", false,pair);
                        break;
                    case 2:
                        UedasUidLoader.track("qd_Z16", false,pair);
                        break;
                    case 3:
                        UedasUidLoader.track("qd_Z17", false,pair);
                        break;
                    case 4:
                        UedasUidLoader.track("qd_Z18", false,pair);
                        break;
                    case 0:
                    default:
                        break;
                }
                // The position itself is stored as the choice, so loadOptions can mark the same
                // row next time. A stop time of now plus the duration is stored with it: choosing
                // the 30-minute row at time T stores T + 1,800,000.
                QDConfig.getInstance().SetSetting("SettingAudioTimeType", String.valueOf(position));
                QDConfig.getInstance().SetSetting("SettingAudioStopTime",
                        String.valueOf(System.currentTimeMillis() + options.get(position).durationMillis));

                // Positions 1 to 4 start a countdown of that option's length. Position 0 has
                // duration 0 and turns the timer off instead.
                if (position != 0){
                    AudioTimerIntentService.startTimer(context,options.get(position).durationMillis);
    
                    // The cancel branch below builds the same service intent, action and request
                    // code 0, so both branches address one PendingIntent. Scheduling it again
                    // replaces an alarm from an earlier choice rather than adding a second one.
                    Intent intent = new Intent(context,DailyWorksService.class);
                    intent.setAction("ACTION_AUDIO_TIME_COUNT_DOWN");
                    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarm = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
    
                    long trigger = System.currentTimeMillis() + options.get(position).durationMillis;
                    // The alarm call depends on the API level. M and later fire exactly even in
                    // idle mode, Lollipop uses an alarm-clock entry that also takes the intent as
                    // its show intent, KitKat uses an exact alarm, and older versions a plain
                    // wake-up alarm.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,trigger,pendingIntent);
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(trigger,pendingIntent);
                            alarm.setAlarmClock(alarmClockInfo,pendingIntent);
                        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarm.setExact(AlarmManager.RTC_WAKEUP,trigger,pendingIntent);
                        }else{
                            alarm.set(AlarmManager.RTC_WAKEUP,trigger,pendingIntent);
                        }
                    }
                } else {
                    AudioTimerIntentService.startTimer(context, 0);
                    // Rebuilds a PendingIntent equal to the scheduled one (same service, action
                    // and request code 0) so the pending countdown alarm is found and cancelled.
                    alarmManager.cancel(PendingIntent.getService(context, 0, new Intent(context, DailyWorksService.class).setAction("ACTION_AUDIO_TIME_COUNT_DOWN"), PendingIntent.FLAG_UPDATE_CURRENT));
                }
                
                // Reloads so the rows reflect the new choice, then tells bus subscribers before
                // the dialog closes.
                loadOptions();
                AudioTimerEvent event = new AudioTimerEvent();
                BusProvider.getInstance().post(event);
                dismiss();
            }
        });
        // Fills the list for the first display. It must run after the adapter is created and the
        // progress bar is found above, because loadOptions uses both.
        loadOptions();
        return contentView;
    }

    /**
     * Clears and rebuilds the five options in the fixed order off, 5, 10, 30 and 60 minutes,
     * marking the one whose index equals the saved choice. It then hides the progress bar and
     * refreshes the list. With no saved value the default "0" selects the off row; a saved value
     * outside 0 to 4 leaves no row selected.
     */
    private void loadOptions(){
        options.clear();
        // The saved value must be a decimal integer string, since Integer.valueOf throws
        // otherwise.
        int type = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioTimeType","0"));
        AudioTimerOption option1 = new AudioTimerOption();
        if (type == 0){
            option1.selected = true;
        }else{
            option1.selected = false;
        }
        option1.label = context.getString(R.string.audio_timer_close);
        option1.durationMillis = 0;
        options.add(option1);
        
        AudioTimerOption option2 = new AudioTimerOption();
        if (type == 1){
            option2.selected = true;
        }else{
            option2.selected = false;
        }
        option2.label = context.getString(R.string.audio_time_5);
        // Durations are in milliseconds: 5 * 60 * 1000 = 300,000, and the 60-minute option below
        // gives 3,600,000.
        option2.durationMillis = 5 * 60 * 1000;
        options.add(option2);
    
        AudioTimerOption option3 = new AudioTimerOption();
        if (type == 2){
            option3.selected = true;
        }else{
            option3.selected = false;
        }
        option3.label = context.getString(R.string.audio_time_10);
        option3.durationMillis = 10 * 60 * 1000;
        options.add(option3);
    
        AudioTimerOption option4 = new AudioTimerOption();
        if (type == 3){
            option4.selected = true;
        }else{
            option4.selected = false;
        }
        option4.label = context.getString(R.string.audio_time_30);
        option4.durationMillis = 30 * 60 * 1000;
        options.add(option4);
    
        AudioTimerOption option5 = new AudioTimerOption();
        if (type == 4){
            option5.selected = true;
        }else{
            option5.selected = false;
        }
        option5.label = context.getString(R.string.audio_time_60);
        option5.durationMillis = 60 * 60 * 1000;
        options.add(option5);
        
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        
    }
    
    /**
     * Adapts the options list to the ListView; each item id is simply its position.
     */
    private class AudioTimerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options != null ? options.size() : 4;
        }
        
        @Override
        public Object getItem(int position) {
            return options != null && position < options.size() ? options.get(position) : null;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AudioTimerViewHolder holder;
            // Inflates a row only when the ListView offers no recycled view. The holder is stored
            // in the view's tag so reused rows skip the id lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.audio_timer_item, null);
                holder = new AudioTimerViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AudioTimerViewHolder) convertView.getTag();
            }
            // Any failure while filling a row is logged, and the row is returned as it stands.
            try {
                AudioTimerOption option = options.get(i);
                holder.textView.setText(option.label);
                holder.textView.setSelected(option.selected);
                holder.selectIcon.setVisibility(option.selected ? View.VISIBLE : View.INVISIBLE);
                // The divider is hidden under the last row only, which with five options is
                // position 4.
                holder.divider.setVisibility(i == options.size() - 1 ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                Logger.exception(e);
            }
            return convertView;
        }
        
        /**
         * Caches the three child views of one row, looked up once by id.
         */
        class AudioTimerViewHolder {
            private TextView textView;
            private ImageView selectIcon;
            private LinearLayout divider;
            
            public AudioTimerViewHolder(View itemView) {
                textView = (TextView) itemView.findViewById(R.id.tv_text);
                selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
                divider = (LinearLayout) itemView.findViewById(R.id.divide);
            }
        }
    }
    
    /**
     * One timer choice: its label text, its length in milliseconds (0 for off) and whether it
     * matches the saved choice.
     */
    public class AudioTimerOption {
        public boolean selected;
        public String label;
        public long durationMillis;
    }
}
