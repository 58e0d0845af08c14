/*
 * Writes each tap as one info line with the tag Analytics.
 */
package nl.selvalia.elcid.utils

import android.content.Context
import android.util.Log

/**
 * Records taps in the system log (the log extensions in extensions/ log nothing).
 */
object Analytics {

    fun logTapEvent(label: String, id: Int, title: String, context: Context) {
        // Example: label menu, id 3 and title News give tap: menu 3 "News".
        Log.i("Analytics", "tap: $label $id \"$title\"")
    }
}
