/*
 * Short resource lookups on Context, and typed reads and writes of three values in a private
 * preferences file named after the package.
 */
package nl.selvalia.elcid.extensions

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface

import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

fun Context.string(@StringRes id: Int): String = getString(id)

fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * ResourcesCompat.getFont may return null; the !! turns that into a NullPointerException here.
 */
fun Context.font(@FontRes id: Int): Typeface = ResourcesCompat.getFont(this, id)!!

private const val GROUP_NUMBER = "groupNumber"
private const val MY_QR_CODE_URL = "myQRCodeUrl"
private const val FIREBASE_PUSH_TOKEN_REGISTERED = "firebasePushTokenRegistered"

/**
 * Named after the package, so every caller opens the same file.
 */
fun sharedPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

/**
 * An empty group number means no group was entered.
 */
fun SharedPreferences.getGroupNumber(): String = getString(GROUP_NUMBER, "")!!

/**
 * apply writes to disk in the background; a read in the same process sees the new value at once.
 */
fun SharedPreferences.setGroupNumber(groupNumber: String) = edit().putString(GROUP_NUMBER, groupNumber).apply()

fun SharedPreferences.getMyQRCodeUrl(): String? = getString(MY_QR_CODE_URL, null)

/**
 * A null url removes the key, so getMyQRCodeUrl returns null again.
 */
fun SharedPreferences.setMyQRCodeUrl(url: String?) = edit().putString(MY_QR_CODE_URL, url).apply()

/**
 * Reads false until a value has been stored, or after the key is removed.
 */
var SharedPreferences.isFirebasePushTokenRegistered: Boolean
    get() = getBoolean(FIREBASE_PUSH_TOKEN_REGISTERED, false)
    set(value) = edit().putBoolean(FIREBASE_PUSH_TOKEN_REGISTERED, value).apply()

/**
 * Dropped when a new token arrives, so that token is posted again.
 */
fun SharedPreferences.removeFirebasePushTokenRegistered() = edit().remove(FIREBASE_PUSH_TOKEN_REGISTERED).apply()
