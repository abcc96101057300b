/*
 * Holds the views of one live-stream row, using the same view ids as the channel row but with
 * listener codes 2 and 1 instead of 1 and 0.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import app.channels.async.ViewClickListener

import android.view.View
import android.widget.ImageView
import android.widget.TextView

class LiveStreamHolder(adapter: CatalogAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.tvChannelName)
    val icon: ImageView = itemView.findViewById(R.id.ivChannelLogo)
    val subtitle: TextView = itemView.findViewById(R.id.tvChannelSubtitle)
    /**
     * Declared nullable because the layout may not contain this view. The adapter only updates the
     * star when it is present.
     */
    val favoriteIcon: ImageView? = itemView.findViewById(R.id.ivFavorite)

    init {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.setOnClickListener(ViewClickListener(this, adapter, view, 2))
        view.setOnLongClickListener(
            ItemLongClickListener(1)
        )
    }

    companion object {
        const val ZERO = 0
    }
}
