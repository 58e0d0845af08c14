/*
 * Stores one string value per string key in Realm; the companion constants name the keys for each
 * data section.
 */
package nl.selvalia.elcid.models.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Modified(key: String = "", modified: String = "") : RealmObject() {

    @PrimaryKey var key = key
    var modified = modified

    companion object {
        val SPONSORS = "sponsors"
        val NEWS = "news"
        val INFO = "info"
        val DEALS = "deals"
        val ASSOCIATIONS = "associations"
        val CONTACT = "contact"
    }

}
