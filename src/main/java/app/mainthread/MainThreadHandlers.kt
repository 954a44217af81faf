package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/** Main-thread handler utilities. */
object MainThreadHandlers {

    /** The main-thread dispatcher, or null if its handler could not be created. */
    val mainDispatcher: HandlerDispatcher? = try {
        // Any failure while creating the handler leaves the dispatcher null instead of failing
        // initialization of this object.
        createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    }
    catch (e: Throwable) {
        null
    }

    @Volatile private var choreographer: Choreographer? = null

    /** Creates a new Handler, optionally as a pure asynchronous handler, depending on API level. */
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) return Handler(looper)
        else if (Build.VERSION.SDK_INT >= 28) {
            // Handler.createAsync(looper)
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        else {
            // Handler(looper, null, true)
            return try {
                // Only a missing constructor falls back to a non-async handler. Other reflection
                // exceptions still propagate.
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    java.lang.Boolean.TYPE
                ).newInstance(looper, null, true)
            }
            catch (e: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async version.
                Handler(looper)
            }
        }
    }

}
