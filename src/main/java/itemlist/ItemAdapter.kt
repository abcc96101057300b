package itemlist

import androidx.recyclerview.widget.RecyclerView

/** RecyclerView's adapter under the name ContentAdapter uses. */
typealias ItemAdapter<VH> = RecyclerView.Adapter<VH>
