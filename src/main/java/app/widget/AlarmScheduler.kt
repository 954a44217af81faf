/*
 * Keeps the widget provider updating by sending it its update broadcast through exact RTC alarms.
 * Each alarm is a one-shot PendingIntent built by buildPendingIntent. Normal scheduling uses
 * request code 0, so each call replaces the previous alarm, while one-time updates use the widget
 * id as request code and run alongside it. A fast phase fires every 5 s until a deadline carried
 * as an extra in the intent. After that deadline, scheduleExactUpdate falls back to the interval
 * from preferences.
 */
package app.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.navigation.ProxiPreferences
import io.dradetia.seed.widget.ModuleAppWidgetProvider
import java.util.Date

object AlarmScheduler {
    private val TAG = "widget." + AlarmScheduler::class.java.simpleName

    private const val REQUEST_CODE = 0

    private const val FAST_INTERVAL_MS = 5000L

    private const val NORMAL_INTERVAL_MS = 60000L

    // The provider's static Companion field, which holds the getters of its private constants.
    private val provider: ModuleAppWidgetProvider.Companion = ModuleAppWidgetProvider.Companion

    /**
     * Android ignores extras when it matches pending intents, so only the action, the target and
     * the request code pick the alarm. FLAG_UPDATE_CURRENT then swaps in the new extras, which
     * drops an old fast deadline when none is passed.
     */
    private fun buildPendingIntent(
        context: Context,
        appWidgetId: Int? = null,
        fastUpdatesTill: Long? = null
    ): PendingIntent {
        val intent = Intent(context, ModuleAppWidgetProvider::class.java)
        with(intent) {
            action = provider.actionUpdate
            if (appWidgetId != null) {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            if (fastUpdatesTill != null) {
                putExtra(provider.keyFastUpdatesTill, fastUpdatesTill)
            }
        }
        // From Android 12 on, a mutability flag must be given.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getBroadcast(
            context,
            appWidgetId ?: REQUEST_CODE,
            intent,
            flags
        )
    }

    private fun scheduleAlarm(
        context: Context,
        intervalMillis: Long,
        fastUpdatesTill: Long? = null
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Without the exact-alarm permission on Android 12 and later, nothing is scheduled and no
        // error is raised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                return
            }
        }
        val pendingIntent = buildPendingIntent(context, fastUpdatesTill = fastUpdatesTill)
        alarmManager.cancel(pendingIntent)
        alarmManager.setExact(
            AlarmManager.RTC,
            System.currentTimeMillis() + intervalMillis,
            pendingIntent
        )
    }

    fun cancelUpdates(context: Context) {
        Log.d(TAG, "clear update")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                return
            }
        }
        // Built without extras, this still matches the request-code-0 alarm, but not one-time
        // alarms made with a widget id.
        alarmManager.cancel(buildPendingIntent(context))
    }

    fun scheduleExactUpdate(context: Context, fastUpdatesTill: Long? = null) {
        // Example: with a deadline 30 s ahead, the next alarm comes in 5 s and carries the same
        // deadline; once the clock passes it, the alarm is set with no deadline.
        if (fastUpdatesTill != null && System.currentTimeMillis() < fastUpdatesTill) {
            Log.v(TAG, "schedule fast exact update till: ${Date(fastUpdatesTill)}")
            scheduleAlarm(context, FAST_INTERVAL_MS, fastUpdatesTill)
        } else {
            val intervalMillis = ProxiPreferences.getWidgetUpdateInterval(context.applicationContext)
            Log.v(TAG, "schedule normal exact update")
            scheduleAlarm(context, intervalMillis)
        }
    }

    fun scheduleFastUpdates(context: Context) {
        Log.d(TAG, "schedule fast updates")
        // Sets the deadline 60 s ahead, which gives about twelve 5 s updates if each one
        // reschedules through scheduleExactUpdate.
        scheduleAlarm(context, FAST_INTERVAL_MS, System.currentTimeMillis() + NORMAL_INTERVAL_MS)
    }

    fun scheduleOneTimeUpdate(context: Context, appWidgetId: Int, delayMillis: Long) {
        Log.d(TAG, "schedule one time update for: $appWidgetId")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                return
            }
        }
        val pendingIntent = buildPendingIntent(context, appWidgetId)
        alarmManager.cancel(pendingIntent)
        alarmManager.setExact(
            AlarmManager.RTC,
            System.currentTimeMillis() + delayMillis,
            pendingIntent
        )
    }
}
