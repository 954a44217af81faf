package app.initializers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import kotlin.reflect.KClass

/** Used for building initializer data. */
class InitializerBuilder {

    // The library's factory class is internal to lifecycle-viewmodel; its public builder keeps the
    // entries and makes the factory.
    private val initializers = InitializerViewModelFactoryBuilder()

    /**
     * Adds a new initializer entry using the provided key and the initializer method to use when
     * the key is requested.
     */
    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: CreationExtras.() -> T) {
        // Entries keep insertion order. A class added twice is stored twice, not replaced.
        initializers.addInitializer(clazz, initializer)
    }

    /** Builds the initializers into initializer data. */
    fun build(): ViewModelProvider.Factory {
        // Copies the list into an array, so later addInitializer calls do not change an already
        // built factory.
        return initializers.build()
    }

}
