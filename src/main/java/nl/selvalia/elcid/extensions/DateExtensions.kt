/*
 * Turns dates into text with SimpleDateFormat, by default in the day-month-year pattern and the
 * device's current locale.
 */
package nl.selvalia.elcid.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun defaultDateFormatter(
    pattern: String = defaultDatePattern,
    locale: Locale = Locale.getDefault()
) = SimpleDateFormat(pattern, locale)

val defaultDatePattern = "dd-MM-yyyy"

/**
 * Builds a new formatter on every call, so no SimpleDateFormat instance is shared between callers.
 */
fun Date.format(
    pattern: String = defaultDatePattern,
    locale: Locale = Locale.getDefault()
) = defaultDateFormatter(pattern, locale).format(this)
