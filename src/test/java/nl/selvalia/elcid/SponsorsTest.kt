/*
 * Checks that sponsor banners take turns in id order. Sponsors are served as 3, 1, 2. Taps on the
 * news screen's banner and on four banners made afterwards must then open sponsors 1, 2, 3, 1, 2.
 */
package nl.selvalia.elcid

import android.widget.ImageView

import nl.selvalia.elcid.customviews.SponsorView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SponsorsTest : AppTest() {

    /**
     * The id ends the sponsorUrl path, so tap returns "sponsor3" for id 3.
     */
    private fun sponsor(id: Int) = """{"id": $id, "title": "Sponsor $id", "sponsorUrl": "https://www.example.com/sponsor$id", "imageUrl": ""}"""

    /** The page that a tap on the banner opens. */
    private fun tap(banner: SponsorView): String? {
        banner.all<ImageView>().single().performClick()
        // The page comes from the activity the click started, cut after its last '/', so
        // ".../sponsor2" gives "sponsor2". It is null when the click started nothing.
        return shadowOf(app).nextStartedActivity?.dataString?.substringAfterLast('/')
    }

    @Test
    fun bannersTakeTurns() {
        serve("""{"news": [{"id": 1, "title": "Welcome", "date": 1754982000}], "sponsors": [${sponsor(3)}, ${sponsor(1)}, ${sponsor(2)}]}""")
        val activity = startMain().get()
        activity.handleLinks()
        waitFor("the news") { texts(activity.window.decorView).contains("Welcome") }
        // The four extra banners are made only after the news has shown, so the screen's own
        // banner takes the first turn.
        settle()
        // The news banner shows the lowest id; each next banner the next one, round after round.
        val banners = activity.window.decorView.all<SponsorView>() + List(4) { SponsorView(activity) }
        assertEquals(listOf("sponsor1", "sponsor2", "sponsor3", "sponsor1", "sponsor2"), banners.map { tap(it) })
    }
}
