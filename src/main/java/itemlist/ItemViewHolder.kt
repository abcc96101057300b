package itemlist

import androidx.recyclerview.widget.RecyclerView

/** RecyclerView's ViewHolder under the name ContentAdapter uses. */
typealias ItemViewHolder = RecyclerView.ViewHolder
