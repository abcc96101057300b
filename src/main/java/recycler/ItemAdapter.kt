package recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter of [ItemHolder] rows that routes the payload bind to [bindWithPayloads] and
 * lets subclasses notify a range with a payload through [observable].
 */
abstract class ItemAdapter : RecyclerView.Adapter<ItemHolder>() {
    val observable = RangeNotifier()

    inner class RangeNotifier {
        fun notifyRangeChanged(start: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(start, count, payload)
        }
    }

    /** Binds with the payloads of a partial change; with none, a full bind. */
    open fun bindWithPayloads(holder: ItemHolder, position: Int, payloads: List<Any?>) {
        onBindViewHolder(holder, position)
    }

    final override fun onBindViewHolder(holder: ItemHolder, position: Int, payloads: MutableList<Any>) {
        bindWithPayloads(holder, position, payloads)
    }
}
