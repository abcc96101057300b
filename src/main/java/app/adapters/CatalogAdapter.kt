/*
 * Drives one RecyclerView list in a single mode fixed by the constructor: logical channels, live
 * streams or season labels. Every callback branches on viewType and casts items to that mode's
 * element type, so any list handed to setItems must hold the matching type. A full bind draws the
 * title, subtitle, logo, selected state and favourite star, while a "fav_changed" payload
 * refreshes only the star. setItems swaps the list through DiffUtil and keeps the highlighted
 * element by identity. notifySelection moves the highlight and reports the chosen season label to
 * the callback.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import callbacks.OnStreamClick

import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.FavoritesHelper

import handlers.SelectionHandler

import app.channels.async.StreamNameFilter

// viewType: 0 = logical channels, 1 = live streams, 2 = season labels
class CatalogAdapter private constructor(
    val viewType: Int,
    @JvmField var items: Any,
    @JvmField val onSelect: OnStreamClick,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Position of the highlighted row, or -1 for none. Season mode keeps the initial 0, so its
     * first label starts highlighted. The other two constructors set -1, and those modes only get
     * a selection through setItems or by direct assignment to this field.
     */
    @JvmField var selectedIndex: Int = 0

    companion object {
        /**
         * Moves the highlight to index and passes the item at that position to onSelect. Both the
         * old and the new position are notified so the previous row clears its selected state and
         * the new row gains it. For example, moving from 0 to 2 rebinds rows 0 and 2. The cast of
         * onSelect to StreamNameFilter only succeeds for adapters built with the season-label
         * constructor.
         */
        @JvmStatic
        fun notifySelection(index: Int, adapter: CatalogAdapter) {
            // An index of -1 means there is nothing to select, so the highlight and the callback
            // are left unchanged.
            if (index == -1) {
                return
            }

            val old = adapter.selectedIndex
            adapter.selectedIndex = index
            adapter.notifyItemRangeChanged(old, 1, null)
            adapter.notifyItemRangeChanged(adapter.selectedIndex, 1, null)
            (adapter.onSelect as StreamNameFilter).invoke(
                (adapter.items as List<*>)[index],
            )
        }
    }

    /**
     * Season-label mode, where items are strings. Stable ids are not enabled here, so getItemId
     * falls back to the default.
     */
    constructor(items: List<Any>, onSelect: StreamNameFilter) : this(
        2,
        items,
        onSelect,
    )

    /**
     * Logical-channel mode, which starts with an empty list until setItems is called. Stable ids
     * have to be enabled inside the constructor, before any RecyclerView observes the adapter,
     * because RecyclerView refuses this change once observers are registered.
     */
    constructor(onSelect: OnStreamClick) : this(
        0,
        emptyList<Any>(),
        onSelect,
    ) {
        selectedIndex = -1
        setHasStableIds(true)
    }

    /**
     * Live-stream mode, with the same empty start and stable ids as channel mode. Here each row is
     * keyed by its streamId.
     */
    constructor(onSelect: SelectionHandler) : this(
        1,
        emptyList<Any>(),
        onSelect,
    ) {
        selectedIndex = -1
        setHasStableIds(true)
    }

    /**
     * Stable ids let RecyclerView keep views and focus attached to the same element when the list
     * changes. Channels use the hash of displayName and streams use streamId. Season mode uses the
     * base implementation.
     */
    override fun getItemId(position: Int): Long {
        when (viewType) {
            0 -> {
                return ((items as List<*>)[position] as LogicalChannel).displayName.hashCode().toLong()
            }

            1 -> {
                return ((items as List<*>)[position] as LiveStream).streamId.toLong()
            }

            else -> {
                return super.getItemId(position)
            }
        }
    }

    /**
     * Each mode has one row per list element, so every branch returns the list size.
     */
    override fun getItemCount(): Int {
        when (viewType) {
            0 -> {
                return (items as List<*>).size
            }

            1 -> {
                return (items as List<*>).size
            }

            else -> {
                return (items as List<*>).size
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // The viewType argument is ignored and the adapter's own mode picks the layout. Channels
        // and streams share item_row but get different holders. Their rows are made focusable,
        // including in touch mode, so D-pad navigation can land on them.
        when (this.viewType) {
            0 -> {
                val item = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_row,
                    parent,
                    false,
                )
                item.isFocusable = true
                item.isFocusableInTouchMode = true
                return ChannelRowHolder(this, item)
            }

            1 -> {
                val item = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_row,
                    parent,
                    false,
                )
                item.isFocusable = true
                item.isFocusableInTouchMode = true
                return LiveStreamHolder(this, item)
            }

            else -> {
                val item = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_season_episode,
                    parent,
                    false,
                )
                return SeasonHeaderHolder(this, item)
            }
        }
    }

    /**
     * Full bind, used on first display and whenever no recognised payload arrives.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        when (viewType) {
            0 -> {
                val holder = holder as ChannelRowHolder
                val entry = (items as List<*>)[position] as LogicalChannel
                // Only a channel's first stream supplies the subtitle and the logo. A channel with
                // no streams gets an empty subtitle and the placeholder icon.
                val stream = entry.streams.firstOrNull()
                val name = entry.displayName
                holder.title.text = name
                val subtitle = if (stream == null) {
                    ""
                } else {
                    "Categoria ID: " + stream.categoryId
                }
                holder.subtitle.text = subtitle
                val logo = if (stream == null) {
                    null
                } else {
                    stream.streamIcon
                }
                val icon = holder.icon
                val rootView = holder.itemView
                // A missing or blank URL sets the placeholder explicitly so that a recycled row
                // never keeps another channel's logo.
                if (logo != null && !logo.isBlank()) {
                    Glide
                        .with(rootView.context)
                        .load(logo)
                        .fitCenter()
                        .dontAnimate()
                        .into(icon)
                } else {
                    icon.setImageResource(R.drawable.ic_launcher_background)
                }
                // Selection is recomputed on every bind because holders are reused across
                // positions.
                rootView.isSelected = position == selectedIndex
                rootView.onFocusChangeListener = ItemFocusListener(0, this, holder)
                val star = holder.favoriteIcon
                // The layout may not contain the favourite icon, in which case the star handling
                // is skipped.
                if (star != null) {
                    val context = rootView.context
                    val streamsList = entry.streams
                    var favorito = false
                    // A channel counts as favourite if any of its streams is one, and the scan
                    // stops at the first hit. For example, with streams 11, 12 and 13 where only
                    // 12 is saved, it takes two lookups and the star is shown.
                    if (streamsList != null) {
                        if (!streamsList.isEmpty()) {
                            val streamIterator = streamsList.iterator()
                            var catMemberFavorito = false
                            while (streamIterator.hasNext()) {
                                val stream = streamIterator.next()
                                val streamId = stream.streamId.toString()
                                val fav = FavoritesHelper.isFavorite(
                                    context,
                                    streamId,
                                )
                                if (fav) {
                                    catMemberFavorito = true
                                    break
                                }
                            }
                            favorito = catMemberFavorito
                        }
                    }
                    if (favorito) {
                        star.visibility = View.VISIBLE
                    } else {
                        star.visibility = View.GONE
                    }
                    val contentDesc = if (favorito) {
                        "Canal favorito"
                    } else {
                        "Canal não favorito"
                    }
                    // Gives accessibility services a spoken state that matches the star's
                    // visibility.
                    star.contentDescription = contentDesc
                }
            }

            1 -> {
                val holder2 = holder as LiveStreamHolder
                // A live-stream row stands for a single stream, so its star depends only on that
                // row's streamId.
                val streamEntry = (items as List<*>)[position] as LiveStream
                val streamName = streamEntry.name
                holder2.title.text = streamName
                val categorySub = "Categoria ID: " + streamEntry.categoryId
                holder2.subtitle.text = categorySub
                val iconUrl = streamEntry.streamIcon
                val icon2 = holder2.icon
                val rootView2 = holder2.itemView
                if (iconUrl == null || iconUrl.isBlank()) {
                    icon2.setImageResource(R.drawable.ic_launcher_background)
                } else {
                    Glide.with(rootView2.context)
                        .load(streamEntry.streamIcon)
                        .fitCenter()
                        .dontAnimate()
                        .into(icon2)
                }
                rootView2.isSelected = position == selectedIndex
                rootView2.onFocusChangeListener = ItemFocusListener(
                    1,
                    this,
                    holder2,
                )
                val star2 = holder2.favoriteIcon
                if (star2 != null) {
                    val context2 = rootView2.context
                    val streamId2 = streamEntry.streamId.toString()
                    val fav2 = FavoritesHelper.isFavorite(
                        context2,
                        streamId2,
                    )
                    if (fav2) {
                        star2.visibility = View.VISIBLE
                    } else {
                        star2.visibility = View.GONE
                    }
                    val contentDesc2 = if (fav2) {
                        "Canal favorito"
                    } else {
                        "Canal não favorito"
                    }
                    star2.contentDescription = contentDesc2
                }
            }

            else -> {
                val holder3 = holder as SeasonHeaderHolder
                // Season items are plain strings given a display prefix; for example, "2" is shown
                // as "Temp. 2".
                val seasonEntry = (items as List<*>)[position] as String
                val seasonLabel = "Temp. " + seasonEntry
                holder3.label.text = seasonLabel
                val seasonItemView = holder3.itemView
                val selected = position == selectedIndex
                seasonItemView.isSelected = selected
                // The listener captures the position at bind time, which stays correct because
                // each rebind replaces it.
                seasonItemView.onFocusChangeListener = SeasonFocusListener(
                    position,
                    this,
                )
            }
        }
    }

    /**
     * Partial bind. A "fav_changed" payload updates only the star and avoids reloading the logo.
     * Any other payload list, including an empty one, falls through to the full bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        when (viewType) {
            0 -> {
                val holder = holder as ChannelRowHolder
                // Uses the same any-stream-is-favourite rule as the full bind so both paths show
                // the same star.
                if (payloads.contains("fav_changed")) {
                    val entry = (items as List<*>)[position] as LogicalChannel
                    val star = holder.favoriteIcon
                    if (star != null) {
                        val context = holder.itemView.context
                        val streamsList = entry.streams
                        var favorito = false
                        if (streamsList != null) {
                            if (!streamsList.isEmpty()) {
                                val iter = streamsList.iterator()
                                var catMemberFavorito = false
                                while (iter.hasNext()) {
                                    val member = iter.next()
                                    val streamId = member.streamId.toString()
                                    val fav = FavoritesHelper.isFavorite(
                                        context,
                                        streamId,
                                    )
                                    if (fav) {
                                        catMemberFavorito = true
                                        break
                                    }
                                }
                                favorito = catMemberFavorito
                            }
                        }
                        if (favorito) {
                            star.visibility = View.VISIBLE
                        } else {
                            star.visibility = View.GONE
                        }
                        star.contentDescription = if (favorito) "Canal favorito" else "Canal não favorito"
                    }
                } else {
                    this.onBindViewHolder(holder, position)
                }
            }

            1 -> {
                val holder2 = holder as LiveStreamHolder
                if (payloads.contains("fav_changed")) {
                    val streamEntry = (items as List<*>)[position] as LiveStream
                    val star2 = holder2.favoriteIcon
                    if (star2 != null) {
                        val context2 = holder2.itemView.context
                        val streamId2 = streamEntry.streamId.toString()
                        val fav2 = FavoritesHelper.isFavorite(
                            context2,
                            streamId2,
                        )
                        if (fav2) {
                            star2.visibility = View.VISIBLE
                        } else {
                            star2.visibility = View.GONE
                        }
                        star2.contentDescription = if (fav2) "Canal favorito" else "Canal não favorito"
                    }
                } else {
                    this.onBindViewHolder(holder2, position)
                }
            }

            else -> {
                // Season mode has no partial update, and the base class forwards to the
                // two-argument bind.
                super.onBindViewHolder(holder, position, payloads)
            }
        }
    }

    /**
     * Replaces the list and keeps the highlighted element highlighted by identity rather than by
     * position.
     */
    fun setItems(newItems: List<Any>) {
        when (viewType) {
            0 -> {
                val update = ItemsUpdate(this, newItems, 0)
                // The selected name has to be read from the old list before items is replaced.
                var selectedName: String? = null
                val catItems = items as List<*>
                // getOrNull returns null for -1 or an out-of-range index, which leaves
                // selectedName null and drops the selection.
                val selectedChannel = catItems.getOrNull(selectedIndex) as? LogicalChannel
                if (selectedChannel != null) {
                    selectedName = selectedChannel.displayName
                }
                // The diff is computed while items still holds the old list, so anything reading
                // the adapter during the calculation sees the old contents.
                val diffResult = DiffUtil.calculateDiff(update)
                items = newItems
                // The selection is reset first and stays -1 if the name is absent from the new
                // list. For example, "News" moving from index 4 to index 1 ends with selectedIndex
                // 1.
                selectedIndex = -1
                if (selectedName != null) {
                    @Suppress("UNCHECKED_CAST")
                    val newChannels2 = newItems as List<LogicalChannel>
                    var found = -1
                    for ((idx, value) in newChannels2.withIndex()) {
                        if (value.displayName == selectedName) {
                            found = idx
                            break
                        }
                    }
                    if (found >= 0) {
                        selectedIndex = found
                    }
                }
                // Dispatching last means rows rebound by the update already see the restored
                // selectedIndex.
                diffResult.dispatchUpdatesTo(this)
            }

            else -> {
                // Every mode other than 0 is matched by streamId instead of by name, following the
                // same order of steps as above.
                val update2 = ItemsUpdate(this, newItems, 1)
                var selectedId: Int? = null
                @Suppress("UNCHECKED_CAST")
                val streamItems = items as List<LiveStream>
                val selectedStream = streamItems.getOrNull(selectedIndex)
                if (selectedStream != null) {
                    selectedId = selectedStream.streamId
                }
                val diffResult2 = DiffUtil.calculateDiff(update2)
                items = newItems
                selectedIndex = -1
                if (selectedId != null) {
                    @Suppress("UNCHECKED_CAST")
                    val newStreamsCast2 = newItems as List<LiveStream>
                    var found2 = -1
                    for ((idx, value) in newStreamsCast2.withIndex()) {
                        if (value.streamId == selectedId) {
                            found2 = idx
                            break
                        }
                    }
                    if (found2 >= 0) {
                        selectedIndex = found2
                    }
                }
                diffResult2.dispatchUpdatesTo(this)
            }
        }
    }
}
