package nl.selvalia.elcid.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmModel
import io.realm.RealmResults
import nl.selvalia.elcid.extensions.shouldAnimateTop

abstract class BaseRealmAdapter<T : RealmModel, S : RecyclerView.ViewHolder>(
    adapterData: RealmResults<T>
) : EmptyAdapter<S>(), OrderedRealmCollectionChangeListener<RealmResults<T>> {

    // Use this property to access the adapter's underlying data
    var adapterData: RealmResults<T> = adapterData

    /**
     * Both the RecyclerView attach and every view attach call addRealmChangeListener, so this flag
     * keeps the listener registered only once.
     */
    private var realmChangeListenerAdded: Boolean = false

    private val isDataValid get() = adapterData.isValid

    /**
     * Converts an [adapterData] index to the right item index in the [RecyclerView].
     */
    protected fun itemToRealIndex(index: Int) = index + itemIndexOffset

    /**
     * Converts an item index shown in the [RecyclerView] to the correct [adapterData] index.
     */
    protected fun realToItemIndex(index: Int) = index - itemIndexOffset

    /**
     * Sets new data on the adapter.
     * @param realmResults The new data to set.
     */
    fun updateData(realmResults: RealmResults<T>) {
        // Update Realm ResultSet and its listener
        adapterData.removeAllChangeListeners()
        adapterData = realmResults
        realmResults.addChangeListener(this)
        notifyDataSetChanged()
    }

    //region RecyclerView Callbacks

    /*
     * The RecyclerView callbacks below attach/detach the Realm listeners from the ResultSet.
     */

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        addRealmChangeListener()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        removeRealmChangeListener()
    }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        addRealmChangeListener()
    }

    override fun onViewDetachedFromWindow(v: View) {
        super.onViewDetachedFromWindow(v)
        removeRealmChangeListener()
    }

    //endregion

    //region Callbacks Management

    fun addRealmChangeListener() {
        if (isDataValid && !realmChangeListenerAdded) {
            realmChangeListenerAdded = true
            adapterData.addChangeListener(this)
            // Changes made while no listener was registered were never reported, so the whole list
            // is refreshed.
            notifyDataSetChanged()
        }
    }

    fun removeRealmChangeListener() {
        if (isDataValid && realmChangeListenerAdded) {
            realmChangeListenerAdded = false
            adapterData.removeChangeListener(this)
        }
    }

    //endregion

    override fun getItemCount(): Int {
        // An invalidated result set reports zero items.
        return if (isDataValid) adapterData.size else 0
    }

    override fun onChange(collection: RealmResults<T>, changeSet: OrderedCollectionChangeSet?) {
        // Without a change set no ranges are known, so the whole list is redrawn.
        if (changeSet == null) {
            notifyDataSetChanged()
            return
        }

        // Read before any range is applied, so the check sees the list as it was before this
        // change.
        val scrollToTop = recyclerView.shouldAnimateTop()

        // For deletions, the adapter has to be notified in reverse order.
        val deletions = changeSet.deletionRanges
        // Removing the last range first keeps the start indices of the earlier ranges valid,
        // because each removal only shifts the positions after it.
        for (i in deletions.indices.reversed()) {
            val range = deletions[i]
            notifyItemRangeRemoved(itemToRealIndex(range.startIndex), range.length)
        }

        val insertions = changeSet.insertionRanges
        for (range in insertions) {
            notifyItemRangeInserted(itemToRealIndex(range.startIndex), range.length)
        }

        val modifications = changeSet.changeRanges
        for (range in modifications) {
            notifyItemRangeChanged(itemToRealIndex(range.startIndex), range.length)
        }

        if (scrollToTop) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * With an offset of 1, itemToRealIndex(4) gives 5 and realToItemIndex(5) gives 4.
     */
    protected open val itemIndexOffset = 0
}
