package app.adapters

import android.view.View
import android.widget.TextView
import com.example.unitv.R
import androidx.recyclerview.widget.RecyclerView

/** A section header row of the home list. */
class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once per holder, not on every bind.
     */
    val titleView: TextView = view.findViewById(R.id.txtHeader)
}
