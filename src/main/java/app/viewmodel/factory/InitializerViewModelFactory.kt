/*
 * Builds ViewModels by matching the requested class against a list of class-to-lambda initializers
 * and invoking the lambda with the CreationExtras. Only the create overload that takes extras
 * works; the one without extras always throws.
 */
package app.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(vararg initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    @JvmField
    val initializers: Array<out ViewModelInitializer<*>> = initializers

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        // The last initializer registered for the class wins
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                // Every match is invoked, not just the last; a result that is not a ViewModel
                // becomes null and clears an earlier match.
                val returnValue = initializer.initializer.invoke(extras)
                viewModel = returnValue as? ViewModel
            }
        }
        // When no initializer matches, or the last match gave null, this throws
        // IllegalArgumentException with the class name.
        return viewModel as? T ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}")
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        throw UnsupportedOperationException(
            "Factory.create(String) is unsupported.  This Factory requires " +
                    "`CreationExtras` to be passed into `create` method.")
    }
}
