/*
 * Builds intents for email, dialing, web pages, and settings screens, and starts an intent only if
 * some activity can handle it. When none can, it can show a toast.
 */
package nl.selvalia.elcid.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import nl.selvalia.elcid.R

/**
 * Creates an explicit intent that targets the class T.
 */
inline fun <reified T> Context.IntentFor() = Intent(this, T::class.java)

/**
 * The subject and text extras are always added, even when empty.
 */
fun emailIntent(email: String, subject: String = "", text: String = ""): Intent {
    // The mailto scheme with SENDTO narrows the handlers to email apps.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, text)
    return intent
}

/**
 * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
 */
fun phoneIntent(phone: String) =
    Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))

fun webIntent(url: String) =
    Intent(Intent.ACTION_VIEW, Uri.parse(url))

fun Context.startSettings() {
    val i = Intent()
    i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    i.data = Uri.parse("package:$packageName")
    // NEW_TASK lets this start from a context that is not an Activity.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(i)
}

/**
 * Unlike startSettings, this adds no NEW_TASK flag.
 */
fun Context.startLocationSettings() {
    val i = Intent()
    i.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
    startActivity(i)
}

fun Context.startActivityIfFound(intent: Intent, showToast: Boolean = false): Boolean {
    // Checks for a handler first, so an unresolvable intent returns false instead of being
    // started.
    return if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
        true
    } else {
        if (showToast) {
            Toast.makeText(this, R.string.intent_no_activity, Toast.LENGTH_LONG).show()
        }
        false
    }
}
