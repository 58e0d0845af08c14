/*
 * Shows a 95dp tall sponsor banner that can be tapped: it loads the sponsor image with Picasso and
 * opens a web page on tap. The constructor builds the image view, draws it once with no sponsor,
 * then asks SponsorSingleton for a sponsor and redraws when the callback hands one back. The image
 * loader and the tap handler share the sponsor field, so a tap before the callback sets it opens
 * the placeholder address instead.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.squareup.picasso.Picasso
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.fallback
import nl.selvalia.elcid.extensions.fitCenterInside
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.startActivityIfFound
import nl.selvalia.elcid.extensions.string
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.models.realm.Sponsor
import nl.selvalia.elcid.utils.Analytics
import nl.selvalia.elcid.utils.SponsorSingleton
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko._FrameLayout

class SponsorView(context: Context): _FrameLayout(context) {
    private var sponsor: Sponsor? = null
    private lateinit var sponsorImageView: ImageView

    init {
        // This must run first, because sponsorImageView is lateinit and updateSponsorImage writes
        // into it.
        drawSponsorBanner()
        updateSponsorImage()
        setSponsor()
    }


    private fun drawSponsorBanner() {
        lparamsMargin(matchParent)
        sponsorImageView = imageView {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            val padding = dip(15)
            setPadding(padding, padding, padding, padding)
        }
        sponsorImageView.layoutParams = FrameLayout.LayoutParams(matchParent, dip(95))
        sponsorImageView.setOnClickListener { didTapSponsorBanner() }
    }


    private fun setSponsor() {
        SponsorSingleton.getSponsor {
            sponsor = it
            updateSponsorImage()
        }
    }


    private fun updateSponsorImage() {
        // A blank imageUrl is turned into null, so it is loaded the same way as having no sponsor
        // at all.
        Picasso.get().load(sponsor?.imageUrl?.takeIf { it.isNotBlank() })
                .fitCenterInside()
                .fallback(R.drawable.sponsor_banner_placeholder)
                .noFade()
                .into(sponsorImageView)
    }


    private fun didTapSponsorBanner() {
        // The field is copied to a local so the null check holds for the whole branch.
        val sponsor = this.sponsor
        if (sponsor != null) {
            Analytics.logTapEvent("sponsor", sponsor.id, sponsor.title, context)
            context.startActivityIfFound(webIntent(sponsor.sponsorUrl))
        } else {
            context.startActivityIfFound(webIntent(context.string(R.string.sponsor_placeholder_elcid_url)))
        }
    }
}
