// Stand-in for the ad consent SDK: the status lives in SharedPreferences; reset clears it.
package consent

import android.content.Context

class ConsentComponents(context: Context) {
    class Storage(val preferences: android.content.SharedPreferences)

    val storage = Storage(context.getSharedPreferences("consent", Context.MODE_PRIVATE))

    fun consentInformation() = this

    fun reset() = storage.preferences.edit().clear().apply()

    companion object {
        fun get(context: Context) = ConsentComponents(context)
    }
}
