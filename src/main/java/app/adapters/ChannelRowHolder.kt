/*
 * Holds the views of one logical-channel row and wires its click and long-click listeners when the
 * holder is created. CatalogAdapter fills these views during binding.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import app.channels.async.ViewClickListener

import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ChannelRowHolder(adapter: CatalogAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.tvChannelName)
    val icon: ImageView = itemView.findViewById(R.id.ivChannelLogo)
    val subtitle: TextView = itemView.findViewById(R.id.tvChannelSubtitle)
    /**
     * Declared nullable because the row layout may not contain this view. The adapter checks for
     * null before touching the star.
     */
    val favoriteIcon: ImageView? = itemView.findViewById(R.id.ivFavorite)

    init {
        // Focusability in touch mode lets the row take focus even while touch mode is active.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.setOnClickListener(ViewClickListener(this, adapter, view, 1))
        view.setOnLongClickListener(
            ItemLongClickListener(0)
        )
    }

    companion object {
        const val ZERO = 0
    }
}
