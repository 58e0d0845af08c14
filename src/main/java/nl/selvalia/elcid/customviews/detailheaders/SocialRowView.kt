/*
 * Shows a horizontally scrolling strip of 40dp social icons built from a JSON array string.
 * `setSocialData` clears the strip and parses each array entry. For every entry whose lowercased
 * "type" is a known `SocialType`, it adds an icon whose tap opens that entry's "socialUrl". The
 * view starts hidden and is shown only while at least one icon is present.
 */
package nl.selvalia.elcid.customviews.detailheaders

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.startActivityIfFound
import nl.selvalia.elcid.extensions.string
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.extensions.lparamsMargin
import org.jetbrains.anko._HorizontalScrollView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.json.JSONArray
import org.json.JSONException
import java.net.URI
import java.net.URISyntaxException

class SocialRowView(context: Context) : _HorizontalScrollView(context) {

    private val contentView: LinearLayout

    init {
        // The 40dp height matches the 40dp square icons added in `setSocialData`.
        lparamsMargin(matchParent, context.dip(40))
        horizontalPadding = context.dip(20)
        visibility = View.GONE

        contentView = linearLayout {
            // A drawable 5dp wide and 0 tall acts as a 5dp gap that appears only between icons,
            // not before the first or after the last.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerDrawable = GradientDrawable().apply {
                setSize(context.dip(5), 0)
            }
        }.lparams(wrapContent, matchParent) {}

    }

    fun getContentView(): LinearLayout {
        return contentView
    }

    fun setSocialData(jsonString: String) {
        // Clearing first makes each call replace the previous icons instead of appending to them.
        contentView.removeAllViews()

        try {
            val jsonArray = JSONArray(jsonString)

            for (i in 0 until jsonArray.length()) {

                // Entries that are not JSON objects are skipped silently.
                val item = jsonArray.optJSONObject(i) ?: continue

                // This inner catch limits a `JSONException` to the one item that caused it; the
                // remaining items still load.
                try {
                    // Lowercasing lets, for example, "Facebook" match the constant "facebook".
                    val type = item.string("type").toLowerCase()
                    val socialUrl = item.string("socialUrl", "")

                    // Unknown types are dropped here, so the `else -> 0` branch of
                    // `getSocialImage` is not reached from this path.
                    if (type in SocialType.allValues) {

                        ImageView(context).apply {
                            setImageResource(getSocialImage(type))
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            setOnClickListener { openSocialUrl(socialUrl) }
                        }.also {
                            contentView.addView(it, context.dip(40), context.dip(40))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: JSONException) {
            // If the string is not a valid array, no icons are added and the view ends up hidden,
            // since the old icons were already removed.
            e.printStackTrace()
        }

        // Example: three items with one unknown type leave 2 children, so the strip becomes
        // visible.
        visibility = if (contentView.childCount == 0) View.GONE else View.VISIBLE
    }

    private fun getSocialImage(socialType: String): Int {

        return when (socialType) {
            SocialType.facebook -> R.drawable.ic_social_facebook
            SocialType.snapchat -> R.drawable.ic_social_snapchat
            SocialType.twitter -> R.drawable.ic_social_twitter
            SocialType.youtube -> R.drawable.ic_social_youtube
            SocialType.instagram -> R.drawable.ic_social_instagram
            SocialType.phone -> R.drawable.ic_social_phone
            SocialType.email -> R.drawable.ic_social_mail
            SocialType.location -> R.drawable.ic_social_location
            else -> 0
        }
    }

    private fun openSocialUrl(socialUrl: String) {
        // An empty "socialUrl" (the default when the key is absent) makes a tap do nothing.
        if (socialUrl.isNotBlank()) {
            try {
                // `URI` parsing only checks syntax; on failure the error is logged and the tap is
                // ignored.
                val url = URI(socialUrl)
                context.startActivityIfFound(webIntent(url.toString()))
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Type keys compared against the lowercased JSON "type". A new type must be added both to
     * `allValues` and to `getSocialImage`.
     */
    object SocialType {
        const val facebook = "facebook"
        const val instagram = "instagram"
        const val email = "email"
        const val phone = "phone"
        const val snapchat = "snapchat"
        const val twitter = "twitter"
        const val youtube = "youtube"
        const val location = "location"

        val allValues = arrayOf(facebook, instagram, email, phone, snapchat, twitter, youtube, location)
    }
}
