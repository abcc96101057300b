/*
 * Fills the dialog's list with one row per stream, showing the stream's name; each bound row gets
 * a ViewClickListener that carries the activity, the stream and the dialog, with kind 0.
 */
package app.channels.async

import android.app.Dialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream

/** The "where to watch" dialog's channels; a row opens the channel in LightPlayerActivity. */
class ChannelAdapter(
    private val streams: List<LiveStream>,
    private val activity: MainActivity,
    private val dialog: Dialog,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = streams.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row, parent, false)
        // Rows are made focusable so that a remote's DPAD can reach and choose them, not only a
        // touch.
        view.isFocusable = true
        // An anonymous holder is enough because binding looks up the name view on itemView each
        // time.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stream = streams[position]
        holder.itemView.findViewById<TextView>(R.id.tvChannelName).text = stream.name
        holder.itemView.setOnClickListener(ViewClickListener(activity, stream, dialog, 0))
    }
}
