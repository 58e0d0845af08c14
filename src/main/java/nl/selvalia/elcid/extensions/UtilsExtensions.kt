/*
 * Groups top-level helpers for dialogs, the default Realm, SDK version checks, color darkening and
 * status bar styling. Each dialog helper returns early for a finishing Activity. Otherwise it
 * builds an AlertDialog, applies its defaults, runs any caller block and shows the dialog. The
 * Window helpers change window flags, the status bar color and the decor view's system UI
 * visibility bits.
 */
package nl.selvalia.elcid.extensions

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog

import io.realm.Realm

import nl.selvalia.elcid.MyApplication
import nl.selvalia.elcid.R

fun Context.showAlertDialog(cancelable: Boolean = false, action: AlertDialog.Builder.() -> Unit){
    // A finishing Activity gets no dialog, so nothing is attached to a window being torn down.
    if (this is Activity && this.isFinishing){
        return
    }

    AlertDialog.Builder(this)
        .apply {
            setCancelable(cancelable)
            // The caller's block runs after setCancelable, so it can override cancelability or any
            // other builder setting.
            action()
        }
        .show()
}

fun Context.showRequestErrorDialog(cancelable: Boolean = false, action: AlertDialog.Builder.() -> Unit){
    if (this is Activity && this.isFinishing){
        return
    }

    AlertDialog.Builder(this)
        .apply {
            setTitle(string(R.string.request_error_title))
            setMessage(string(R.string.request_error_message))
            // A null listener means the OK button only dismisses the dialog.
            setPositiveButton(string(R.string.ok), null)
            setCancelable(cancelable)
            // Runs after the defaults, so the caller may replace the preset title, message or OK
            // button.
            action()
        }
        .show()
}

fun Context.showRequestErrorDialog(cancelable: Boolean = false){
    if (this is Activity && this.isFinishing){
        return
    }

    AlertDialog.Builder(this)
        .apply {
            setTitle(string(R.string.request_error_title))
            setMessage(string(R.string.request_error_message))
            setPositiveButton(string(R.string.ok), null)
            setCancelable(cancelable)
        }
        .show()
}

/**
 * Every call opens an instance that the caller must close.
 */
fun defaultRealm(): Realm = Realm.getDefaultInstance()

/**
 * The cast throws ClassCastException if the application context is not a MyApplication.
 */
fun Context.getMyApplication() = applicationContext as MyApplication

fun isDebug(): Boolean = false

fun isBeta(): Boolean = false

fun isVersionOrAbove(version: Int): Boolean = Build.VERSION.SDK_INT >= version

fun isLollipopOrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

fun isMarshmallowOrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

/**
 * Scales only the HSV value channel and keeps hue and saturation, e.g. a value of 1.0 with the
 * default 0.8 becomes 0.8. HSVToColor(hsv) sets full alpha, so any transparency in the input is
 * lost.
 */
fun darkenColor(@ColorInt color: Int, brightness: Float = 0.8f): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    hsv[2] *= brightness // value component
    return Color.HSVToColor(hsv)
}

fun Window.statusbarTranslucent() {
    addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
}

fun Window.statusbarTransparent() {
    statusbarTranslucent()
    // The layout flags let content draw behind the status bar. Clearing the translucent flag
    // afterwards lets statusBarColor take effect.
    decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    statusBarColor = Color.TRANSPARENT
}

fun Window.statusbarWhite() {
    // Below API 23 the light status bar flag does not exist, so the bar is left unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        statusBarColor = Color.WHITE
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

fun Window.setEnableLightStatusBar(enabled: Boolean) {
 if(isMarshmallowOrAbove()) {
      if (enabled) {
          decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      } else {
          // Clears only the light status bar bit and keeps every other visibility flag.
          decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
      }
 }
}
