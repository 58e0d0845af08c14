/*
 * Realm-stored contact entry keyed by id and filled by parse from a JSON object. Its text, button
 * and video fields default to empty strings.
 */
package nl.selvalia.elcid.models.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import nl.selvalia.elcid.extensions.arrayNotEmptyNull
import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.string

import org.json.JSONObject

open class Contact : RealmObject() {
    @PrimaryKey
    var id = 0

    var title = ""
    var text = ""
    var detailImageUrl = ""
    var buttonLabel = ""
    var buttonUrl = ""
    var youtubeUrl = ""

    var socialButtonsJson = ""

    fun parse(jsonObject: JSONObject) {
        id = jsonObject.int("id")

        title = jsonObject.string("title", "")
        text = jsonObject.string("text", "")
        detailImageUrl = jsonObject.string("detailImageUrl", "")

        buttonLabel = jsonObject.string("buttonLabel", "")
        buttonUrl = jsonObject.string("buttonUrl", "")
        youtubeUrl = jsonObject.string("youtubeUrl", "")

        // Keeps the social buttons array as a JSON string for storage, falling back to an empty
        // string when the helper returns null.
        socialButtonsJson = jsonObject.arrayNotEmptyNull("socialButtons")?.toString() ?: ""
    }
}
