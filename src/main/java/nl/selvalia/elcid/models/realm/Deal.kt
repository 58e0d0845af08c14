/*
 * Represents one deal stored in Realm, filled in place from a server JSON object by calling parse
 * on an instance.
 */
package nl.selvalia.elcid.models.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.string
import org.json.JSONObject

/**
 * The class is open and every field has a default value, so Realm can build the no-argument proxy
 * subclass it needs.
 */
open class Deal : RealmObject() {

    @PrimaryKey var id: Int = 0

    var title: String = ""
    var text: String = ""
    var displayDate: String = ""
    var imageUrl: String = ""
    var dateTimestamp: Int = 0
    var buttonLabel: String = ""
    var buttonUrl: String = ""
    var label: String = ""
    var youtubeUrl: String = ""

    fun parse(jsonObject: JSONObject){
        id = jsonObject.int("id")
        title = jsonObject.string("title", "")
        text = jsonObject.string("text", "")
        displayDate = jsonObject.string("displayDate", "")
        // JSON names differ here: the "image" key feeds imageUrl and, below, the "date" key feeds
        // dateTimestamp.
        imageUrl = jsonObject.string("image", "")
        dateTimestamp = jsonObject.int("date")

        buttonLabel = jsonObject.string("buttonLabel", "")
        buttonUrl = jsonObject.string("buttonUrl", "")
        label  = jsonObject.string("label", "")

        youtubeUrl = jsonObject.string("youtubeUrl", "")
    }
}
