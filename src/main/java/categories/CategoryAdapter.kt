/*
 * Shows category names as focusable rows and tracks one selected index. select marks the new row,
 * unmarks the old one and passes the chosen item on, while binding draws the highlight from
 * selectedIndex.
 */
package categories

import android.view.LayoutInflater
import android.view.ViewGroup
import app.adapters.CategoryInfo
import app.adapters.EpisodeHolder
import callbacks.OnStreamClick
import com.example.unitv.R
import androidx.recyclerview.widget.RecyclerView

/** Category rows (EpisodeHolder); choosing one hands its CategoryInfo to [onSelect]. */
class CategoryAdapter(private val items: List<Any>, private val onSelect: OnStreamClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * -1 means nothing is selected yet, so the first select has no old row to redraw.
     */
    var selectedIndex = -1

    fun select(position: Int) {
        val old = selectedIndex
        selectedIndex = position
        if (old != -1) notifyItemChanged(old)
        // Both rows are redrawn so that binding updates isSelected; onSelect still runs when the
        // same position is chosen again.
        notifyItemChanged(position)
        onSelect(items[position])
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        return EpisodeHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as EpisodeHolder).label.text = (items[position] as CategoryInfo).categoryName
        holder.itemView.isSelected = position == selectedIndex
    }
}
