/*
 * Maps auto-connect mode keys to their label strings for a list preference.
 */
package com.bazuwee.vpnsecurepro.data.models

import android.content.Context
import com.bazuwee.vpnsecurepro.R

class Server {
    companion object {
        /**
         * mapOf keeps insertion order, so the entries and values arrays line up index by index.
         */
        private val AUTO_MODES = mapOf("fastest" to R.string.auto_mode_fastest, "random" to R.string.auto_mode_random)

        fun getAutoModeEntries(context: Context) = AUTO_MODES.values.map { context.getString(it) }.toTypedArray()

        fun getAutoModeValues() = AUTO_MODES.keys.toTypedArray()

        /**
         * A null or unknown value shows the fastest label.
         */
        fun getAutoModeString(context: Context, value: String?) = context.getString(AUTO_MODES[value] ?: R.string.auto_mode_fastest)
    }
}
