package recycler

import androidx.recyclerview.widget.RecyclerView

/** A row holder of the app's lists: RecyclerView's own ViewHolder. */
typealias ItemHolder = RecyclerView.ViewHolder
