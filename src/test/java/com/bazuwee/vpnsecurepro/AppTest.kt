/*
 * Drives MainActivity under Robolectric through its buttons and settings preferences, checking
 * titles, summaries, started intents, consent storage, locale and notification state. The activity
 * is built lazily, so a test can write preferences or database rows before onCreate reads them;
 * work that finishes later is awaited by idling the main looper in a polling loop.
 */
package com.bazuwee.vpnsecurepro

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate.*
import androidx.preference.*
import com.bazuwee.vpnsecurepro.activities.MainActivity
import com.bazuwee.vpnsecurepro.data.models.NotificationStore
import consent.ConsentComponents
import fragments.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup takes the activity through create, start, resume and visible on first access.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val settings by lazy { open(R.id.open_settings) as SettingsPreferencesFragment }
    private val consent = ConsentComponents.get(app).storage.preferences

    @After
    fun close() {
        main.destroy()
    }

    private fun open(entry: Int): Any {
        main.get().findViewById<View>(entry).performClick()
        // Runs the posted fragment transaction so that the container holds the new fragment.
        idleMainLooper()
        return main.get().supportFragmentManager.findFragmentById(R.id.container)!!
    }

    private fun waitFor(done: () -> Boolean) {
        // Up to 99 rounds of 50 ms, about five seconds, idling the main looper each round so that
        // work posted back from background threads gets to run.
        repeat(99) {
            idleMainLooper()
            if (done()) return
            Thread.sleep(50)
        }
        fail()
    }

    private fun pref(key: String) = settings.findPreference<Preference>(key)!!

    /**
     * Returns the intent the click started, as recorded by the shadow application, or null if none
     * was started.
     */
    private fun started(key: String) = run { pref(key).performClick(); shadowOf(app).nextStartedActivity }

    private fun badge() = main.get().findViewById<TextView>(R.id.badge).text.toString()

    private fun notifications(): NotificationsFragment {
        // read and seen take their column defaults of 0, so the row is unseen; the badge is read
        // only after this insert, so the lazily built activity counts the row in onCreate.
        NotificationStore(app).use { it.writableDatabase.execSQL("INSERT INTO notifications (text) VALUES (?)", arrayOf("hi")) }
        assertEquals("1", badge())
        // Waits until the adapter has laid out the single row.
        return (open(R.id.open_notifications) as NotificationsFragment).apply { waitFor { binding.notifications.childCount == 1 } }
    }

    @Test
    fun startAppliesSavedDisplayModeAndShowsTheScreenTitle() {
        // Written before main is first touched, so onCreate applies dark mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("display_mode", "dark").commit()
        open(R.id.open_settings)
        assertEquals(MODE_NIGHT_YES, getDefaultNightMode())
        // The title comes from the settings fragment's titleRes, set through the back stack
        // listener.
        assertEquals("Settings", main.get().title)
    }

    @Test
    fun settingsOpenWithSummariesAndNoAdsOnceConsented() {
        consent.edit().putInt("consent_status", 1).commit()
        assertFalse(pref("ads_category").isVisible)
        assertEquals(
            "[8 seconds, 3 retries, System default, Fastest server, System default]",
            listOf("reconnect_timeout", "reconnect_retries", "lang", "auto_mode", "display_mode").map { pref(it).summary }.toString()
        )
    }

    @Test
    fun vpnSettingsOpenElseToast() {
        assertEquals("android.settings.VPN_SETTINGS", started("go_to_vpn_settings").action)
        // From here Robolectric throws ActivityNotFoundException for intents that no activity
        // resolves, so the second click is expected to show the toast instead.
        shadowOf(app).checkActivities(true)
        started("go_to_vpn_settings")
        assertEquals("No app can open this", getTextOfLatestToast())
    }

    @Test
    fun infoPageOpensAppDetailsElseTheAppList() {
        assertEquals("package:" + app.packageName, started("go_to_info_page_key").dataString)
        shadowOf(app).checkActivities(true)
        val list = Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS")
        // Only the app list intent is made resolvable, so the details intent fails and the
        // fallback is expected.
        shadowOf(app.packageManager).addResolveInfoForIntent(list, ResolveInfo())
        assertEquals(list.action, started("go_to_info_page_key").action)
    }

    @Test
    fun resetGdprForgetsConsent() {
        consent.edit().putInt("consent_status", 2).commit()
        pref("reset_gdpr").performClick()
        assertFalse(consent.contains("consent_status"))
    }

    @Test
    fun languageIsSavedAndTheActivityRecreatedInIt() {
        val activity = main.get()
        val lang = pref("lang") as ListPreference
        assertTrue("Deutsch" in lang.entries)
        lang.value = "de"
        // Resetting the default here means the German checked below has to come from the locale
        // saved and restored in onCreate of the recreated activity, which waitFor detects as a new
        // instance.
        Locale.setDefault(Locale.US)
        waitFor { activity !== main.get() }
        assertEquals(Locale.GERMAN, main.get().localeDelegate.locale)
        assertEquals(Locale.GERMAN, main.get().resources.configuration.locales[0])
    }

    @Test
    fun autoModeOffersServerModes() {
        val autoMode = pref("auto_mode") as ListPreference
        assertEquals("[fastest, random]", autoMode.entryValues.contentToString())
        autoMode.summary = null
        autoMode.value = "random"
        assertEquals("Fastest server", autoMode.summary)
    }

    @Test
    fun displayModeUpdatesSummaryAndNightMode() {
        (pref("display_mode") as ListPreference).value = "dark"
        assertEquals("Dark", pref("display_mode").summary)
        assertEquals(MODE_NIGHT_YES, getDefaultNightMode())
    }

    @Test
    fun persistentNotifToggleCancelsNotification6() {
        val manager = app.getSystemService(NotificationManager::class.java)
        manager.notify(6, android.app.Notification())
        pref("persistent_notif").performClick()
        assertEquals(0, shadowOf(manager).size())
    }

    @Test
    fun reconnectRetriesSummaryFollowsSeekBar() {
        (pref("reconnect_retries") as SeekBarPreference).value = 5
        assertEquals("5 retries", pref("reconnect_retries").summary)
    }

    @Test
    fun notificationsShowThenAllAreSeen() {
        notifications()
        // Opening the screen is expected to mark every notification seen and bring the badge to 0.
        waitFor { badge() == "0" }
    }

    @Test
    fun deletingTheLastNotificationShowsTheEmptyMessage() {
        // Child 1 of the first row is its Delete button, since the adapter adds it after the text.
        val screen = notifications()
        (screen.binding.notifications.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        waitFor { screen.binding.noNotifications.isShown }
    }

    @Test
    fun tappingANotificationMarksItRead() {
        val screen = notifications()
        // A click on the row itself goes to the adapter's onRead callback.
        screen.binding.notifications.getChildAt(0).performClick()
        waitFor { screen.notificationsState.value.getNotifications()[0].read }
    }
}

/** Not a test: README's start command, printing the screen. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() = println(shadowOf(Robolectric.setupActivity(MainActivity::class.java).window.decorView).innerText())
}
