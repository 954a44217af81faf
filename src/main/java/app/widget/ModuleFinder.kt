package app.widget

import android.content.Context
import android.util.Log
import app.device.DeviceManager
import app.module.DeviceModule
import app.navigation.ProxiPreferences
import io.dradetia.seed.ProxiApplication
import t0.j_2
import v0.a_2
import java.util.concurrent.TimeUnit

object ModuleFinder {
    private val TAG = "widget." + ModuleFinder::class.java.simpleName

    private const val PREFS_NAME = "io.dradetia.seed.widget.Model"

    private const val CHANNEL_KEY_PREFIX = "channel_"

    private const val ADDRESS_KEY_PREFIX = "address_"

    private const val TIMEOUT_SECONDS = 8L

    fun getAddress(context: Context, index: Int): String? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(ADDRESS_KEY_PREFIX + index, null)
    }

    fun getChannel(context: Context, index: Int): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getInt(CHANNEL_KEY_PREFIX + index, 1)
    }

    fun getDeviceManager(context: Context): DeviceManager {
        return if (ProxiPreferences.isDemoMode(context.applicationContext)) {
            (context.applicationContext as ProxiApplication).demoDeviceManager
        } else {
            (context.applicationContext as ProxiApplication).deviceManager
        }
    }

    // Emits the first known module whose address matches, or fails after the timeout
    fun observeModule(context: Context, address: String): j_2<DeviceModule> {
        return getDeviceManager(context).observeModules()
            .j { Log.d(TAG, "modules found: $it") }
            .o { it }
            .n {
                it.name == address
            }
            .C(TIMEOUT_SECONDS, TimeUnit.SECONDS, a_2.a())
            .q(a_2.a())
            .j { Log.d(TAG, "found module with given address: $it, address: $address") }
            .i { Log.d(TAG, "error founding module: $it") }
    }

    fun saveModule(context: Context, module: DeviceModule, channelId: Int, appWidgetId: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(ADDRESS_KEY_PREFIX + appWidgetId, module.name)
        editor.putInt(CHANNEL_KEY_PREFIX + appWidgetId, channelId)
        editor.commit()
    }
}
