/*
 * Upgrades the stored Realm schema step by step when the app's schema version rises. Each block is
 * guarded by the old version, so steps run cumulatively: from version 1 both blocks run, from
 * version 2 only the second.
 */
package nl.selvalia.elcid.models.realm

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class Migration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema

        if(oldVersion < 2){
            // These fields mirror the InfoItem model class, and any mismatch between this schema
            // and the class makes opening the Realm fail.
            schema.create("InfoItem")
                    .addField("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("sortId", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("title", String::class.java, FieldAttribute.REQUIRED)
                    .addField("text", String::class.java, FieldAttribute.REQUIRED)
                    .addField("imageUrl", String::class.java, FieldAttribute.REQUIRED)
                    .addField("buttonLabel", String::class.java, FieldAttribute.REQUIRED)
                    .addField("buttonUrl", String::class.java, FieldAttribute.REQUIRED)
                    .addField("youtubeUrl", String::class.java, FieldAttribute.REQUIRED)
        }

        if(oldVersion < 3){
            schema.create("AssociationType")
                    .addField("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("title", String::class.java, FieldAttribute.REQUIRED)
                    .addField("imageUrl", String::class.java, FieldAttribute.REQUIRED)

            // The ?. leaves the schema unchanged when no Association class exists.
            schema.get("Association")?.addField("associationTypeId", Int::class.java, FieldAttribute.REQUIRED)


            // Deletes every Modified record, so no stored modification value survives the upgrade.
            realm.where("Modified")?.findAll()?.deleteAllFromRealm()
        }
    }
}
