package app.adapters

import androidx.recyclerview.widget.DiffUtil
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel

/**
 * The change from a CatalogAdapter's current items to [newItems]: the same item is the same
 * display name (kind 0, channels) or the same streamId (kind 1, streams).
 */
class ItemsUpdate(adapter: CatalogAdapter, private val newItems: List<Any>, private val kind: Int) : DiffUtil.Callback() {
    /**
     * Read once, so the adapter must still hold its old items when this is built.
     */
    private val oldItems = adapter.items as List<*>

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        val old = oldItems[oldPosition]
        val new = newItems[newPosition]
        return if (kind == 0) {
            (old as LogicalChannel).displayName == (new as LogicalChannel).displayName
        } else {
            (old as LiveStream).streamId == (new as LiveStream).streamId
        }
    }

    /**
     * Same item but unequal contents counts as a change (a rebind), not a move or an insert.
     */
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        oldItems[oldPosition] == newItems[newPosition]
}
