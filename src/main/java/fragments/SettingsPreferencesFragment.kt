/*
 * Builds the settings screen: it inflates the preference XML, fills the language, auto-mode and
 * display-mode lists, and sets summaries from stored values. While the fragment is resumed it
 * listens for preference changes, refreshes the matching summary and applies the change. For a
 * language change it persists the locale, updates resources and recreates the activity. Clicks on
 * the VPN-settings, app-info and consent-reset entries are handled here and not saved as values.
 */
package fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.ConfigurationCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import base.TitledFragment
import com.bazuwee.vpnsecurepro.R
import com.bazuwee.vpnsecurepro.activities.MainActivity
import com.bazuwee.vpnsecurepro.data.models.Server
import com.bazuwee.vpnsecurepro.helpers.AdsManager
import com.takisoft.preferencex.PreferenceCategory
import consent.ConsentComponents
import localization.LocaleStore
import preferences.BasePreferenceFragment
import strings.StringDecoder
import utils.AppPrefs
import utils.DisplayModeHelper
import utils.LanguageHelper
import vpn.VpnState
import java.util.Locale

class SettingsPreferencesFragment : BasePreferenceFragment(), TitledFragment, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Also returned by toString.
     */
    override val title: String = "PreferencesFragment"
    /**
     * Lazy lookups cache their first result, so they must first be read after
     * setPreferencesFromResource in onCreatePreferences or they would keep null. Every use goes
     * through ?., so a key absent from the XML is skipped.
     */
    private val displayModePref: ListPreference? by lazy { findPreference("display_mode") }
    private val autoModePref: ListPreference? by lazy { findPreference("auto_mode") }
    private val reconnectTimeoutPref: SeekBarPreference? by lazy { findPreference("reconnect_timeout") }
    private val reconnectRetriesPref: SeekBarPreference? by lazy { findPreference("reconnect_retries") }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so summaries and side effects only react while
        // the fragment is in the foreground.
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override val titleRes: Int
        get() = R.string.settings

    override fun toString(): String = title

    /**
     * Handled keys return true to consume the click; any other key falls through to the default
     * handling.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when(preference.key) {
            "go_to_vpn_settings" -> {
                activity?.let {
                    try {
                        // If no app answers this action, the ActivityNotFoundException is caught
                        // and a toast is shown.
                        it.startActivity(Intent("android.settings.VPN_SETTINGS"))
                    } catch (_: ActivityNotFoundException) {
                        Toast.makeText(it, R.string.no_app_event, Toast.LENGTH_SHORT).show()
                    }
                }
                return true
            }
            "reset_gdpr" -> {
                val activity = this.activity as MainActivity
                AdsManager.resetConsent(AdsManager.getInstance(), activity)
                return true
            }
            "go_to_info_page_key" -> {
                activity?.let {
                    try {
                        with(Intent("android.settings.APPLICATION_DETAILS_SETTINGS"))
                        {
                            // The package: URI opens this app's own details page; if nothing
                            // handles it, the general app list is opened instead.
                            data = Uri.parse("package:" + it.packageName)
                            it.startActivity(this)
                        }
                    } catch(_: ActivityNotFoundException) {
                        with(Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"))
                        {
                            it.startActivity(this)
                        }
                    }
                }
                return true
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onCreatePreferences(rootKey: String?) {
        val context = requireContext()
        // Must run before anything below calls findPreference, including the lazy fields.
        setPreferencesFromResource(R.xml.settings_preferences, rootKey)
        updateReconnectTimeoutSummary()
        updateReconnectRetriesSummary()
        val mainActivity = activity as MainActivity
        AdsManager.getInstance()
        // Any stored consent_status other than 1, including a missing value that reads as 0, makes
        // the ads category and reset entry visible; with 1 they keep their XML visibility.
        if (ConsentComponents.get(mainActivity).consentInformation().storage.preferences.getInt("consent_status", 0) != 1) {
            findPreference<PreferenceCategory>("ads_category")?.isVisible = true
            findPreference<Preference>("reset_gdpr")?.isVisible = true
        }
        // Labels and values come from the same list in the same order, so index i pairs a language
        // name with its code.
        findPreference<ListPreference>("lang")?.entries =
            LanguageHelper.LANGUAGES.map { LanguageHelper.getLanguageName(context, it) }.toTypedArray()
        findPreference<ListPreference>("lang")?.entryValues =
            LanguageHelper.LANGUAGES.toTypedArray()
        findPreference<ListPreference>("lang")?.summary =
            getString(R.string.lang_summary, LanguageHelper.getLanguageName(requireContext(), AppPrefs.getLanguage()))
        autoModePref?.entries = Server.getAutoModeEntries(requireContext())
        autoModePref?.entryValues = Server.getAutoModeValues()
        updateAutoModeSummary()
        displayModePref?.entries =
            DisplayModeHelper.DISPLAY_MODES.map { context.getString(it.value) }.toTypedArray()
        displayModePref?.entryValues = DisplayModeHelper.DISPLAY_MODES.keys.toTypedArray()
        // The summary is only set when a value is read; otherwise the XML summary stays.
        val displayModeValue = AppPrefs.getPrefs().getString(StringDecoder.decode(-61425463678539), StringDecoder.decode(-61481298253387))
        displayModeValue?.let {
            updateDisplayModeSummary(it)
        }
    }

    private fun updateAutoModeSummary() {
        autoModePref?.summary =
            getString(R.string.auto_mode_summary,
                Server.getAutoModeString(
                    requireContext(),
                    AppPrefs.getPrefs().getString(StringDecoder.decode(-61571492566603), StringDecoder.decode(-61614442239563))
                )
            )
    }

    /**
     * A null or unknown value falls back to the R.string.default_mode label.
     */
    private fun updateDisplayModeSummary(displayModeValue: String?) {
        displayModePref?.summary =
            getString(R.string.display_mode_summary,
                getString(DisplayModeHelper.DISPLAY_MODES[displayModeValue] ?: R.string.default_mode)
            )
    }

    private fun updateReconnectRetriesSummary() {
        reconnectRetriesPref?.summary =
            getString(R.string.reconnect_retries_summary, AppPrefs.getReconnectRetries())
    }

    private fun updateReconnectTimeoutSummary() {
        // Shows 8 when the key has never been stored.
        reconnectTimeoutPref?.summary =
            getString(R.string.reconnect_timeout_summary, AppPrefs.getPrefs().getInt(StringDecoder.decode(-61708931520075), 8))
    }

    /**
     * Called once per changed key, and only while registered between onResume and onPause.
     */
    override fun onSharedPreferenceChanged(
        sp: SharedPreferences,
        key: String
    ) {
        when(key) {
            "auto_mode" -> {
                updateAutoModeSummary()
            }
            "display_mode" -> {
                // Reads "default" when unset, and the mode is applied at once rather than on next
                // launch.
                val displayModeValue = sp.getString("display_mode", "default")
                updateDisplayModeSummary(displayModeValue)
                DisplayModeHelper.applyDisplayMode(displayModeValue)
            }
            "persistent_notif" -> {
                // With either new value, notification id 6 is cancelled only while the VPN is not
                // active; an active VPN leaves it in place.
                if (sp.getBoolean("persistent_notif", true)) {
                    val context = requireContext()
                    if (!VpnState.isActive()) {
                        NotificationManagerCompat.from(context).cancel(6)
                    }
                } else {
                    val context = requireContext()
                    if (!VpnState.isActive()) {
                        NotificationManagerCompat.from(context).cancel(6)
                    }
                }
            }
            "reconnect_timeout" -> {
                updateReconnectTimeoutSummary()
            }
            "reconnect_retries" -> {
                updateReconnectRetriesSummary()
            }
            "lang" -> {
                val activity = this.activity as MainActivity
                val language = sp.getString("lang", "default")
                // Blank or "default" uses the first system locale from Resources.getSystem, not
                // the app's overridden one, and falls back to Locale.getDefault if that list is
                // empty. A stored "de" gives Locale("de") with an empty country.
                val locale = if (language.isNullOrBlank() || language == "default") {
                    val locales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
                    if (locales.isEmpty) Locale.getDefault() else locales[0]!!
                } else {
                    Locale(language)
                }
                // The receiver here is the LocaleStore class name, used as the name of the
                // SharedPreferences file that holds the selected language and country.
                with(LocaleStore::class.java.name)
                {
                    activity.getSharedPreferences(this, Context.MODE_PRIVATE).edit()
                        .putString("Locale.Helper.Selected.Language", locale.language)
                        .putString("Locale.Helper.Selected.Country", locale.country).apply()
                }
                // Order matters: persist, set the JVM default, update resources and the activity's
                // delegate, then recreate so the new activity starts with the chosen locale.
                Locale.setDefault(locale)
                LocaleStore.updateResources(activity, locale)
                activity.localeDelegate.locale = locale
                activity.recreate()
            }
        }
    }
}
