/*
 * Maps display mode keys to their labels and sets AppCompat's default night mode.
 */
package utils

import androidx.appcompat.app.AppCompatDelegate.*
import com.bazuwee.vpnsecurepro.R

object DisplayModeHelper {
    val DISPLAY_MODES = mapOf("default" to R.string.default_mode, "light" to R.string.light_mode, "dark" to R.string.dark_mode)

    /**
     * Anything but "light" or "dark", null included, follows the system setting.
     */
    fun applyDisplayMode(value: String?) =
        setDefaultNightMode(if (value == "light") MODE_NIGHT_NO else if (value == "dark") MODE_NIGHT_YES else MODE_NIGHT_FOLLOW_SYSTEM)
}
