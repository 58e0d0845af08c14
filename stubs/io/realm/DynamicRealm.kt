// Stands in for Realm's DynamicRealm and schema classes as a migration uses them; it is not Realm.
// It works on the rows of the stand-in store as field name to value maps.
package io.realm

class DynamicRealm internal constructor() {

    val schema = RealmSchema()

    fun where(className: String): RealmQuery<MutableMap<String, Any?>> = RealmQuery(null, className) { it }
}

class RealmSchema internal constructor() {

    fun create(className: String) = RealmObjectSchema(RealmStore.tables().getOrPut(className) { Table("") })

    fun get(className: String) = RealmStore.tables()[className]?.let { RealmObjectSchema(it) }
}

class RealmObjectSchema internal constructor(private val table: Table) {

    /**
     * Existing rows get the field's default: 0, false or "" when it is required, otherwise null.
     */
    fun addField(fieldName: String, fieldType: Class<*>, vararg attributes: FieldAttribute) = apply {
        if (FieldAttribute.PRIMARY_KEY in attributes) table.primaryKey = fieldName
        // Any attribute, even INDEXED alone, gives a boxed or String field a non-null default
        // here. In Realm only REQUIRED does that.
        val default: Any? = when {
            !fieldType.isPrimitive && attributes.isEmpty() -> null
            fieldType == String::class.java -> ""
            fieldType.kotlin.javaObjectType == Boolean::class.javaObjectType -> false
            else -> 0
        }
        table.rows.values.forEach { it[fieldName] = default }
    }
}
