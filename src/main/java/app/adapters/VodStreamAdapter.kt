/*
 * Binds VodStream items to poster cards, showing each title, a Picasso-loaded poster and a
 * watch-progress bar. The bar's value comes from the resume position and duration stored in the
 * "vod_resume" preferences. A click is forwarded to onStreamClick together with the bound stream.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import callbacks.OnStreamClick

import com.example.unitv.R
import com.example.unitv.models.VodStream

import com.squareup.picasso.Picasso

import app.channels.async.FocusChangeHandler

class VodStreamAdapter(val onStreamClick: OnStreamClick) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning this list does not notify the adapter, so the caller has to trigger a refresh.
     */
    var items: List<Any> = emptyList()
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as VodStreamHolder
        val stream = items[position] as VodStream
        holder.title.text = stream.name

        // A missing icon, a blank one or the literal text "null" all fall back to the default
        // poster.
        val streamIcon = stream.streamIcon?.trim() ?: ""
        if (streamIcon.isEmpty() || streamIcon.equals("null", ignoreCase = true)) {
            holder.poster.setImageResource(R.drawable.logo_fundo)
        } else {
            try {
                val request = Picasso.get().load(streamIcon)
                request.placeholder(R.drawable.logo_fundo)
                request.error(R.drawable.logo_fundo)
                request.fit()
                request.centerCrop()
                request.config(Bitmap.Config.RGB_565)
                request.into(holder.poster)
            } catch (e: IllegalArgumentException) {
                holder.poster.setImageResource(R.drawable.logo_fundo)
            }
        }

        // Watch progress from the saved resume position and duration
        val ctx: Context? = holder.itemView.context
        if (ctx != null) {
            val p = ctx.getSharedPreferences("vod_resume", Context.MODE_PRIVATE)
            val sid = stream.streamId
            val posMs = p.getLong("vod_$sid", 0L)
            val durMs = p.getLong("vod_dur_$sid", 0L)
            val pb = holder.progress
            // Progress is shown only when both values are positive. For example, 30000 of 120000
            // ms gives 25. Coercion makes a tiny fraction show as 1 and caps a position past the
            // end at 100.
            if (posMs > 0L && durMs > 0L) {
                val percent = ((posMs.toDouble() / durMs) * 100.0).toInt().coerceIn(1, 100)
                pb.visibility = View.VISIBLE
                pb.max = 100
                pb.progress = percent
            } else {
                // The bar is cleared explicitly because recycled holders may still show a previous
                // stream's progress.
                pb.visibility = View.GONE
                pb.progress = 0
            }
        }

        val itemView = holder.itemView
        itemView.onFocusChangeListener = FocusChangeHandler(6)
        // The listeners are reassigned on every bind so that each click carries the stream
        // currently shown in the row.
        itemView.setOnClickListener(StreamClickListener(onStreamClick, stream, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = VodStreamHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_vod, parent, false)
    )
}
