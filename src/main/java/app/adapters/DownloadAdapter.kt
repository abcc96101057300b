package app.adapters

import androidx.recyclerview.widget.RecyclerView

/** The adapter of download rows (DownloadRowHolder); no screen of the app lists downloads yet. */
abstract class DownloadAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
