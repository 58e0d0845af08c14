/*
 * Represents one info entry stored in Realm, whose fields are copied from a JSON object by parse;
 * its field set matches the InfoItem table that Migration creates for version 2.
 */
package nl.selvalia.elcid.models.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.string
import org.json.JSONObject

open class InfoItem : RealmObject(){
    @PrimaryKey var id: Int = 0

    var sortId: Int = 0
    var title: String = ""
    var text: String = ""
    var imageUrl: String = ""
    var buttonLabel: String = ""
    var buttonUrl: String = ""
    var youtubeUrl: String = ""

    /**
     * parse leaves sortId untouched, so it stays 0 unless set elsewhere; imageUrl comes from the
     * "detailImageUrl" key.
     */
    fun parse(jsonObject: JSONObject){
        id = jsonObject.int("id")

        title = jsonObject.string("title", "")
        text = jsonObject.string("text", "")
        imageUrl = jsonObject.string("detailImageUrl", "")
        buttonLabel = jsonObject.string("buttonLabel", "")
        buttonUrl = jsonObject.string("buttonUrl", "")
        youtubeUrl = jsonObject.string("youtubeUrl", "")
    }
}
