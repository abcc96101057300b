/*
 * Finds a title text, a thumbnail image and a loading progress bar once in an item view and holds
 * them, so binding code can reach them without repeated lookups.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.example.unitv.R
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder para itens de mídia.
 */
class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        const val DEFAULT_TYPE = 0
    }

    val titleView: TextView = view.findViewById(R.id.text_title)
    val posterView: ImageView = view.findViewById(R.id.image_thumbnail)
    val progressBar: ProgressBar = view.findViewById(R.id.progress_loading)
}
