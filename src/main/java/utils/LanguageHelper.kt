/*
 * Lists the selectable language codes and names each one in its own language.
 */
package utils

import android.content.Context
import com.bazuwee.vpnsecurepro.R
import java.util.Locale

object LanguageHelper {
    val LANGUAGES = listOf("default", "en", "de", "fr")

    /**
     * E.g. "de" gives "Deutsch", while "default" uses the default_mode string.
     */
    fun getLanguageName(context: Context, code: String): String =
        if (code == "default") context.getString(R.string.default_mode) else Locale(code).let { it.getDisplayLanguage(it) }
}
