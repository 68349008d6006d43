/*
 * Posts reading tips at times chosen from the current hour of day, using one shared main-thread
 * Handler and the caller's context as the post token. Each tip goes back through TipCallback. The
 * night-mode tips check the brightness setting only when they run, so a later switch to night mode
 * suppresses them.
 */
package com.jaltelio.QDReader.readerengine.display

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting
import com.jaltelio.QDReader.readerengine.ReaderResources
import java.util.Calendar

class ReminderTips {
    interface TipCallback {
        fun onReminder(tip: String)
        fun onDayModeTip(tip: String)
    }

    companion object {
        /**
         * Handler() binds to the looper of the thread that first loads the companion, so that
         * thread needs a looper. Tips are posted with the context as token, so
         * handler.removeCallbacksAndMessages(context) cancels one caller's pending tips.
         */
        @JvmStatic
        val handler: Handler = Handler()

        @JvmStatic
        fun schedule(context: Context, callback: TipCallback) {
            val now = getCurrentHour()
            scheduleReminders(context, now, callback)
        }

        /**
         * Delays to fixed clock hours are wall-clock gaps added to uptimeMillis. Deep sleep pauses
         * uptime, so those tips can arrive late. Hour 6 alone matches only the 22:00 branch.
         */
        fun scheduleReminders(context: Context, hour: Int, callback: TipCallback?) {
            val nightModeTip = context.getString(ReaderResources.ReaderStringRes.kaiqiyejianmoshi_baohuyanjing)
            val sleepTip = context.getString(ReaderResources.ReaderStringRes.yeshenle_zhuyixiuxio)
            val dayModeTip = context.getString(ReaderResources.ReaderStringRes.dianjiqiehuang_rijianmoshi)

            if (hour >= 22) {
                handler.postAtTime(NightModeReminderRunnable(callback, nightModeTip), context, SystemClock.uptimeMillis() + 5 * 60 * 1000L)
            }
            // At 22:30, the delay is midnight minus now, which is 90 minutes.
            if (hour in 22..23) {
                // Hour 24 rolls over to midnight of the next day.
                handler.postAtTime(SleepTipRunnable(callback, sleepTip), context, SystemClock.uptimeMillis() + getTimeAtHourMillis(24) - System.currentTimeMillis())
            }
            // Uses the same sleep text as the midnight tip, five minutes after scheduling.
            if (hour < 6) {
                handler.postAtTime(EarlyMorningTipRunnable(callback, sleepTip), context, SystemClock.uptimeMillis() + 5 * 60 * 1000L)
            }
            if (hour < 22) {
                // At 15:00, the tip fires seven hours later at 22:00 today.
                handler.postAtTime(NightModeScheduleRunnable(callback, nightModeTip), context, SystemClock.uptimeMillis() + getTimeAtHourMillis(22) - System.currentTimeMillis())
            }
            // Fires at once, not posted, when brightness mode 1 is on between 07:00 and 18:59.
            if (hour in 7..18 && isNightModeEnabled()) {
                callback?.onDayModeTip(dayModeTip)
            }
        }

        private fun isNightModeEnabled(): Boolean {
            return QDReaderUserSetting.getInstance().getBrightnessMode() == 1
        }

        private fun getCurrentHour(): Int {
            return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        }

        /**
         * Calendar is lenient by default, so an hour of 24 normalises to the next day.
         */
        private fun getTimeAtHourMillis(hour: Int): Long {
            return Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.SECOND, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }

        private class NightModeReminderRunnable(private val callback: TipCallback?, private val toast: String) : Runnable {
            override fun run() {
                if (!isNightModeEnabled()) callback?.onReminder(toast)
            }
        }

        private class SleepTipRunnable(private val callback: TipCallback?, private val toast: String) : Runnable {
            override fun run() {
                callback?.onReminder(toast)
            }
        }

        private class EarlyMorningTipRunnable(private val callback: TipCallback?, private val toast: String) : Runnable {
            override fun run() {
                callback?.onReminder(toast)
            }
        }

        private class NightModeScheduleRunnable(private val callback: TipCallback?, private val toast: String) : Runnable {
            override fun run() {
                if (!isNightModeEnabled()) callback?.onReminder(toast)
            }
        }
    }
}
