// Stands in for Realm's RealmQuery; it is not Realm. Filters, sorts and de-duplicates the rows of
// one class in the stand-in store, and turns them into objects with `make`.
package io.realm

class RealmQuery<E> internal constructor(
    private val realm: Realm?,
    private val className: String,
    internal val make: (MutableMap<String, Any?>) -> E
) {
    private val conditions = mutableListOf<(Map<String, Any?>) -> Boolean>()
    private var negateNext = false
    private var sortField: String? = null
    private var sortOrder = Sort.ASCENDING
    private var distinctField: String? = null

    private fun add(condition: (Map<String, Any?>) -> Boolean) = apply {
        val negate = negateNext
        negateNext = false
        conditions.add { negate != condition(it) }
    }

    /**
     * A field name the class lacks just reads as null here and can match a null value, unlike
     * Realm, which rejects an unknown field name with IllegalArgumentException.
     */
    fun equalTo(fieldName: String, value: Any?) = add { norm(it[fieldName]) == norm(value) }

    fun `in`(fieldName: String, values: Array<out Any?>) = add { row -> values.any { norm(it) == norm(row[fieldName]) } }

    /**
     * Negates the condition that follows.
     */
    fun not() = apply { negateNext = true }

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = apply {
        sortField = fieldName
        this.sortOrder = sortOrder
    }

    fun distinct(fieldName: String) = apply { distinctField = fieldName }

    fun findAll() = RealmResults(realm, this)

    fun findFirst(): E? = rows().firstOrNull()?.let(make)

    internal val primaryKey get() = RealmStore.tables()[className]?.primaryKey

    @Suppress("UNCHECKED_CAST")
    internal fun rows(): List<MutableMap<String, Any?>> {
        var rows = RealmStore.tables()[className]?.rows?.values?.filter { row -> conditions.all { it(row) } } ?: emptyList()
        sortField?.let { field ->
            val order = Comparator<Map<String, Any?>> { a, b -> compareValues(norm(a[field]) as Comparable<Any>?, norm(b[field]) as Comparable<Any>?) }
            rows = rows.sortedWith(if (sortOrder == Sort.ASCENDING) order else order.reversed())
        }
        // After sorting, so the first row of each value in sorted order is kept.
        distinctField?.let { field -> rows = rows.distinctBy { norm(it[field]) } }
        return rows
    }

    internal fun delete(rows: List<Map<String, Any?>>) {
        val table = RealmStore.tables()[className] ?: return
        rows.forEach { table.rows.remove(norm(it[table.primaryKey])) }
    }
}
