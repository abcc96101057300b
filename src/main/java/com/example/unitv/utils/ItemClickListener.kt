package com.example.unitv.utils

import android.view.View
import app.adapters.CatalogAdapter
import app.adapters.EpisodeHolder
import app.adapters.SeasonHeaderHolder
import categories.CategoryAdapter

/**
 * Row clicks by kind: 2, a category row (holder, CategoryAdapter); 4, a season row (CatalogAdapter,
 * holder); 5 and 6, a poster (handler, item) that hands its item to the handler.
 */
class ItemClickListener(private val kind: Int, private val first: Any, private val second: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            2 -> {
                val position = (first as EpisodeHolder).adapterPosition
                if (position != -1) (second as CategoryAdapter).select(position)
            }
            4 -> CatalogAdapter.notifySelection((second as SeasonHeaderHolder).adapterPosition, first as CatalogAdapter)
            else -> {
                @Suppress("UNCHECKED_CAST")
                (first as (Any?) -> Any?).invoke(second)
            }
        }
    }
}
