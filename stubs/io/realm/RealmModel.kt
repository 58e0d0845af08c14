// Stands in for Realm's model types, enums and migration interface; it is not Realm.
package io.realm

interface RealmModel

/**
 * Models extend this; their stored fields are all non-static, non-transient fields of the class.
 */
abstract class RealmObject : RealmModel

enum class Sort { ASCENDING, DESCENDING }

enum class FieldAttribute { PRIMARY_KEY, REQUIRED }

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

class RealmConfiguration private constructor(val schemaVersion: Long, val migration: RealmMigration?) {

    class Builder {
        private var schemaVersion = 0L
        private var migration: RealmMigration? = null

        /**
         * Takes a negative version without complaint, unlike Realm, whose schemaVersion throws
         * IllegalArgumentException for one.
         */
        fun schemaVersion(schemaVersion: Long) = apply { this.schemaVersion = schemaVersion }

        fun migration(migration: RealmMigration) = apply { this.migration = migration }

        fun build() = RealmConfiguration(schemaVersion, migration)
    }
}
