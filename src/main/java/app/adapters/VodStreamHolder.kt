/*
 * Holds one VOD card's title, backdrop image and watch-progress bar, which VodStreamAdapter fills
 * on each bind.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

class VodStreamHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.desc_title)
    val poster: ImageView = itemView.findViewById(R.id.img_backdrop)
    val progress: ProgressBar = itemView.findViewById(R.id.vodProgress)
    companion object {
        const val ZERO = 0
    }
}
