/*
 * Runs the associations and contact screens end to end under Robolectric. Each test hands serve a
 * JSON body, starts the main activity and opens a side-menu item. It then checks the window's
 * texts in order, taps rows, social icons and buttons, and reads the data of the activity each tap
 * started. handleLinks is called before any link is tapped.
 */
package nl.selvalia.elcid

import android.app.Activity
import android.widget.ImageView

import nl.galdelor.viewnavigation.Navigator
import nl.galdelor.viewnavigation.ViewNavigationActivity
import nl.selvalia.elcid.customviews.detailheaders.SocialRowView
import nl.selvalia.elcid.screens.ContactDetailScreen
import nl.selvalia.elcid.screens.views.BaseDetailScreenView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AssociationsTest : AppTest() {

    /**
     * Builds one association's JSON. extra is pasted raw before the closing brace, so a non-empty
     * extra must begin with a comma, as the Rowing Club fields do.
     */
    private fun association(id: Int, title: String, type: Int, extra: String = "") =
        """{"id": $id, "title": "$title", "associationTypeId": $type $extra}"""

    private fun shown(activity: Activity) = texts(activity.window.decorView)

    /**
     * Reads the data URI of the last started activity. nextStartedActivity removes that intent
     * from the shadow's queue, so each call checks one tap, and the call throws when nothing was
     * started.
     */
    private fun opened(activity: Activity) = shadowOf(activity).nextStartedActivity.data.toString()

    @Test
    fun associations() {
        serve("""{"associationTypes": [{"id": 1, "title": "Student societies"}, {"id": 2, "title": "Sports clubs"}],
            "associations": [${association(1, "Debating Society", 1)}, ${association(2, "Rowing Club", 2, """,
                "subtitle": "On the river", "text": "Rowing for everyone.", "memberCount": 350, "contributionDisplayPrice": "EUR 120",
                "associationType": "Sports clubs", "youtubeUrl": "https://video.example/rowing", "buttonLabel": "Join",
                "buttonUrl": "https://rowing.example/join", "socialButtons": [{"type": "Facebook", "socialUrl": "https://social.example/rowing"},
                {"type": "email", "socialUrl": "mailto:board@rowing.example"}, {"type": "myspace", "socialUrl": "https://old.example"}]""")},
                ${association(3, "Climbing Club", 2)}]}""")
        val activity = startMain().get()
        val root = activity.window.decorView
        activity.handleLinks()
        activity.menu("Associations")
        waitFor("the types") { shown(activity).contains("Sports clubs") }
        // Types show in title order, not id order: Sports clubs has id 2 but comes first.
        assertEquals(listOf("Associations", "Sports clubs", "Student societies"), shown(activity))

        root.tap("Sports clubs")
        settle()
        // Only the two associations of type 2 are listed, again by title, so Climbing Club (id 3)
        // precedes Rowing Club (id 2).
        assertEquals(listOf("Sports clubs", "Climbing Club", "Rowing Club"), shown(activity))

        root.tap("Rowing Club")
        settle()
        // The facts come first, then title, subtitle, text and button label; the video and social
        // links add no text.
        assertEquals(listOf("Members", "350", "Contribution", "EUR 120", "Type", "Sports clubs", "Rowing Club", "On the river",
            "Rowing for everyone.", "Join"), shown(activity))
        // The known social types get an icon each, whatever their case.
        val icons = root.all<SocialRowView>().single().all<ImageView>()
        // Of the three served social buttons, myspace draws no icon, so the second icon belongs to
        // the email button.
        assertEquals(2, icons.size)
        icons[1].performClick()
        assertEquals("mailto:board@rowing.example", opened(activity))
        // The video button shows no text to tap by, so it is reached through the single detail
        // view.
        root.all<BaseDetailScreenView>().single().youtubeButton.performClick()
        assertEquals("https://video.example/rowing", opened(activity))
        root.tap("Join")
        assertEquals("https://rowing.example/join", opened(activity))
    }

    @Test
    fun contact() {
        // Both instagram and location are drawn, so the second icon is the location link.
        serve("""{"contact": [{"id": 1, "title": "Week committee", "text": "Mail us.", "buttonLabel": "Send an e-mail",
            "buttonUrl": "mailto:info@week.example", "socialButtons": [{"type": "instagram", "socialUrl": "https://photos.example"},
            {"type": "location", "socialUrl": "https://map.example"}]}]}""")
        val activity = startMain().get()
        val root = activity.window.decorView
        activity.handleLinks()
        activity.menu("Contact")
        waitFor("the contact") { shown(activity).contains("Week committee") }
        assertEquals(listOf("Week committee", "Mail us.", "Send an e-mail"), shown(activity))
        val icons = root.all<SocialRowView>().single().all<ImageView>()
        assertEquals(2, icons.size)
        icons[1].performClick()
        assertEquals("https://map.example", opened(activity))
        root.tap("Send an e-mail")
        assertEquals("mailto:info@week.example", opened(activity))

        // Given no contact, the screen draws the stored one, which the server reports unchanged.
        val navigator = ViewNavigationActivity::class.java.getDeclaredField("navigator").apply { isAccessible = true }.get(activity) as Navigator
        navigator.navigateToNewRoot(ContactDetailScreen(null))
        // Waiting for a single screen view ensures the old screen has left, so the text is read
        // from the new screen alone.
        waitFor("the stored contact") { screenViews(activity).size == 1 && shown(activity).contains("Mail us.") }
    }
}
