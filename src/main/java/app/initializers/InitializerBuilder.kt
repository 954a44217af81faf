package app.initializers

import androidx.lifecycle.A_2
import kotlin.reflect.KClass

/** Used for building initializer data. */
class InitializerBuilder {

    private val initializers = ArrayList<InitializerEntry>()

    /**
     * Adds a new initializer entry using the provided key and the initializer method to use when
     * the key is requested.
     */
    fun addInitializer(clazz: KClass<*>, initializer: (o: Any?) -> Any?) {
        // Entries keep insertion order. A class added twice is stored twice, not replaced.
        initializers.add(InitializerEntry(clazz.java, initializer))
    }

    /** Builds the initializers into initializer data. */
    fun build(): A_2.b_2 {
        // Copies the list into an array, so later addInitializer calls do not change an already
        // built factory.
        return InitializerFactory(*initializers.toTypedArray())
    }

}
