package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.unitv.R
import androidx.recyclerview.widget.RecyclerView

/** A movie row of the home list (layout item_vod). */
class VodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * These ids must exist in item_vod, or the null lookup throws here.
     */
    val titleText: TextView = view.findViewById(R.id.desc_title)
    val posterImage: ImageView = view.findViewById(R.id.img_backdrop)
}
