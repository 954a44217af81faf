/*
 * Links each home-screen widget to a module and a channel, kept in private SharedPreferences under
 * keys made of a prefix and the widget id. It also finds that module in the live device list,
 * which comes from the remote store in demo mode and from the repository otherwise.
 */
package app.widget

import android.content.Context
import android.util.Log
import manager.DeviceManager
import app.module.DeviceModule
import app.navigation.ProxiPreferences
import io.dradetia.seed.ProxiApplication
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

object ModuleFinder {
    private val TAG = "widget." + ModuleFinder::class.java.simpleName

    private const val PREFS_NAME = "io.dradetia.seed.widget.Model"

    private const val CHANNEL_KEY_PREFIX = "channel_"

    private const val ADDRESS_KEY_PREFIX = "address_"

    // Longer than the real scanner's gap between two lists (LeScanHandler: a 10 s scan window,
    // then up to 1.1 s till the next), so a module in range is not dimmed between them.
    private const val TIMEOUT_SECONDS = 15L

    fun getAddress(context: Context, index: Int): String? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(ADDRESS_KEY_PREFIX + index, null)
    }

    fun getChannel(context: Context, index: Int): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A widget with no saved channel reads channel 1.
        return prefs.getInt(CHANNEL_KEY_PREFIX + index, 1)
    }

    fun getDeviceManager(context: Context): DeviceManager {
        // The cast throws ClassCastException if the application object is not a ProxiApplication.
        return if (ProxiPreferences.isDemoMode(context.applicationContext)) {
            (context.applicationContext as ProxiApplication).remoteStore
        } else {
            (context.applicationContext as ProxiApplication).repository
        }
    }

    // Emits the first known module whose address matches, or fails after the timeout
    fun observeModule(context: Context, address: String): Observable<DeviceModule> {
        // Each list that contains a match emits it again, not only the first one. The 15 s timeout
        // runs from subscription and restarts only when a matching module passes the filter, so
        // lists without the module do not keep the stream alive.
        return getDeviceManager(context).observeDeviceList()
            .doOnNext { Log.d(TAG, "modules found: $it") }
            .flatMapIterable { it }
            .filter {
                it.name == address
            }
            .timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { Log.d(TAG, "found module with given address: $it, address: $address") }
            .doOnError { Log.d(TAG, "error founding module: $it") }
    }

    fun saveModule(context: Context, module: DeviceModule, channelId: Int, appWidgetId: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // The module's name is what is stored as the address and later compared in observeModule.
        editor.putString(ADDRESS_KEY_PREFIX + appWidgetId, module.name)
        editor.putInt(CHANNEL_KEY_PREFIX + appWidgetId, channelId)
        // commit writes to disk on the calling thread before it returns; its boolean result is
        // ignored.
        editor.commit()
    }
}
