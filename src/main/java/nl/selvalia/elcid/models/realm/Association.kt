/*
 * Realm-stored association record keyed by id and filled from a JSON object by parse, which sets
 * every field except sortId. Text fields fall back to empty strings and number fields to 0.
 */
package nl.selvalia.elcid.models.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import nl.selvalia.elcid.extensions.arrayNotEmptyNull
import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.string

import org.json.JSONObject

open class Association : RealmObject() {
    @PrimaryKey
    var id = 0
    /**
     * Not set by parse, so it keeps whatever was assigned elsewhere, 0 by default.
     */
    var sortId = 0
    var title = ""
    var subtitle = ""
    var text = ""
    var logoUrl = ""
    var youtubeUrl = ""
    var detailImageUrl = ""
    var buttonUrl = ""
    var buttonTitle = ""
    var contributionDisplayPrice = ""
    var associationTypeId = 0
    var associationType = ""
    var memberCount = 0
    var socialButtonsJson = ""

    fun parse(jsonObject: JSONObject) {
        // Unlike the other fields, id is read with no fallback value.
        id = jsonObject.int("id")
        title = jsonObject.string("title", "")
        subtitle = jsonObject.string("subtitle", "")
        text = jsonObject.string("text", "")
        logoUrl = jsonObject.string("logoUrl", "")
        youtubeUrl = jsonObject.string("youtubeUrl", "")
        detailImageUrl = jsonObject.string("detailImageUrl", "")

        buttonUrl = jsonObject.string("buttonUrl", "")
        // The JSON key is buttonLabel, not buttonTitle.
        buttonTitle = jsonObject.string("buttonLabel", "")
        contributionDisplayPrice = jsonObject.string("contributionDisplayPrice", "")

        associationTypeId = jsonObject.int("associationTypeId", 0)
        associationType = jsonObject.string("associationType", "")
        memberCount = jsonObject.int("memberCount", 0)

        // The social buttons array is kept as JSON text. When the helper returns null, the field
        // becomes an empty string rather than null.
        socialButtonsJson = jsonObject.arrayNotEmptyNull("socialButtons")?.toString() ?: ""
    }
}
