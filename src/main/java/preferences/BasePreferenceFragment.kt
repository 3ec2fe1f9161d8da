/*
 * Routes preferencex's onCreatePreferencesFix to a one-argument onCreatePreferences, dropping the
 * saved state bundle for subclasses.
 */
package preferences

import android.os.Bundle
import com.takisoft.preferencex.PreferenceFragmentCompat

abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) = onCreatePreferences(rootKey)

    abstract fun onCreatePreferences(rootKey: String?)
}
