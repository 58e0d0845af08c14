/*
 * Shows ProgramDay rows below one shared header holder and replaces the whole list with a DiffUtil
 * pass. updateItems diffs the old and new lists with ProgramDayDiffCallback, swaps in the new
 * list, then sends the changes shifted one row past the header. Rows are bound from items at
 * position minus one. The header holder is built lazily from recyclerView, so the adapter must be
 * attached before it is first needed.
 */
package nl.selvalia.elcid.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import nl.selvalia.elcid.adapters.viewholders.ProgramWeekHeaderViewHolder
import nl.selvalia.elcid.adapters.viewholders.ProgramWeekViewHolder
import nl.selvalia.elcid.extensions.shouldAnimateTop
import nl.selvalia.elcid.models.ProgramDay
import nl.selvalia.elcid.utils.DiffOffsetUpdateCallback

class ProgramWeekAdapter : EmptyAdapter<RecyclerView.ViewHolder>() {

    var onItemClickListener: ((ProgramDay) -> Unit)? = null

    private val headerViewType = 1
    private val normalViewType = 2

    private var items = arrayListOf<ProgramDay>()

    /**
     * One instance is returned for every header request in onCreateViewHolder, instead of a new
     * holder per call.
     */
    val headerViewHolder: ProgramWeekHeaderViewHolder by lazy { ProgramWeekHeaderViewHolder(recyclerView.context) }

    override fun isEmpty() = items.isEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        headerViewType -> headerViewHolder
        else -> ProgramWeekViewHolder(parent.context).apply {
            itemView.setOnClickListener {
                // Minus 1 skips the header row at position 0. A row being removed, or tapped while
                // an update is pending, has no position and opens nothing.
                items.getOrNull(adapterPosition - 1)?.let { onItemClickListener?.invoke(it) }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProgramWeekViewHolder) {
            holder.onBind(items[position - 1])
        }
    }

    // One extra row for the header
    override fun getItemCount() = items.size + 1

    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> headerViewType
            else -> normalViewType
        }
    }

    fun updateItems(newItems: ArrayList<ProgramDay>) {
        val oldItems = items
        // Checked before the update is dispatched, while the list still shows the old rows.
        val shouldAnimate = recyclerView.shouldAnimateTop()

        val diffCallback = ProgramDayDiffCallback(oldItems, newItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // Swapped after the diff is computed but before dispatch, so the adapter already reports
        // the new size when the change notifications arrive.
        items = newItems

        // Positions are shifted by one because of the header
        diffResult.dispatchUpdatesTo(DiffOffsetUpdateCallback(this, 1))

        if (shouldAnimate) {
            recyclerView.scrollToPosition(0)
        }
    }

    class ProgramDayDiffCallback(
            private val oldList: List<ProgramDay>,
            private val newList: List<ProgramDay>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldDay = oldList[oldItemPosition]
            val newDay = newList[newItemPosition]

            // Days are matched by formatted date, so a date present in both lists counts as one
            // row that moved or changed, not a removal plus an insertion.
            return oldDay.formattedDate == newDay.formattedDate
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldDay = oldList[oldItemPosition]
            val newDay = newList[newItemPosition]

            // Only day, month and weekDay are compared; a difference in any other ProgramDay field
            // does not mark the row as changed.
            return oldDay.day == newDay.day
                    && oldDay.month == newDay.month
                    && oldDay.weekDay == newDay.weekDay
        }
    }
}
