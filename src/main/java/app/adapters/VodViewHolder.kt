package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.unitv.R
import itemlist.ItemViewHolder

/** A movie row of the home list (layout item_vod). */
class VodViewHolder(view: View) : ItemViewHolder(view) {
    val titleText: TextView = view.findViewById(R.id.desc_title)
    val posterImage: ImageView = view.findViewById(R.id.img_backdrop)
}
