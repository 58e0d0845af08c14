// Stands in for Realm's live RealmResults and its change listeners; it is not Realm.
package io.realm

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

fun interface OrderedRealmCollectionChangeListener<T> {
    fun onChange(t: T, changeSet: OrderedCollectionChangeSet?)
}

/**
 * Deletions are indices in the old list, insertions and changes indices in the new one.
 */
class OrderedCollectionChangeSet internal constructor(
    val deletionRanges: Array<Range>,
    val insertionRanges: Array<Range>,
    val changeRanges: Array<Range>
) {
    class Range(@JvmField val startIndex: Int, @JvmField val length: Int)
}

/**
 * The answer of a query, brought up to date after every commit while its Realm is open. Listeners
 * hear of each change on the looper of the thread that added them.
 */
class RealmResults<E> internal constructor(private val realm: Realm?, private val query: RealmQuery<E>) : AbstractList<E>() {

    private var rows = query.rows()
    private var items = rows.map(query.make)
    private val listeners = mutableListOf<Pair<OrderedRealmCollectionChangeListener<RealmResults<E>>, Handler>>()

    init {
        realm?.results?.add(WeakReference(this))
    }

    override val size get() = items.size

    override fun get(index: Int) = items[index]

    val isValid get() = realm?.isClosed != true

    fun addChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>) {
        // Off a looper thread Looper.myLooper() is null, so this throws NullPointerException,
        // while Realm throws IllegalStateException for a listener added on a thread without a
        // looper.
        listeners.add(listener to Handler(Looper.myLooper()!!))
    }

    fun removeChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>) {
        listeners.removeAll { it.first == listener }
    }

    fun removeAllChangeListeners() = listeners.clear()

    /**
     * Deletes whether or not a write transaction is open, unlike Realm, which throws
     * IllegalStateException when this is called outside one.
     */
    fun deleteAllFromRealm(): Boolean {
        query.delete(rows)
        return rows.isNotEmpty()
    }

    internal fun refresh() {
        val newRows = query.rows()
        val primaryKey = query.primaryKey
        val oldAt = rows.withIndex().associate { norm(it.value[primaryKey]) to it.index }
        // Rows kept in the same order stay; one that moved is reported as deleted and inserted.
        val kept = HashSet<Int>()
        var lastKept = -1
        val insertions = ArrayList<Int>()
        val changes = ArrayList<Int>()
        newRows.forEachIndexed { index, row ->
            val old = oldAt[norm(row[primaryKey])]
            if (old != null && old > lastKept) {
                lastKept = old
                kept.add(old)
                if (rows[old] != row) changes.add(index)
            } else {
                insertions.add(index)
            }
        }
        val deletions = rows.indices.filter { it !in kept }
        if (deletions.isEmpty() && insertions.isEmpty() && changes.isEmpty()) return

        rows = newRows
        items = newRows.map(query.make)
        val changeSet = OrderedCollectionChangeSet(ranges(deletions), ranges(insertions), ranges(changes))
        for ((listener, handler) in listeners) {
            handler.post { if (isValid && listeners.any { it.first === listener }) listener.onChange(this, changeSet) }
        }
    }

    private fun ranges(indices: List<Int>): Array<OrderedCollectionChangeSet.Range> {
        val ranges = ArrayList<OrderedCollectionChangeSet.Range>()
        for (index in indices) {
            val last = ranges.lastOrNull()
            if (last != null && last.startIndex + last.length == index) {
                ranges[ranges.size - 1] = OrderedCollectionChangeSet.Range(last.startIndex, last.length + 1)
            } else {
                ranges.add(OrderedCollectionChangeSet.Range(index, 1))
            }
        }
        return ranges.toTypedArray()
    }
}
