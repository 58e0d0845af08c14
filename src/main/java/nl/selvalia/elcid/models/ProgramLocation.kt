/*
 * Holds a program location read from a JSON object by parse and builds a map link from its
 * coordinates and name.
 */
package nl.selvalia.elcid.models

import java.net.URLEncoder

import nl.selvalia.elcid.extensions.double
import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.string

import org.json.JSONObject

class ProgramLocation {
    var id = 0
    var name = ""
    var latitude = 0.0
    var longitude = 0.0
    val googleMapsUrl: String
        get() {
            // The name is URL-encoded so spaces and symbols survive as the label in the query,
            // e.g. "Main Hall" becomes Main+Hall.
            val encodedAddress = URLEncoder.encode(name, "UTF-8")
            return "https://maps.google.com/?q=$latitude,$longitude($encodedAddress)"
        }

    fun parse(jsonObject: JSONObject) {
        id = jsonObject.int("id")
        name = jsonObject.string("name")
        latitude = jsonObject.double("latitude")
        longitude = jsonObject.double("longitude")
    }
}
