/*
 * Shows a Realm query's ProgramItem rows beneath one header row at position 0. getItemViewType
 * gives the header type only to position 0, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder fills only item rows, so the header never receives data.
 */
package nl.selvalia.elcid.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.realm.RealmResults
import nl.selvalia.elcid.adapters.viewholders.ProgramDayHeaderViewHolder
import nl.selvalia.elcid.adapters.viewholders.ProgramDayViewHolder
import nl.selvalia.elcid.models.realm.ProgramItem

class ProgramDayAdapter(adapterData: RealmResults<ProgramItem>) :
        BaseRealmAdapter<ProgramItem, RecyclerView.ViewHolder>(adapterData) {

    var onItemClickListener: ((ProgramItem) -> Unit)? = null

    private val headerViewType = 1
    private val normalViewType = 2

    /**
     * One row, the header, comes before the data; getItemCount adds it, so 3 results give 4 rows.
     */
    override val itemIndexOffset: Int = 1

    override fun isEmpty() = adapterData.isEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        headerViewType -> ProgramDayHeaderViewHolder(parent.context)
        else -> ProgramDayViewHolder(parent.context).apply {
            itemView.setOnClickListener {
                // The item is looked up when tapped, not captured at bind time, so a recycled
                // holder reports its current row; getOrNull ignores an index outside the data.
                adapterData.getOrNull(realToItemIndex(adapterPosition))?.let { item ->
                    onItemClickListener?.invoke(item)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProgramDayViewHolder) {
            // The !! requires that the mapped index holds an item.
            holder.onBind(adapterData[realToItemIndex(position)]!!)
        }
    }

    // One extra row for the header
    override fun getItemCount() = adapterData.size + itemIndexOffset

    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> headerViewType
            else -> normalViewType
        }
    }
}
