/*
 * Holds the icon, title, subtitle and progress bar views of one download row, and keeps a
 * reference to the owning DownloadAdapter.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

class DownloadRowHolder(val owner: DownloadAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = itemView.findViewById(R.id.ivDownloadIcon)
    val title: TextView = itemView.findViewById(R.id.tvDownloadTitle)
    val subtitle: TextView = itemView.findViewById(R.id.tvDownloadSubtitle)
    val progress: ProgressBar = itemView.findViewById(R.id.progressBar)
}
