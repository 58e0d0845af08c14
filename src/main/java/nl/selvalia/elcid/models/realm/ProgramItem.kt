/*
 * Holds one program entry as a Realm record that parse fills from a JSON object. While parsing, it
 * also stores the start day as a "yyyy-MM-dd" string in Paris time and keeps the locations array
 * as raw JSON text. The timestamps are in seconds and become Date values when multiplied by 1000.
 * The location getters parse that text again into ProgramLocation objects on each call. The title
 * helpers return "-" when no location is found.
 */
package nl.selvalia.elcid.models.realm

import android.content.Context

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.arrayNotEmptyNull
import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.long
import nl.selvalia.elcid.extensions.string
import nl.selvalia.elcid.models.ProgramLocation

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("EXPERIMENTAL_API_USAGE")
open class ProgramItem : RealmObject() {

    companion object {
        fun getDateFormatter(pattern: String): DateFormat {
            // A new SimpleDateFormat is built on each call because instances are not thread-safe.
            // The fixed Paris zone makes the output the same whatever the device zone is, for
            // example start 0 formats as 1970-01-01 01:00.
            return SimpleDateFormat(pattern).also { it.timeZone = TimeZone.getTimeZone("Europe/Paris") }
        }
    }

    @PrimaryKey
    var id: Int = 0
    var name: String = ""
    var descriptionText: String = ""
    var city: String = ""
    var imageUrl: String = ""
    var locations: String = ""

    var startTimestamp: Long = 0
    var endTimestamp: Long = 0

    var formattedDate: String = ""


    init {
        name = ""
        descriptionText = ""
        city = ""
        imageUrl = ""
        formattedDate = ""
        locations = ""
    }

    fun parse(jsonObject: JSONObject) {
        id = jsonObject.int("id")

        name = jsonObject.string("name", "")
        descriptionText = jsonObject.string("description", "")
        city = jsonObject.string("city", "")
        imageUrl = jsonObject.string("image", "")
        startTimestamp = jsonObject.long("start")
        endTimestamp = jsonObject.long("end")

        val dateFormat = getDateFormatter("yyyy-MM-dd")
        // This must come after startTimestamp is set, because the date is taken from it.
        formattedDate = dateFormat.format(getStartDate())

        // Kept as the array's JSON text; when the helper returns null this is "" and
        // getLocationList yields an empty list.
        locations = jsonObject.arrayNotEmptyNull("locations")?.toString() ?: ""
    }


    fun getStartDate(): Date {
        // Converts seconds to the milliseconds Date expects, so 1700 becomes 1700000.
        return Date(startTimestamp * 1000)
    }

    fun getEndDate(): Date {
        return Date(endTimestamp * 1000)
    }

    // Parses the stored JSON string of locations on every call
    fun getLocationList(): ArrayList<ProgramLocation> = ArrayList<ProgramLocation>().also { list ->
        try {
            // An empty string makes this throw JSONException, which the outer catch logs, so the
            // list stays empty.
            val locationsJsonArray = JSONArray(locations)

            for (i in 0 until locationsJsonArray.length()) {
                try {
                    // optJSONObject gives null for elements that are not objects, and those
                    // elements are skipped.
                    val locationJsonObject = locationsJsonArray.optJSONObject(i)
                    if (locationJsonObject != null) {
                        val location = ProgramLocation().also { it.parse(locationJsonObject) }
                        list.add(location)
                    }
                } catch (e:JSONException) {
                    // Only the failing element is dropped. The loop goes on with the rest.
                    e.printStackTrace()
                }
            }

        } catch (e:JSONException) {
            e.printStackTrace()
        }

    }

    fun getLocationTitle(): String {
        // Returns the first location's name, or "-" when the list is empty.
        return getLocationList().firstOrNull()?.name ?: "-"

    }

    fun getAllLocationTitles(): String {
        var title: String = ""

        // Joins the names with ", ", so locations A and B give "A, B".
        getLocationList().forEachIndexed { index, item ->
            if (index > 0) {
                title += ", "
            }
            title += item.name
        }

        if (title.isEmpty()) {
            title = "-"
        }

        return title
    }

    fun getDisplayTime(context: Context): String {
        val dateFormat = getDateFormatter("HH:mm")
        // Both times use the Paris HH:mm formatter and fill the two arguments of the string
        // resource.
        return context.getString(R.string.program_day_time, dateFormat.format(getStartDate()), dateFormat.format(getEndDate()))
    }



}
