/*
 * Hosts a container in which the notifications and settings screens replace each other on a back
 * stack. Before super.onCreate it loads preferences, applies the saved night mode and restores any
 * saved locale, so the first inflation already uses them. The title follows whichever fragment is
 * in the container, and the badge shows how many stored notifications are unseen.
 */
package com.bazuwee.vpnsecurepro.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import base.TitledFragment
import com.bazuwee.vpnsecurepro.R
import com.bazuwee.vpnsecurepro.data.models.NotificationStore
import fragments.NotificationsFragment
import fragments.SettingsPreferencesFragment
import localization.LocaleStore
import utils.AppPrefs
import utils.DisplayModeHelper
import java.util.Locale

class LocaleDelegate(var locale: Locale)

class MainActivity : AppCompatActivity() {
    val localeDelegate = LocaleDelegate(Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first: AppPrefs.getPrefs reads a lateinit context that is set only here.
        AppPrefs.init(this)
        DisplayModeHelper.applyDisplayMode(AppPrefs.getPrefs().getString("display_mode", "default"))
        val saved = getSharedPreferences(LocaleStore::class.java.name, MODE_PRIVATE)
        saved.getString("Locale.Helper.Selected.Language", null)?.let {
            // A saved language without a saved country gives an empty country, e.g. "de" becomes
            // Locale("de", "").
            localeDelegate.locale = Locale(it, saved.getString("Locale.Helper.Selected.Country", "")!!)
            Locale.setDefault(localeDelegate.locale)
            LocaleStore.updateResources(this, localeDelegate.locale)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.open_notifications).setOnClickListener { show(NotificationsFragment()) }
        findViewById<View>(R.id.open_settings).setOnClickListener { show(SettingsPreferencesFragment()) }
        supportFragmentManager.addOnBackStackChangedListener { showTitle() }
        showTitle()
        refreshNotificationBadge()
    }

    private fun show(fragment: Fragment) =
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()

    /**
     * Runs on every back stack change; an empty container or a fragment that is not a
     * TitledFragment falls back to app_name.
     */
    private fun showTitle() =
        setTitle((supportFragmentManager.findFragmentById(R.id.container) as? TitledFragment)?.titleRes ?: R.string.app_name)

    fun refreshNotificationBadge() {
        // Opens the store only for this count and closes it again through use.
        findViewById<TextView>(R.id.badge).text = NotificationStore(this).use { it.getNotifications().count { n -> !n.seen } }.toString()
    }
}
