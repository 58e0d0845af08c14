package nl.selvalia.elcid.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter that is linked to a `RecyclerView` and a view to show when the adapter is empty.
 *
 * The adapter handles registering an `AdapterDataObserver` to the `RecyclerView`,
 * and showing / hiding the empty view when necessary.
 */
abstract class EmptyAdapter<VH: RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(), View.OnAttachStateChangeListener {

    /**
     * Whether the list is currently loading.
     *
     * When set to `true`, the [emptyView] will be hidden.
     */
    var isLoading = false
        set(value) {
            // Re-checks at once, so the empty view updates when loading ends even if no data
            // notification follows.
            field = value
            checkIfEmpty()
        }

    /**
     * A view that should be visible when the adapter is "empty".
     */
    var emptyView: View? = null

    /**
     * Returns `true` if the adapter does not contain any items.
     */
    open fun isEmpty(): Boolean =
            itemCount == 0

    /**
     * The `RecyclerView` this adapter is attached to.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Guards both calls, because the observable throws when the same observer is registered twice
     * or removed while not registered.
     */
    private var observerAttached = false
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            // We get notified about any changes here,
            // so we can safely just re-check the empty state
            checkIfEmpty()
        }

        // Range changes and moves keep the item count, so only inserts, removals and full changes
        // re-check emptiness.
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            checkIfEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            checkIfEmpty()
        }
    }

    /**
     * Shows the [emptyView] or hides it, depending on whether
     * the adapter is [isLoading] or [isEmpty]
     */
    private fun checkIfEmpty() {
        emptyView?.visibility = if (!isLoading && isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Since this Adapter listens to AdapterDataObservers and unsubscribes when the
     * `RecyclerView` moves offscreen, we want to subscribe when that happens again.
     * There is no method to be notified when this occurs so we need to do it ourselves.
     */
    private fun registerDataObserver() {
        if (!observerAttached) {
            observerAttached = true
            registerAdapterDataObserver(observer)
        }
        // Runs even when already registered, so the empty view reflects changes that happened
        // while no observer was listening.
        checkIfEmpty()
    }

    private fun unregisterDataObserver() {
        if (observerAttached) {
            observerAttached = false
            unregisterAdapterDataObserver(observer)
        }
    }

    /**
     * Register listeners when we're added to a `RecyclerView`.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

        // Lets the observer follow the RecyclerView in and out of the window, not just adapter
        // attach and detach.
        recyclerView.addOnAttachStateChangeListener(this)
        registerDataObserver()
    }

    /**
     * Remove listeners when we're detached from a `RecyclerView`.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Drops the observer before the window listener, so neither path is left registered once
        // the adapter leaves this RecyclerView.
        unregisterDataObserver()
        recyclerView.removeOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {
        registerDataObserver()
    }

    override fun onViewDetachedFromWindow(v: View) {
        unregisterDataObserver()
    }
}
