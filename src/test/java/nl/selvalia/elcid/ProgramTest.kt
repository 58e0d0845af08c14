/*
 * Tests the week programme. The device zone is set to UTC before each test and restored after it.
 * Items are served as JSON with epoch-second start and end times, a group number is typed and
 * submitted with the editor's done action, and the days, rows, detail and map links are checked.
 * Other tests cover the unknown-group dialog, which clears the field, and a program request whose
 * successful answer has no body.
 */
package nl.selvalia.elcid

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import nl.selvalia.elcid.adapters.ProgramWeekAdapter
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.ProgramRequest

import org.json.JSONObject

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import retrofit2.Response

import java.util.TimeZone

class ProgramTest : AppTest() {

    /**
     * Read when the test instance is built, before utc runs, so restoreZone puts back the zone
     * that was in force before the test.
     */
    private val zone = TimeZone.getDefault()

    // The device is set to UTC: the programme must still read in Paris time.
    @Before
    fun utc() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Each location gets its index as id and a longitude of 5 with that index as its first
     * decimal, so an item's second location lies at 52.1,5.1.
     */
    private fun item(id: Int, name: String, start: Long, end: Long, group: String, vararg locations: String) = """
        {"id": $id, "name": "$name", "description": "About $name", "start": $start, "end": $end, "group": "$group",
         "locations": [${locations.mapIndexed { i, l -> """{"id": $i, "name": "$l", "latitude": 52.1, "longitude": 5.$i}""" }.joinToString()}]}"""

    /**
     * The group is submitted through the done editor action once the text is set.
     */
    private fun enterGroup(activity: Activity, group: String) {
        val field = activity.window.decorView.all<EditText>().single()
        field.requestFocus()
        field.setText(group)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun shown(activity: Activity) = texts(activity.window.decorView)

    private fun mapLink(activity: Activity) = shadowOf(activity).nextStartedActivity.data.toString()

    @Test
    fun weekProgramme() {
        // On 2025-08-18 in UTC: 08:00, 21:30 (23:30 in Paris) and 22:30 (00:30 on the 19th in Paris).
        serve("""{"programItems": [
            ${item(1, "Opening", 1755504000, 1755511200, "")},
            ${item(2, "Pub quiz", 1755552600, 1755558000, "12", "Main hall", "Market square")},
            ${item(3, "Night walk", 1755556200, 1755559800, "12", "Central station")},
            ${item(4, "Campus tour", 1755676800, 1755680400, "27", "Library")}]}""")
        val activity = startMain().get()
        val root = activity.window.decorView
        activity.handleLinks()
        activity.menu("Week programme")
        settle()
        enterGroup(activity, "12")
        waitFor("the days") { shown(activity).contains("Tuesday") }
        // Group 12's items fall on two Paris days, so both headers show. Campus tour is in group
        // 27 and is absent; Opening has an empty group and still appears.
        assertEquals(listOf("Monday", "18 August", "Tuesday", "19 August"), shown(activity).takeLast(4))
        // A row tapped while an update is pending has no position yet: the tap opens nothing.
        root.all<RecyclerView>().single { it.adapter is ProgramWeekAdapter }.adapter!!.notifyDataSetChanged()
        // This first tap is made while the update is pending and must open nothing; the tap after
        // settle opens Monday.
        root.tap("Monday")
        settle()

        root.tap("Monday")
        settle()
        // Opening has no locations, so its row shows a dash. Pub quiz ends after midnight in Paris
        // and reads 01:00.
        assertEquals(listOf("Opening", "10:00 – 12:00", "-", "Pub quiz", "23:30 – 01:00", "Main hall, Market square"), shown(activity).takeLast(6))
        root.tap("Pub quiz")
        settle()
        // Two locations give the plural button label.
        assertEquals(listOf("Pub quiz", "23:30 – 01:00", "Main hall, Market square", "About Pub quiz", "Show locations"), shown(activity))
        // Several locations: a chooser, whose choice opens that location on the map.
        root.tap("Show locations")
        latestDialog().window!!.decorView.tap("Market square")
        // The link holds the chosen location's coordinates and its name, with spaces written as
        // plus signs.
        assertEquals("https://maps.google.com/?q=52.1,5.1(Market+square)", mapLink(activity))

        activity.onBackPressed()
        activity.onBackPressed()
        settle()
        root.tap("Tuesday")
        settle()
        root.tap("Night walk")
        settle()
        // Night walk starts on Monday in UTC but after midnight in Paris, so it is listed under
        // Tuesday.
        assertEquals(listOf("Night walk", "00:30 – 01:30", "Central station"), shown(activity).take(3))
        // One location opens at once.
        root.tap("Show location")
        // With a single location the singular label opens the map at once, with that location's
        // coordinates.
        assertEquals("https://maps.google.com/?q=52.1,5.0(Central+station)", mapLink(activity))
    }

    @Test
    fun unknownGroup() {
        serve("""{"programItems": [${item(1, "City tour", 1755504000, 1755511200, "12", "Station")}]}""")
        val activity = startMain().get()
        activity.menu("Week programme")
        // Without a group nothing is known yet, and that is no error.
        waitFor("the empty programme") { shown(activity).contains("The programme is not known yet.") }
        enterGroup(activity, "12")
        waitFor("the day") { shown(activity).contains("Monday") }

        enterGroup(activity, "99")
        waitFor("the dialog") { latestDialog()?.isShowing == true }
        assertEquals(listOf("Unknown group", "There is no group with this number. Check the number and try again.", "OK"),
            texts(latestDialog().window!!.decorView))
        // After the unknown group, the days of group 12 no longer show.
        assertFalse(shown(activity).contains("Monday"))
        // OK clears the group, and the programme without a group loads again.
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the empty programme") { shown(activity).contains("The programme is not known yet.") }
        assertEquals("", activity.window.decorView.all<EditText>().single().text.toString())
        assertTrue(shown(activity).contains("Enter your group number to see the programme of your group."))
        // Only the unknown-group dialog was shown, so the loads without a group raised no error
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun answerWithoutBodyFails() {
        var failed = false
        // The request is built directly, outside any screen; its callback only records a failure.
        val request = ProgramRequest(RequestManager.getInstance(), "12")
        request.callback = object : ProgramRequest.Callback {
            override fun onSuccess() {}
            override fun onFailure() { failed = true }
            override fun invalidGroup() {}
        }
        // A successful response with a null body is passed to handleSuccess, together with a call
        // from the API for the same group.
        request.handleSuccess(RequestManager.getInstance().api.getProgram("12"), Response.success<JSONObject>(null))
        assertTrue(failed)
    }
}
