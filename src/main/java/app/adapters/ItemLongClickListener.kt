package app.adapters

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel

/**
 * A long press on a channel (kind 0) or stream (kind 1) row toggles its favourite in the string set
 * "favorites" of "UnitVPrefs". A channel's streams go together: when any of them is a favourite all
 * are removed, else all are added. Only the row's star is redrawn.
 */
class ItemLongClickListener(private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // The row must be a direct child of a RecyclerView whose adapter is a CatalogAdapter, or
        // the casts throw.
        val list = view.parent as RecyclerView
        val adapter = list.adapter as CatalogAdapter
        val position = list.getChildAdapterPosition(view)
        // A row being removed or not yet laid out has no position; the press is still consumed.
        if (position == RecyclerView.NO_POSITION) return true
        val item = (adapter.items as List<*>)[position]
        val ids = if (kind == 0) {
            (item as LogicalChannel).streams.map { it.streamId.toString() }
        } else {
            listOf((item as LiveStream).streamId.toString())
        }
        val prefs = view.context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        // SharedPreferences must be given a new set, not the one it returned.
        val favorites = HashSet(prefs.getStringSet("favorites", null).orEmpty())
        // Example: a channel with streams 5 and 7 where only 5 is a favourite; both are removed.
        if (ids.any { it in favorites }) favorites.removeAll(ids.toSet()) else favorites.addAll(ids)
        prefs.edit().putStringSet("favorites", favorites).apply()
        adapter.notifyItemRangeChanged(position, 1, "fav_changed")
        // Returning true keeps the long press from also firing a click.
        return true
    }
}
