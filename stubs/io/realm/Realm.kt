// Stands in for Realm's runtime; it is not Realm. One in-process store of rows (field name to
// value maps) per model class, keyed by primary key and kept in a JSON file in the app's files
// folder: {"schemaVersion": 3, "classes": {"NewsItem": {"primaryKey": "id", "rows": [{..}]}}}.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class Realm private constructor() {

    internal var isClosed = false
    internal val results = mutableListOf<WeakReference<RealmResults<*>>>()

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> =
        RealmQuery(this, clazz.simpleName) { row -> RealmStore.materialize(clazz, row) }

    // Writes go straight into the store; the commit saves them and updates the live results.
    fun beginTransaction() {}

    /**
     * Nothing checks that a transaction was begun. Realm throws IllegalStateException when
     * commitTransaction comes without beginTransaction.
     */
    fun commitTransaction() = RealmStore.commit()

    /**
     * Stores a copy of the object's fields, so later changes to the object stay out of the store.
     */
    fun insertOrUpdate(obj: RealmModel) {
        val fields = RealmStore.storedFields(obj.javaClass)
        val primaryKey = fields.first { it.isAnnotationPresent(PrimaryKey::class.java) }.name
        RealmStore.tables().getOrPut(obj.javaClass.simpleName) { Table(primaryKey) }
            .put(fields.associateTo(LinkedHashMap()) { it.name to it.get(obj) })
    }

    fun close() {
        isClosed = true
        RealmStore.openRealms.remove(this)
    }

    companion object {
        @JvmStatic
        fun init(context: Context) = RealmStore.reset(context.filesDir)

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            RealmStore.configuration = configuration
        }

        @JvmStatic
        fun getDefaultInstance() = Realm().also { RealmStore.tables(); RealmStore.openRealms.add(it) }
    }
}

internal class Table(var primaryKey: String) {
    val rows = LinkedHashMap<Any?, MutableMap<String, Any?>>()

    fun put(row: MutableMap<String, Any?>) {
        rows[norm(row[primaryKey])] = row
    }
}

// Numbers compare by value whatever their boxed type, as the file gives back Integer for a Long.
internal fun norm(value: Any?) = if (value is Number) value.toDouble() else value

internal object RealmStore {
    private var filesDir: File? = null
    private var tables: MutableMap<String, Table>? = null
    var configuration = RealmConfiguration.Builder().build()
    val openRealms = mutableListOf<Realm>()

    private val file get() = File(filesDir, "default.realm.json")

    /**
     * A new context (a restart, or a new test) means a new files folder: the store is read again
     * from there on the next open, and results of earlier instances are no longer updated.
     */
    fun reset(dir: File) {
        filesDir = dir
        tables = null
        openRealms.clear()
    }

    fun tables(): MutableMap<String, Table> = tables ?: load()

    private fun load(): MutableMap<String, Table> {
        val loaded = LinkedHashMap<String, Table>()
        tables = loaded
        if (!file.exists()) {
            // A fresh store starts at the configuration's version.
            save()
            return loaded
        }
        val json = JSONObject(file.readText())
        val classes = json.getJSONObject("classes")
        for (name in classes.keys()) {
            val table = Table(classes.getJSONObject(name).getString("primaryKey"))
            val rows = classes.getJSONObject(name).getJSONArray("rows")
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                table.put(row.keys().asSequence().associateWithTo(LinkedHashMap()) { row.opt(it).takeIf { v -> v != JSONObject.NULL } })
            }
            loaded[name] = table
        }
        val version = json.getLong("schemaVersion")
        // Only a lower file version is handled here. A missing migration is simply skipped, and a
        // higher file version passes unchanged. Realm throws in both cases.
        if (version < configuration.schemaVersion) {
            configuration.migration?.migrate(DynamicRealm(), version, configuration.schemaVersion)
            save()
        }
        return loaded
    }

    private fun save() {
        val classes = JSONObject()
        for ((name, table) in tables()) {
            classes.put(name, JSONObject().put("primaryKey", table.primaryKey)
                .put("rows", JSONArray(table.rows.values.map { JSONObject(it as Map<*, *>) })))
        }
        file.writeText(JSONObject().put("schemaVersion", configuration.schemaVersion).put("classes", classes).toString())
    }

    fun commit() {
        save()
        for (realm in openRealms.toList()) {
            realm.results.removeAll { it.get() == null }
            realm.results.forEach { it.get()?.refresh() }
        }
    }

    private val fieldsOfClass = HashMap<Class<*>, List<Field>>()

    // Read once a class: every insert and every refreshed row needs them.
    fun storedFields(clazz: Class<*>): List<Field> = fieldsOfClass.getOrPut(clazz) {
        // Fields marked @Ignore are stored too, where Realm leaves them out.
        generateSequence(clazz) { it.superclass }.takeWhile { it != RealmObject::class.java && it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { it.modifiers and (Modifier.STATIC or Modifier.TRANSIENT) == 0 && !it.isSynthetic }
            .onEach { it.isAccessible = true }
            .toList()
    }

    /**
     * Gives a plain copy of the row, so changes to it never reach the store. A managed Realm
     * object instead writes its changes through inside a transaction.
     */
    fun <E> materialize(clazz: Class<E>, row: Map<String, Any?>): E {
        val obj = clazz.getDeclaredConstructor().newInstance()
        for (field in storedFields(clazz)) {
            if (!row.containsKey(field.name)) continue
            val value = row[field.name]
            field.set(obj, if (value !is Number) value else when (field.type.kotlin.javaObjectType) {
                Int::class.javaObjectType -> value.toInt()
                Long::class.javaObjectType -> value.toLong()
                Float::class.javaObjectType -> value.toFloat()
                Double::class.javaObjectType -> value.toDouble()
                else -> value
            })
        }
        return obj
    }
}
