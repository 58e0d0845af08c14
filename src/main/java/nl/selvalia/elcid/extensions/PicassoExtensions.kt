/*
 * Shortcuts that chain common Picasso request options.
 */
package nl.selvalia.elcid.extensions

import androidx.annotation.DrawableRes

import com.squareup.picasso.RequestCreator

/**
 * Shown while loading, for a null URL and when loading fails.
 */
fun RequestCreator.fallback(@DrawableRes id: Int): RequestCreator = placeholder(id).error(id)

/**
 * fit waits for the target ImageView's measured size, so these can only be used when loading into
 * an ImageView.
 */
fun RequestCreator.fitCenterCrop(): RequestCreator = fit().centerCrop()

fun RequestCreator.fitCenterInside(): RequestCreator = fit().centerInside()
