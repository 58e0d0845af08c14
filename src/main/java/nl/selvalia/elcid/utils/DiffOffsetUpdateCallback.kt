/*
 * A ListUpdateCallback for DiffUtil that adds offset to every position and passes counts and
 * payloads on unchanged.
 */
package nl.selvalia.elcid.utils

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

/**
 * Hands DiffUtil's updates to the adapter with every position shifted by offset, for lists that
 * show rows (such as a header) before the diffed items.
 */
class DiffOffsetUpdateCallback(private val adapter: RecyclerView.Adapter<*>, private val offset: Int) : ListUpdateCallback {

    override fun onInserted(position: Int, count: Int) {
        // Example with offset 1: an insert of 2 items at 0 becomes notifyItemRangeInserted(1, 2),
        // leaving row 0 untouched.
        adapter.notifyItemRangeInserted(position + offset, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        adapter.notifyItemRangeRemoved(position + offset, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        // Both ends move by the same offset.
        adapter.notifyItemMoved(fromPosition + offset, toPosition + offset)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        adapter.notifyItemRangeChanged(position + offset, count, payload)
    }
}
