package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.unitv.R
import androidx.recyclerview.widget.RecyclerView

/** A series row of the home list (layout item_series). */
class SeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * These ids must exist in item_series, or the null lookup throws here.
     */
    val titleText: TextView = view.findViewById(R.id.txtSeriesTitle)
    val posterImage: ImageView = view.findViewById(R.id.imgSeriesPoster)
}
