/*
 * Holds a sponsor as a Realm record keyed by id, which parse fills from a JSON object. Here only
 * title is read with an explicit "" default. The two URLs call the helper without one.
 */
package nl.selvalia.elcid.models.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.string

import org.json.JSONObject

open class Sponsor : RealmObject() {

    @PrimaryKey
    var id: Int = 0
    var title: String = ""
    var sponsorUrl: String = ""
    var imageUrl: String = ""


    init {
        title = ""
        sponsorUrl = ""
        imageUrl = ""
    }

    fun parse(jsonObject: JSONObject) {
        id = jsonObject.int("id")

        title = jsonObject.string("title", "")
        sponsorUrl = jsonObject.string("sponsorUrl")
        imageUrl = jsonObject.string("imageUrl")
    }

}
