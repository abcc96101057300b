/*
 * Holds one category label row and attaches click and focus listeners that receive both this
 * holder and the CategoryAdapter.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import categories.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.utils.ItemClickListener

import android.view.View
import android.widget.TextView

class EpisodeHolder(adapter: CategoryAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = itemView.findViewById(R.id.tvCategoryName)

    init {
        view.setOnClickListener(ItemClickListener(2, this, adapter))
        view.setOnFocusChangeListener(ItemFocusListener(2, this, adapter))
    }
}
