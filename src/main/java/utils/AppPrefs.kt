/*
 * Holds the application context to reach the default shared preferences; init must run before any
 * getter, or reading the lateinit context throws.
 */
package utils

import android.content.Context
import androidx.preference.PreferenceManager

object AppPrefs {
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getPrefs() = PreferenceManager.getDefaultSharedPreferences(context)

    fun getLanguage() = getPrefs().getString("lang", "default")!!

    fun getReconnectRetries() = getPrefs().getInt("reconnect_retries", 3)
}
