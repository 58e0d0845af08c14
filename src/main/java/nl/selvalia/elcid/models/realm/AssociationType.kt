/*
 * Realm-stored association type keyed by id. Parse copies the id, title and image URL from JSON,
 * defaulting both strings to empty.
 */
package nl.selvalia.elcid.models.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.string

import org.json.JSONObject

open class AssociationType : RealmObject() {
    @PrimaryKey
    var id = 0
    var title = ""
    var imageUrl = ""

    fun parse(jsonObject: JSONObject) {
        id = jsonObject.int("id")
        title = jsonObject.string("title", "")
        imageUrl = jsonObject.string("imageUrl", "")
    }
}
