/*
 * Holds references to one poster card's image, provider badge, title and overlay views, looked up
 * once when the holder is created.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView

class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
    val posterImage: ImageView = itemView.findViewById(R.id.imgPoster)
    val badgeImage: ImageView = itemView.findViewById(R.id.imgProviderBadge)
    val titleText: TextView = itemView.findViewById(R.id.tvTitle)
    val overlay: View = itemView.findViewById(R.id.poster_overlay)
}
