package app.adapters

import android.view.View
import android.widget.TextView
import com.example.unitv.R
import itemlist.ItemViewHolder

/** A section header row of the home list. */
class HeaderViewHolder(view: View) : ItemViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.txtHeader)
}
