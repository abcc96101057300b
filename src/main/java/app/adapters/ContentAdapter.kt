/*
 * Supplies RecyclerView rows in one of three modes fixed at construction: a mixed list of headers,
 * movies and series, a numbered series poster grid, or a numbered VOD poster grid. The constructor
 * that runs sets mode and stores either two click lambdas, or a PosterClickHandler plus ten rank
 * drawables, in the untyped clickHandler and extra fields. Every later call casts those fields
 * back according to mode. Only mixed mode reports distinct view types, and creation and binding
 * branch on mode first and on view type second. Callers must fill items with elements whose types
 * match the mode, because binding casts each element without checks.
 */
package app.adapters

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.channels.async.FocusChangeHandler
import app.channels.async.PosterClickHandler
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ItemClickListener
import com.example.unitv.utils.PosterLoader
import com.squareup.picasso.Picasso

// Modos do adapter
private const val TYPE_MIXED = 0
private const val TYPE_POSTER = 1
/**
 * TYPE_CHANNEL is only assigned, never compared; channel mode is reached through the final else
 * branches in onCreateViewHolder and onBindViewHolder.
 */
private const val TYPE_CHANNEL = 2

// Tipos de item no modo MIXED
private const val TYPE_HEADER = 0
/**
 * These values share numbers with the mode constants, but they are only compared against view
 * types inside mixed-mode branches, so the overlap does not collide.
 */
private const val TYPE_VOD = 1
private const val TYPE_SERIES = 2

/**
 * Adapter de conteúdo com três modos:
 * - TYPE_MIXED: lista mista de cabeçalhos, filmes (VOD) e séries;
 * - TYPE_POSTER: pôsteres numerados de séries;
 * - TYPE_CHANNEL: pôsteres numerados de VOD.
 */
class ContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed by the constructor that ran, and it decides how clickHandler and extra are cast during
     * binding.
     */
    val mode: Int
    /**
     * Callers replace this list; nothing in this class calls a notify method after assignment. An
     * element of the wrong type makes binding throw ClassCastException, or makes getItemViewType
     * throw IllegalArgumentException in mixed mode.
     */
    var items: List<*> = emptyList<Any>()

    // MIXED: clique em filme; pôsteres: PosterClickHandler
    val clickHandler: Function1<*, *>

    // MIXED: clique em série; pôsteres: drawables de numeração
    val extra: Any

    // -------- MODO MIXED --------
    constructor(
        onMovieClick: (VodStream) -> Unit,
        onSeriesClick: (Series) -> Unit
    ) : super() {
        this.mode = TYPE_MIXED
        // The TYPE_VOD binding casts clickHandler back to the movie lambda, and the TYPE_SERIES
        // binding casts extra back to the series lambda.
        this.clickHandler = onMovieClick
        this.extra = onSeriesClick
    }

    // -------- MODO POSTER (séries) --------
    constructor(listener: PosterClickHandler) : super() {
        this.mode = TYPE_POSTER
        // The poster modes keep a PosterClickHandler here and a ten-entry IntArray of rank
        // drawables in extra, which binding indexes by position.
        this.clickHandler = listener
        // Drawables de numeração exibidos por posição
        this.extra = intArrayOf(
            R.drawable.rank_1, R.drawable.rank_2, R.drawable.rank_3, R.drawable.rank_4, R.drawable.rank_5,
            R.drawable.rank_6, R.drawable.rank_7, R.drawable.rank_8, R.drawable.rank_9, R.drawable.rank_10
        )
    }

    // -------- MODO CHANNEL (VOD) --------
    // O parâmetro Byte só distingue esta assinatura da anterior.
    @Suppress("UNUSED_PARAMETER")
    constructor(listener: PosterClickHandler, vodMarker: Byte) : super() {
        this.mode = TYPE_CHANNEL
        this.clickHandler = listener
        // Drawables de numeração exibidos por posição
        this.extra = intArrayOf(
            R.drawable.rank_1, R.drawable.rank_2, R.drawable.rank_3, R.drawable.rank_4, R.drawable.rank_5,
            R.drawable.rank_6, R.drawable.rank_7, R.drawable.rank_8, R.drawable.rank_9, R.drawable.rank_10
        )
    }

    // ======================== VIEW TYPES ========================
    override fun getItemViewType(position: Int): Int {
        // Only mixed mode distinguishes item types; the two poster modes fall through to the
        // default, so all their rows share one view type and one recycled holder pool.
        return when (mode) {
            // Items are classified by their runtime class, so a null or any other object at this
            // position throws instead of picking a layout.
            TYPE_MIXED -> when (items[position]) {
                is HeaderItem -> TYPE_HEADER
                is VodStream -> TYPE_VOD
                is Series     -> TYPE_SERIES
                else -> throw IllegalArgumentException("Tipo de item desconhecido na posição $position")
            }
            else -> super.getItemViewType(position)
        }
    }

    // ======================== onCreateViewHolder ========================
    override fun onCreateViewHolder(parent: ViewGroup, itemKind: Int): RecyclerView.ViewHolder {
        return when (mode) {
            TYPE_MIXED -> {
                val inflater = LayoutInflater.from(parent.context)
                // itemKind is the value getItemViewType returned, so it is one of the three
                // mixed-mode constants.
                when (itemKind) {
                    TYPE_HEADER -> {
                        val view = inflater.inflate(
                            R.layout.item_header, parent, false
                        )
                        HeaderViewHolder(view)
                    }
                    TYPE_VOD -> {
                        val view = inflater.inflate(
                            R.layout.item_vod, parent, false
                        )
                        VodViewHolder(view)
                    }
                    TYPE_SERIES -> {
                        val view = inflater.inflate(
                            R.layout.item_series, parent, false
                        )
                        SeriesViewHolder(view)
                    }
                    else -> throw IllegalArgumentException("viewType inválido: $itemKind")
                }
            }

            // Séries e VOD usam o mesmo layout de pôster
            TYPE_POSTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_poster, parent, false)
                PosterHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_poster, parent, false)
                // Channel mode inflates the same poster layout as series mode but wraps it in
                // CardHolder, and the channel binding casts to CardHolder to match.
                CardHolder(view)
            }
        }
    }

    // ======================== onBindViewHolder ========================
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, gridPosition: Int) {
        when (mode) {

            // ---------------- Modo MIXED ----------------
            TYPE_MIXED -> {
                // Branches on the holder's stored view type, so a holder always binds with the
                // layout it was inflated for; a view type not listed here binds nothing.
                when (holder.itemViewType) {
                    TYPE_HEADER -> {
                        val headerVH = holder as HeaderViewHolder
                        val headerItem = items[gridPosition] as HeaderItem
                        headerVH.titleView.text = headerItem.title
                    }

                    TYPE_VOD -> {
                        val vodVH = holder as VodViewHolder
                        val vod = items[gridPosition] as VodStream
                        // Unchecked cast back to the lambda stored by the mixed-mode constructor.
                        // Function generics are erased, so a mismatch would only surface when the
                        // lambda is invoked.
                        val clickListener = clickHandler as (VodStream) -> Unit

                        vodVH.titleText.text = vod.name

                        PosterLoader.load(
                            vodVH.posterImage,
                            vod.streamIcon
                        )

                        vodVH.itemView.setOnClickListener { clickListener(vod) }
                        // In mixed mode, only VOD rows are made focusable and get focus and key
                        // handlers; series rows receive only a click listener.
                        vodVH.itemView.isFocusable = true
                        vodVH.itemView.isFocusableInTouchMode = true
                        vodVH.itemView.setOnFocusChangeListener(FocusChangeHandler(4))
                        vodVH.itemView.setOnKeyListener(VodKeyListener(vodVH, gridPosition))
                    }

                    TYPE_SERIES -> {
                        val seriesVH = holder as SeriesViewHolder
                        val seriesItem = items[gridPosition] as Series
                        val clickListener = extra as (Series) -> Unit

                        seriesVH.titleText.text = seriesItem.name

                        PosterLoader.load(
                            seriesVH.posterImage,
                            seriesItem.cover
                        )

                        seriesVH.itemView.setOnClickListener { clickListener(seriesItem) }
                    }
                }
            }

            // ---------------- Modo POSTER (séries) ----------------
            TYPE_POSTER -> {
                val posterHolder = holder as PosterHolder
                val series       = items[gridPosition] as Series
                val draw         = extra as IntArray
                val listener     = clickHandler as PosterClickHandler

                // Clamps the position into the ten-entry rank array. Position 3 shows the fourth
                // drawable, while position 14 is clamped to 9 and shows the tenth, so every row
                // past the tenth repeats the last rank.
                val safeDrawPos = gridPosition.coerceIn(0, 9)
                posterHolder.posterImage.setImageResource(draw[safeDrawPos])

                // A missing, blank or literal "null" rating hides the label. For example, " 8.2 "
                // is trimmed and shown as a star followed by 8.2. Both branches set visibility
                // because recycled holders may still show a previous row's label.
                val ratingText = series.rating?.trim().orEmpty()
                if (ratingText.isNotEmpty() && !ratingText.equals("null", ignoreCase = true)) {
                    posterHolder.titleText.visibility = View.VISIBLE
                    posterHolder.titleText.text = "\u2605 $ratingText"
                } else {
                    posterHolder.titleText.visibility = View.GONE
                }

                val coverUrl = series.cover.trim()
                // The cover address is filtered the same way as the rating; an empty or "null"
                // address skips Picasso and shows the placeholder directly.
                if (coverUrl.isNotEmpty() && !coverUrl.equals("null", ignoreCase = true)) {
                    try {
                        // Picasso loads asynchronously into badgeImage and shows ic_placeholder
                        // while loading and on failure. fit() waits until the view is measured
                        // before resizing, and RGB_565 uses two bytes per pixel instead of four.
                        val request = Picasso.get().load(coverUrl)
                        request.placeholder(R.drawable.ic_placeholder)
                        request.error(R.drawable.ic_placeholder)
                        request.fit()
                        request.centerCrop()
                        // Decodifica em RGB_565
                        request.config(Bitmap.Config.RGB_565)
                        request.into(posterHolder.badgeImage)
                    } catch (e: IllegalArgumentException) {
                        // Endereço de imagem inválido: usa o placeholder
                        posterHolder.badgeImage.setImageResource(R.drawable.ic_placeholder)
                    }
                } else {
                    // This branch still sets an image so that a recycled holder does not keep the
                    // previous row's cover.
                    posterHolder.badgeImage.setImageResource(R.drawable.ic_placeholder)
                }

                // Clique no overlay
                posterHolder.overlay.setOnClickListener(ItemClickListener(5, listener, series))
                // Both listeners wrap the same PosterClickHandler and this row's Series; the
                // channel branch passes different numeric first arguments to the same listener
                // classes.
                posterHolder.overlay.setOnKeyListener(PosterKeyListener(1, listener, series))
            }

            // ---------------- Modo CHANNEL (VOD) ----------------
            else -> {
                val card = holder as CardHolder
                val vod      = items[gridPosition] as VodStream
                val draw     = extra as IntArray
                val listener = clickHandler as PosterClickHandler

                val safeDrawPos = gridPosition.coerceIn(0, 9)
                card.posterImage.setImageResource(draw[safeDrawPos])

                // Applies the same rating rule as series mode, using the VOD's rating.
                val ratingText = vod.rating?.trim().orEmpty()
                if (ratingText.isNotEmpty() && !ratingText.equals("null", ignoreCase = true)) {
                    card.titleText.visibility = View.VISIBLE
                    card.titleText.text = "\u2605 $ratingText"
                } else {
                    card.titleText.visibility = View.GONE
                }

                // streamIcon is read through a safe call, so a null icon becomes an empty string
                // and takes the placeholder path.
                val coverUrl = vod.streamIcon?.trim().orEmpty()
                if (coverUrl.isNotEmpty() && !coverUrl.equals("null", ignoreCase = true)) {
                    try {
                        val request = Picasso.get().load(coverUrl)
                        request.placeholder(R.drawable.ic_placeholder)
                        request.error(R.drawable.ic_placeholder)
                        request.fit()
                        request.centerCrop()
                        // Decodifica em RGB_565
                        request.config(Bitmap.Config.RGB_565)
                        request.into(card.badgeImage)
                    } catch (e: IllegalArgumentException) {
                        card.badgeImage.setImageResource(R.drawable.ic_placeholder)
                    }
                } else {
                    card.badgeImage.setImageResource(R.drawable.ic_placeholder)
                }

                // Clique no overlay
                card.overlay.setOnClickListener(ItemClickListener(6, listener, vod))
                card.overlay.setOnKeyListener(PosterKeyListener(2, listener, vod))
            }
        }
    }

    // ======================== getItemCount ========================
    override fun getItemCount(): Int = when (mode) {
        // Both branches return the full list size. Headers therefore count as rows in mixed mode,
        // and poster modes show every item, not just the ten that have distinct rank drawables.
        TYPE_MIXED -> items.size
        else       -> items.size
    }
}
