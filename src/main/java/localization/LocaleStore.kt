/*
 * Swaps the locale in a context's resource configuration and applies it to those same resources.
 */
package localization

import android.content.Context
import java.util.Locale

object LocaleStore {
    fun updateResources(context: Context, locale: Locale) = context.resources.run {
        configuration.setLocale(locale)
        updateConfiguration(configuration, displayMetrics)
    }
}
