/*
 * Plays a live channel full screen with ExoPlayer and lets the user switch channels, pick quality
 * variants and read a program guide without leaving the screen. buildUrlsAndPlay builds stream
 * URLs from the saved credentials, with HLS as the primary URL and TS kept in fallbackUrl, and
 * prepareAndPlay chooses an HLS or progressive source from the URL. onStart normally takes the
 * player from the shared PlayerHolder; after a failure, recreatePlayer builds a local one and sets
 * playerReleased, which changes how playChannel, onStop and onPause treat it. currentChannelStream
 * drives both the XMLTV guide fetch, throttled per stream id, and the quality map, which matches
 * normalized names across AppCache.liveStreams. dispatchKeyEvent routes remote keys between the
 * info overlay, the channel list overlay and the player.
 */
package com.example.unitv.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import playback.PlayerHolder
import com.example.unitv.R
import com.example.unitv.models.EpgListing
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppCache
import com.example.unitv.utils.PinGate
import com.example.unitv.utils.XmltvParser

import app.adapters.CatalogAdapter
import categories.CategoryAdapter
import channels.FocusStyleListener
import app.channels.async.PinCheckCallback
import app.channels.async.PlayerCategoryInfo
import channels.PlayerGestureListener
import app.channels.async.SimpleCategoryInfo
import app.channels.async.StallRecoveryRunnable
import app.channels.async.StreamNameFilter
import channels.VideoQuality
import handlers.SelectionHandler
import playback.PlayerEventListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

class PlayerActivity : AppCompatActivity() {

    /**
     * Nullable because onStop, onDestroy and the old-SDK branch of onPause clear it; onStart binds
     * it to the shared PlayerHolder instance and recreatePlayer binds it to a locally built one.
     */
    @JvmField var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    lateinit var progressBar: ProgressBar

    @JvmField val logTag = "UNITV_DEBUG"
    /**
     * URL most recently handed to the player; onStart compares it with the player's current media
     * item to decide whether a new prepare is needed.
     */
    var primaryUrl: String? = null

    // estado
    var fallbackUrl: String? = null
    /**
     * Reset to false whenever a new URL or a new player is set up.
     */
    var isPrepared = false
    /**
     * Milliseconds to seek to on the next prepare. It starts from extra_start_position, is zeroed
     * by buildUrlsAndPlay for a new channel and saved by onPause on old SDKs, and finish returns
     * it when no player is bound.
     */
    private var resumePosition = 0L
    /**
     * Reset to 0 by buildUrlsAndPlay and by recreatePlayer.
     */
    var retryCount = 0
    val maxRetries = 5

    // Overlay de canais (painel esquerdo)
    private lateinit var channelListOverlay: LinearLayout
    private lateinit var recyclerCategorias: RecyclerView
    private lateinit var recyclerCanais: RecyclerView
    private lateinit var categoriaAdapter: CategoryAdapter
    /**
     * Assigned only when the cache holds both streams and categories, so dispatchKeyEvent checks
     * isInitialized before touching it.
     */
    lateinit var CanalAdapterPlayer: CatalogAdapter

    @JvmField val noCategoryId = "-1"
    @JvmField val favoritesCategoryName = "Favoritos"

    // custom player fallback
    private var playerReleased = false
    /**
     * Guards onStop so the listener added in onStart is removed only once.
     */
    private var listenerAttached = false

    // ===== Overlay (QUALIDADE + EPG alinhado) =====
    private lateinit var infoOverlay: View
    private lateinit var txtInfoChannel: TextView
    private lateinit var imgSd: ImageView
    private lateinit var imgHd: ImageView
    private lateinit var imgFhd: ImageView
    private lateinit var imgHevc: ImageView

    private lateinit var txtEpgAgora: TextView
    private lateinit var txtEpgProximo: TextView
    private lateinit var txtEpgProximo2: TextView
    private lateinit var txtEpgProximo3: TextView
    private lateinit var txtSynopsis: TextView

    /**
     * Guide lines shown in the info overlay; a blank value hides its TextView through
     * setTextOrHide.
     */
    @JvmField var epgAgora: String = ""
    @JvmField var epgProximo: String = ""
    @JvmField var epgProximo2: String = ""
    @JvmField var epgProximo3: String = ""
    @JvmField var synopsis: String = ""

    // ===== EPG cache =====
    @JvmField var lastEpgStreamId: String? = null
    /**
     * Together with lastEpgStreamId and epgRefreshInterval, this throttles loadEpg so that one
     * stream id is fetched at most once per window unless the call is forced.
     */
    @JvmField var lastEpgFetchTime: Long = 0L
    private val epgRefreshInterval = 10_000L  // 10 segundos

    // ===== Canal atual (pra logo e EPG) =====
    @JvmField var channelName: String = ""
    /**
     * Channel that the EPG fetch and the quality map are computed for; playChannel, cycleQuality
     * and resolveCurrentStreamFromUrl set it.
     */
    @JvmField var currentChannelStream: LiveStream? = null

    /**
     * Cached result of buildQualityOptions; it is emptied on every channel change so that
     * cycleQuality rebuilds it lazily for the new name.
     */
    @JvmField var qualityOptions: Map<VideoQuality, List<LiveStream>> = emptyMap()
    /**
     * Last index chosen per quality, so repeated presses on one icon step through its variants;
     * cleared when buildQualityOptions sees a different base name.
     */
    @JvmField val qualityPositions = mutableMapOf<VideoQuality, Int>()
    private var lastQueryName: String? = null

    // overlay info
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * cancelPendingHide removes it from mainHandler and clears it; onStop, onPause and onDestroy
     * all call cancelPendingHide.
     */
    var hideRunnable: StallRecoveryRunnable? = null
    @JvmField var overlayVisibleFlag: Boolean = false
    private val overlayHideDelay = 5000L

    private var gestureDetector: GestureDetector? = null

    /**
     * Collected in SD, HD, FHD, HEVC order, which is the left-to-right order dispatchKeyEvent
     * moves focus through.
     */
    private fun visibleQualityIcons(): ArrayList<ImageView> {
        val icons = ArrayList<ImageView>(4)
        if (imgSd.visibility == View.VISIBLE) icons.add(imgSd)
        if (imgHd.visibility == View.VISIBLE) icons.add(imgHd)
        if (imgFhd.visibility == View.VISIBLE) icons.add(imgFhd)
        if (imgHevc.visibility == View.VISIBLE) icons.add(imgHevc)
        return icons
    }

    /**
     * Kept as one instance so the same reference given to addListener can later be given to
     * removeListener.
     */
    private val playerListener = PlayerEventListener(this)

    private fun hideInfoOverlay() {
        infoOverlay.visibility = View.GONE
    }

    fun buildUrlsAndPlay(stream: LiveStream) {
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val username = prefs.getString("username", "").orEmpty()
        val password = prefs.getString("password", "").orEmpty()
        val baseUrl = prefs.getString("baseUrl", "").orEmpty()

        // Any blank field stops here with a toast and leaves whatever is playing untouched.
        if (username.isEmpty() || password.isEmpty() || baseUrl.isEmpty()) {
            Toast.makeText(this, "Erro nos dados do usuário ou URL.", Toast.LENGTH_LONG).show()
            return
        }

        val uri = baseUrl.toUri()
        val scheme = uri.scheme ?: "http"
        val host = uri.authority.orEmpty()

        // HLS primeiro, TS como fallback
        val hlsUrl = "$scheme://$host/live/$username/$password/${stream.streamId}.m3u8"
        val tsUrl = "$scheme://$host/live/$username/$password/${stream.streamId}.ts"

        // Resets per-channel state so the new stream starts at position 0 with a fresh retry
        // count.
        primaryUrl = hlsUrl
        fallbackUrl = tsUrl
        isPrepared = false
        retryCount = 0
        resumePosition = 0L

        prepareAndPlay(primaryUrl!!)
    }

    /**
     * Builds a player owned by this activity instead of the PlayerHolder one. playerReleased marks
     * this state, so onStop releases the player and playChannel stops it before switching.
     */
    private fun recreatePlayer() {
        Log.i(logTag, "initializePlayer: Criando novo player local (Recuperação de falha)")

        if (primaryUrl == null) {
            Log.e(logTag, "initializePlayer: primaryUrl é nula, cancelando...")
            return
        }

        // The view is detached before the swap so it never renders the old instance while the new
        // one is being wired.
        playerView.player = null
        playerReleased = true

        val player = ExoPlayer.Builder(this).build()
        player.addListener(playerListener)
        player.playWhenReady = true

        // This seek happens before any media is set; prepareAndPlay seeks to resumePosition again
        // after setMediaSources.
        if (resumePosition > 0L) {
            player.seekTo(resumePosition)
        }

        this.player = player
        playerView.player = player

        isPrepared = false
        retryCount = 0

        Log.d(logTag, "Novo player criado com sucesso. Chamando prepareAndPlay...")
        // this.player is non-null at this point, so prepareAndPlay takes its normal path instead
        // of calling back into this method.
        primaryUrl?.let { prepareAndPlay(it) }
    }

    private fun isInfoOverlayVisible(): Boolean = infoOverlay.visibility == View.VISIBLE

    // =============================
    // EPG (XMLTV-only)
    // =============================

    fun loadEpg(forceRefresh: Boolean = false) {
        // A fetch needs a current stream whose id parses as an Int; without one the guide keeps
        // its previous text.
        val stream = currentChannelStream
        if (stream == null) {
            Log.w(logTag, "EPG: currentChannelStream nulo, não dá pra buscar.")
            return
        }

        val streamId = stream.streamId.toString()
        val streamIdInt = streamId.toIntOrNull()
        if (streamIdInt == null) {
            Log.w(logTag, "EPG: streamId inválido (não é Int): $streamId")
            return
        }

        // Example: a fetch for id 42 at t=1000 ms blocks an unforced call for 42 at t=8000, since
        // 7000 < 10000. It does not block a call at t=12000 or a call for another id.
        val now = System.currentTimeMillis()
        val sameId = (lastEpgStreamId == streamId)
        val insideWindow = (now - lastEpgFetchTime) < epgRefreshInterval
        if (!forceRefresh && sameId && insideWindow) return

        // Stamped before the request is sent, so a failed or empty fetch still blocks unforced
        // retries for the same id until the window passes.
        lastEpgStreamId = streamId
        lastEpgFetchTime = now

        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        // Only the credentials are read here; the server address comes from RetrofitClient.
        if (username.isBlank() || password.isBlank()) {
            Log.w(logTag, "EPG: user/pass vazios.")
            return
        }

        Log.d(logTag, "EPG_DEBUG: buscando EPG streamId=$streamIdInt canal=${stream.name}")

        // XMLTV-only
        lifecycleScope.launch {
            // The coroutine is bound to lifecycleScope, so it is cancelled when the activity is
            // destroyed; its Boolean result is only logged.
            val xmltvOk = fetchXmltvFallback(username, password, stream)
            if (!xmltvOk) {
                Log.d(logTag, "EPG_DEBUG: fallback sem dados para streamId=$streamIdInt")
            }
        }
    }

    /**
     * Busca o EPG do canal via XMLTV.
     */
    private suspend fun fetchXmltvFallback(
        username: String,
        password: String,
        stream: LiveStream
    ): Boolean {
        // Returns true only when listings were parsed and applied. A non-2xx response, an
        // unreadable or blank body, a channel change during the request, an empty parse or any
        // exception gives false and leaves the current guide untouched.
        return try {
            Log.w(logTag, "EPG_DEBUG: tentando XMLTV fallback...")
            val resp = RetrofitClient.api.getXmltv(username, password)
            if (!resp.isSuccessful) {
                Log.w(logTag, "EPG_DEBUG: XMLTV falhou code=${resp.code()}")
                return false
            }

            // A failure while reading the body becomes an empty string, which the blank check
            // below handles.
            val raw = try {
                resp.body()?.string()
            } catch (_: Exception) {
                null
            }.orEmpty()
            if (raw.isBlank()) {
                Log.w(logTag, "EPG_DEBUG: XMLTV vazio.")
                return false
            }

            // O canal foi trocado durante a busca: este guia já não é o do canal atual
            if (stream != currentChannelStream) return false

            // Reading epgChannelId is wrapped so that a failure passes null to the parser, leaving
            // the channel name as the other input for matching.
            val targetId = runCatching { stream.epgChannelId }.getOrNull()

            val list = try {
                XmltvParser.parse(
                    xml = raw,
                    canonicalChannelName = stream.name,
                    channelId = targetId
                )
            } catch (e: Exception) {
                Log.e(logTag, "EPG_DEBUG: erro parse XMLTV: ${e.message}")
                emptyList()
            }

            // lifecycleScope runs on the main dispatcher, so the fields and views can be updated
            // directly here.
            if (list.isNotEmpty()) {
                Log.d(logTag, "EPG_DEBUG: XMLTV parse OK size=${list.size}")
                applyEpgListings(list)
                refreshEpgViews()
                true
            } else {
                Log.w(logTag, "EPG_DEBUG: XMLTV veio mas não achou programas p/ canal.")
                false
            }
        } catch (e: Exception) {
            Log.e(logTag, "EPG_DEBUG: XMLTV erro ${e.message}")
            false
        }
    }

    /**
     * Maps the first four entries, in the order the parser returned them, to the now, next, after
     * and later lines. Only the first entry supplies the synopsis, and an entry whose title
     * decodes to blank leaves its line empty.
     */
    private fun applyEpgListings(list: List<EpgListing>?) {
        if (list.isNullOrEmpty()) {
            epgAgora = ""
            epgProximo = ""
            epgProximo2 = ""
            epgProximo3 = ""
            synopsis = ""
            return
        }

        // Created on each call; it formats in the device's default time zone and locale.
        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        val e1 = list.getOrNull(0)
        val e2 = list.getOrNull(1)
        val e3 = list.getOrNull(2)
        val e4 = list.getOrNull(3)

        if (e1 != null) {
            val title = decodeEpgText(e1.title)
            // Example: a title Jornal starting at 20:30 local time produces "Agora (20:30):
            // Jornal".
            val hora = formatEpgTime(fmt, e1.startTimestamp)
            epgAgora = if (title.isNotBlank()) "Agora ($hora): $title" else ""
            synopsis = decodeEpgText(e1.description)
        } else {
            epgAgora = ""
            synopsis = ""
        }

        if (e2 != null) {
            val title = decodeEpgText(e2.title)
            val hora = formatEpgTime(fmt, e2.startTimestamp)
            epgProximo = if (title.isNotBlank()) "A seguir ($hora): $title" else ""
        } else {
            epgProximo = ""
        }

        if (e3 != null) {
            val title = decodeEpgText(e3.title)
            val hora = formatEpgTime(fmt, e3.startTimestamp)
            epgProximo2 = if (title.isNotBlank()) "Depois ($hora): $title" else ""
        } else {
            epgProximo2 = ""
        }

        if (e4 != null) {
            val title = decodeEpgText(e4.title)
            val hora = formatEpgTime(fmt, e4.startTimestamp)
            epgProximo3 = if (title.isNotBlank()) "Mais tarde ($hora): $title" else ""
        } else {
            epgProximo3 = ""
        }
    }

    /**
     * Without a player this defers to recreatePlayer, which builds one and calls back here with
     * primaryUrl.
     */
    fun prepareAndPlay(url: String) {
        val player = player

        if (player == null) {
            Log.e(logTag, "prepareAndPlay: Player é nulo, tentando inicializar...")
            recreatePlayer()
            return
        }

        progressBar.visibility = View.VISIBLE
        // Stored before anything can fail, so onStart's URL comparison matches what was last
        // requested.
        primaryUrl = url

        // resolve stream atual ao iniciar o play
        resolveCurrentStreamFromUrl(url)

        // garante que EPG/Synopsis está pronto (mesmo sem abrir overlay)
        loadEpg(forceRefresh = false)

        // Cross-protocol redirects let a request follow a redirect between http and https; every
        // request carries the same fixed user agent.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setUserAgent("UniTV_Android")

        // An unparseable URL ends here with a toast and a hidden spinner, before the player is
        // touched.
        val mediaItem = try {
            url.toUri().let { MediaItem.fromUri(it) }
        } catch (e: Exception) {
            Toast.makeText(this, "URL do stream é inválida.", Toast.LENGTH_LONG).show()
            progressBar.visibility = View.GONE
            return
        }

        // HLS se for .m3u8, senão progressivo (TS)
        val mediaSource: MediaSource = if (url.lowercase(Locale.ROOT).contains(".m3u8")) {
            // Detection is a case-insensitive substring test, so a URL like .../42.M3U8?x=1 still
            // counts as HLS. The .ts fallback and any other URL go through the progressive
            // extractors.
            HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
                .createMediaSource(mediaItem)
        }

        try {
            // Define a fonte nova
            val sources = listOf(mediaSource)
            // setMediaSources replaces whatever was queued, and the seek below runs after it so it
            // applies to the new item.
            player.setMediaSources(sources)

            // Se houver posição salva (Resume), aplicamos agora
            if (resumePosition > 0) {
                player.seekTo(resumePosition)
            }

            Log.d(logTag, "Chamando prepare() no player...")
            player.prepare()
            player.play()

        } catch (e: IllegalStateException) {
            // Aqui capturamos o erro exato do ExoPlayer quando a Thread está morta
            Log.e(logTag, "Erro crítico de thread morta no prepare: ${e.message}")

            // Se o player morreu, forçamos a recriação limpa
            PlayerHolder.release()
            // The shared holder is released first and then a local player is built; from here on,
            // playerReleased stays true until the next onStart.
            recreatePlayer()
        } catch (e: Exception) {
            Log.e(logTag, "Erro genérico no prepare: ${e.message}")
        }
    }

    fun playChannel(stream: LiveStream) {
        // Quality options are cleared so they are rebuilt for the new name. The EPG fetch is
        // forced so the previous channel's throttle window does not apply.
        currentChannelStream = stream
        channelName = stream.name
        qualityOptions = emptyMap()

        loadEpg(forceRefresh = true)

        // Fluxo com o player compartilhado
        if (!playerReleased) {
            // A locked name goes to PinGate.requestPin with a PinCheckCallback holding this
            // stream, and this method returns without building URLs.
            if (PinGate.isLocked(stream.name)) {
                PinGate.requestPin(this, PinCheckCallback(this, stream, 0))
                return
            }
            buildUrlsAndPlay(stream)
            return
        }

        // Fluxo com player local (recriado após falha)
        player?.stop()

        // On the local-player path the player is stopped first, so the previous channel does not
        // keep playing behind a PIN prompt.
        if (PinGate.isLocked(stream.name)) {
            PinGate.requestPin(this, PinCheckCallback(this, stream, 1))
            return
        }
        buildUrlsAndPlay(stream)
    }

    fun resolveCurrentStreamFromUrl(url: String?) {
        if (url.isNullOrBlank()) return

        val streamId = try {
            val path = Uri.parse(url).lastPathSegment ?: return
            val base = path.substringBefore('.')
            // A segment without a dot is used whole.
            if (base.all { it.isDigit() }) base else null
        } catch (_: Exception) { null }

        if (streamId == null) return

        val stream = AppCache.liveStreams.firstOrNull { it.streamId.toString() == streamId }
        if (stream != null) {
            currentChannelStream = stream
            channelName = stream.name
            Log.d(logTag, "resolveCurrentStreamFromUrl: streamId=$streamId name=${stream.name}")
        }
    }

    /**
     * Example: the HD options are [A, B, C], B (an HD name) is playing and no position is saved.
     * Index 1 leads to C; the next press uses the saved 2 and wraps with (2 + 1 + 3) % 3 = 0 to A.
     * Coming from another quality always starts at index 0.
     */
    fun cycleQuality(target: VideoQuality) {
        if (qualityOptions.isEmpty()) {
            qualityOptions = buildQualityOptions()
        }
        val options = qualityOptions[target]
        if (options == null) {
            Toast.makeText(this, "Qualidade não disponível", Toast.LENGTH_SHORT).show()
            return
        }
        if (options.isEmpty()) {
            Toast.makeText(this, "Qualidade não disponível", Toast.LENGTH_SHORT).show()
            return
        }
        val currentName = currentChannelStream?.name ?: channelName
        val currentQuality = qualityFromName(currentName)
        val currentStreamId = currentChannelStream?.streamId
        // A saved position wins over the id lookup. If both fail the index is -1, and (-1 + 1 +
        // size) % size gives 0.
        val currentIndex = if (currentQuality == target) {
            val indexById = currentStreamId?.let { id ->
                options.indexOfFirst { it.streamId == id }
            } ?: -1
            // posição salva tem prioridade sobre a busca por id
            qualityPositions[target] ?: indexById
        } else {
            -1
        }
        val nextIndex = if (currentQuality == target) {
            (currentIndex + 1 + options.size) % options.size
        } else {
            0
        }
        qualityPositions[target] = nextIndex
        val nextStream = options[nextIndex]
        // When the chosen variant is already playing nothing switches, although its index has
        // already been stored.
        if (currentChannelStream?.streamId == nextStream.streamId) return
        val position = if (options.size > 1) " (${nextIndex + 1}/${options.size})" else ""
        Toast.makeText(this, "Trocando para: ${nextStream.name}$position", Toast.LENGTH_SHORT).show()
        // The guide fields and the throttle are cleared and the views refreshed, so the previous
        // channel's guide is not shown while the new one loads.
        currentChannelStream = nextStream
        channelName = nextStream.name
        qualityOptions = emptyMap()
        epgAgora = ""
        epgProximo = ""
        epgProximo2 = ""
        epgProximo3 = ""
        synopsis = ""
        lastEpgStreamId = null
        lastEpgFetchTime = 0L
        refreshEpgViews()
        loadEpg(forceRefresh = true)
        // playChannel still applies the PIN check to the chosen variant.
        playChannel(nextStream)
    }

    /**
     * Options are rebuilt on every opening so the icons reflect the current cache and channel; an
     * icon is visible only when its quality has at least one matching stream.
     */
    private fun showQualityOverlay() {
        if (currentChannelStream == null) {
            resolveCurrentStreamFromUrl(primaryUrl)
        }

        // sempre recalcula opções ao abrir overlay
        qualityOptions = buildQualityOptions()

        val playingName = currentChannelStream?.name ?: channelName
        // The title falls back from the normalized name to the raw name and then to Canal.
        val baseName = normalizeChannelName(playingName).ifBlank { playingName.ifBlank { "Canal" } }
        infoOverlay.visibility = View.VISIBLE
        txtInfoChannel.text = baseName

        refreshEpgViews()
        loadEpg(forceRefresh = false)

        imgSd.visibility = if (qualityOptions.containsKey(VideoQuality.SD)) View.VISIBLE else View.GONE
        imgHd.visibility = if (qualityOptions.containsKey(VideoQuality.HD)) View.VISIBLE else View.GONE
        imgFhd.visibility = if (qualityOptions.containsKey(VideoQuality.FHD)) View.VISIBLE else View.GONE
        imgHevc.visibility = if (qualityOptions.containsKey(VideoQuality.HEVC)) View.VISIBLE else View.GONE

        // log único (só quando abre overlay)
        val hasSd = imgSd.visibility == View.VISIBLE
        val hasHd = imgHd.visibility == View.VISIBLE
        val hasFhd = imgFhd.visibility == View.VISIBLE
        val hasHevc = imgHevc.visibility == View.VISIBLE
        Log.d(logTag, "showQualitySelectorOverlay: playing=$playingName hasSD=$hasSd hasHD=$hasHd hasFHD=$hasFhd hasHEVC=$hasHevc")

        val playingQuality = qualityFromName(playingName)
        // Focus goes to the quality now playing, otherwise to the highest visible one, otherwise
        // back to the player view.
        val preferred: ImageView = when (playingQuality) {
            VideoQuality.HEVC -> imgHevc
            VideoQuality.FHD -> imgFhd
            VideoQuality.HD -> imgHd
            VideoQuality.SD -> imgSd
        }

        when {
            preferred.visibility == View.VISIBLE -> preferred.requestFocus()
            imgHevc.visibility == View.VISIBLE -> imgHevc.requestFocus()
            imgFhd.visibility == View.VISIBLE -> imgFhd.requestFocus()
            imgHd.visibility == View.VISIBLE -> imgHd.requestFocus()
            imgSd.visibility == View.VISIBLE -> imgSd.requestFocus()
            else -> playerView.requestFocus()
        }
    }

    /**
     * Keys are handled in a fixed precedence. The info overlay consumes BACK, left, right and
     * center; otherwise center opens the quality overlay unless the channel list is open; the
     * channel list then handles its own keys; a left press with no overlay open opens the list.
     * Any other key goes to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (isInfoOverlayVisible() && event.action == KeyEvent.ACTION_DOWN) {
            val keyCode = event.keyCode

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hideInfoOverlay()
                playerView.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                val icons = visibleQualityIcons()
                if (icons.isEmpty()) return true

                // indexOfFirst gives -1 when no icon holds focus, which sends both directions to
                // the first icon. With three icons and focus on the last, right stays at index 2.
                val currentIndex = icons.indexOfFirst { it.isFocused }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    val target = if (currentIndex <= 0) 0 else currentIndex - 1
                    icons[target].requestFocus()
                } else {
                    val target = if (currentIndex == -1) {
                        0
                    } else {
                        (currentIndex + 1).coerceAtMost(icons.size - 1)
                    }
                    icons[target].requestFocus()
                }
                return true
            }

            // A focused icon is clicked, which runs cycleQuality through its click listener;
            // otherwise focus moves to the first visible icon. The key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                val options = listOf(imgSd, imgHd, imgFhd, imgHevc)
                for (option in options) {
                    if (option.isFocused) {
                        option.performClick()
                        return true
                    }
                }
                val icons = visibleQualityIcons()
                if (icons.isNotEmpty()) {
                    icons[0].requestFocus()
                    return true
                }
                return true
            }
        }

        // Center can reach this point only with the info overlay hidden, since that branch
        // consumes it. With the channel list open, center goes to the list instead.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (channelListOverlay.visibility == View.VISIBLE) {
                    return super.dispatchKeyEvent(event)
                }
                showQualityOverlay()
                return true
            }
        }

        // Right with neither list focused is not consumed here and continues to the checks below.
        if (channelListOverlay.visibility == View.VISIBLE && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    channelListOverlay.visibility = View.GONE
                    playerView.requestFocus()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (recyclerCanais.hasFocus()) {
                        recyclerCategorias.requestFocus()
                        return true
                    } else {
                        channelListOverlay.visibility = View.GONE
                        playerView.requestFocus()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (recyclerCategorias.hasFocus()) {
                        recyclerCanais.requestFocus()
                        return true
                    }
                    if (recyclerCanais.hasFocus()) {
                        channelListOverlay.visibility = View.GONE
                        playerView.requestFocus()
                        return true
                    }
                }
            }
        }

        // Left is always consumed above while the channel list is open, so this only runs with the
        // list hidden; it opens the list on the categories column.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            channelListOverlay.visibility = View.VISIBLE
            recyclerCategorias.requestFocus()
            if (::CanalAdapterPlayer.isInitialized && (CanalAdapterPlayer.items as List<*>).isEmpty()) {
                CanalAdapterPlayer.setItems(emptyList())
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }
    /**
     * Returns the current position to the caller, or resumePosition when no player is bound. The
     * player is not released here, so the shared instance outlives this screen.
     */
    override fun finish() {
        val resultIntent = Intent()
        val currentPos = player?.currentPosition ?: resumePosition
        resultIntent.putExtra("extra_return_position", currentPos)

        setResult(RESULT_OK, resultIntent)
        Log.d(logTag, "PlayerActivity: finish - Encerrando sem matar o player")
        super.finish()
    }

    /**
     * Only views, listeners, intent data and the channel lists are set up here; the player is
     * bound later in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // Mantém a tela ligada durante a reprodução
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        playerView = findViewById(R.id.player_view)
        progressBar = findViewById(R.id.exo_loading)

        channelListOverlay = findViewById(R.id.channel_list_overlay)
        recyclerCategorias = findViewById(R.id.recyclerCategorias)
        recyclerCanais = findViewById(R.id.recyclerCanais)

        infoOverlay = findViewById(R.id.infoOverlay)
        txtInfoChannel = findViewById(R.id.txtInfoChannel)
        imgSd = findViewById(R.id.imgSd)
        imgHd = findViewById(R.id.imgHd)
        imgFhd = findViewById(R.id.imgFhd)
        imgHevc = findViewById(R.id.imgHevc)

        // EPG
        txtEpgAgora = findViewById(R.id.txtEpgAgora)
        txtEpgProximo = findViewById(R.id.txtEpgProximo)
        txtEpgProximo2 = findViewById(R.id.txtEpgProximo2)
        txtEpgProximo3 = findViewById(R.id.txtEpgProximo3)

        // SINOPSE
        txtSynopsis = findViewById(R.id.txtSynopsis)


        val qualityIcons = listOf(
            imgSd to VideoQuality.SD,
            imgHd to VideoQuality.HD,
            imgFhd to VideoQuality.FHD,
            imgHevc to VideoQuality.HEVC
        )

        // Each icon cycles its own quality on click and gets the focus style, which starts it at
        // 0.65 alpha.
        qualityIcons.forEach { (icon, targetQuality) ->
            icon.isFocusable = true
            icon.isFocusableInTouchMode = true
            icon.isClickable = true
            icon.setOnClickListener {
                cycleQuality(targetQuality)
            }
            applyFocusStyle(icon)
        }

        // Info overlay começa escondido
        hideInfoOverlay()

        // reset EPG fields
        epgAgora = ""
        epgProximo = ""
        epgProximo2 = ""
        epgProximo3 = ""
        synopsis = ""
        lastEpgStreamId = null
        lastEpgFetchTime = 0L
        refreshEpgViews()


        primaryUrl = intent.getStringExtra("extra_primary_url")
        fallbackUrl = intent.getStringExtra("extra_fallback_url")

        // Start position in milliseconds, used by the seek in prepareAndPlay.
        resumePosition = intent.getLongExtra("extra_start_position", 0L)
        channelName = intent.getStringExtra("extra_channel_name").orEmpty()

        // EPG que vem da lista/short_epg (se existir)
        epgAgora = intent.getStringExtra("extra_epg_agora").orEmpty()
        epgProximo = intent.getStringExtra("extra_epg_proximo").orEmpty()
        epgProximo2 = intent.getStringExtra("extra_epg_proximo2").orEmpty()
        epgProximo3 = intent.getStringExtra("extra_epg_proximo3").orEmpty()
        synopsis = intent.getStringExtra("extra_synopsis").orEmpty()
        // Intent extras replace the guide fields blanked above; a missing extra stays blank and
        // hides its line.
        refreshEpgViews()

        // URL obrigatória
        if (primaryUrl.isNullOrBlank()) {
            // finish still sets a result here, using resumePosition because no player is bound
            // yet.
            Toast.makeText(this, "Erro: URL do canal não encontrada.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Resolve canal atual pela URL (se possível)
        resolveCurrentStreamFromUrl(primaryUrl)

        // Overlay de categorias/canais
        val allStreams = AppCache.liveStreams
        // The channel panel is built only when both caches are filled; otherwise its adapters stay
        // unset.
        val allCategories = AppCache.liveCategories?.toList() ?: emptyList()
        if (allStreams.isNotEmpty() && allCategories.isNotEmpty()) {

            // Lista: item virtual + categorias reais
            val categoriesDisplay = buildList<Any> {
                // A PlayerCategoryInfo entry is placed ahead of the real categories.
                add(PlayerCategoryInfo(this@PlayerActivity, 0))
                for (category in allCategories) {
                    // Se já for LiveCategory, entra direto
                    if (category != null) {
                        add(category)
                        continue
                    }

                    // Senão normaliza via reflection
                    try {
                        val idF = LiveCategory::class.java.getDeclaredField("categoryId").apply { isAccessible = true }
                        val nameF = LiveCategory::class.java.getDeclaredField("categoryName").apply { isAccessible = true }

                        val id = (idF.get(category))?.toString() ?: ""
                        val name = (nameF.get(category))?.toString() ?: ""

                        add(SimpleCategoryInfo(id, name))
                    } catch (_: Exception) {
                        // categoria ignorada
                    }
                }
            }

            // The category adapter gets a StreamNameFilter over every cached stream, while the
            // channel adapter starts empty.
            categoriaAdapter = CategoryAdapter(
                categoriesDisplay,
                StreamNameFilter(this, allStreams)
            )

            recyclerCategorias.layoutManager = LinearLayoutManager(this)
            recyclerCategorias.adapter = categoriaAdapter

            // canais começam vazios e só aparecem ao clicar categoria
            CanalAdapterPlayer = CatalogAdapter(SelectionHandler { stream ->
                channelListOverlay.visibility = View.GONE
                // Picking a channel hides the panel and goes through playChannel, so the PIN check
                // and the EPG reset apply.
                playChannel(stream)
            })
            recyclerCanais.layoutManager = LinearLayoutManager(this)
            recyclerCanais.adapter = CanalAdapterPlayer
        }
        // Gestos (double tap / long press)
        gestureDetector = GestureDetector(this, PlayerGestureListener(this))
        // Touches go to the gesture detector; the listener reports false when no detector is set.
        playerView.setOnTouchListener { _, event ->
            gestureDetector?.onTouchEvent(event) ?: false
        }
    }


    /**
     * Hides the system bars on every resume. A local player is built when PlayerHolder is empty
     * and either this activity has no player or the device runs SDK 23 or lower.
     */
    override fun onResume() {
        super.onResume()

        // Esconde barras do sistema (status bar / nav) pra deixar full screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE lets a swipe reveal the bars briefly before
            // they hide again.
            window.insetsController?.let {
                it.hide(
                    WindowInsets.Type.statusBars() or
                            WindowInsets.Type.navigationBars()
                )
                it.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Older releases use the deprecated flags, where IMMERSIVE_STICKY gives the same
            // swipe-to-peek behaviour.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        // Se o player sumiu, recria
        if (PlayerHolder.player == null && (Build.VERSION.SDK_INT <= 23 || player == null)) {
            // On SDK 23 and below, onPause releases a local player and nulls the field, so this
            // rebuilds it on return.
            recreatePlayer()
        }
    }

    /**
     * Runs before onResume. It picks up the shared player, replacing it if it is dead, binds it to
     * the view and listener, and prepares only when needed; any failure falls back to a local
     * player.
     */
    override fun onStart() {
        super.onStart()
        Log.d(logTag, "PlayerActivity: onStart")

        try {
            // 1. Verifica se a instância global ainda está viva
            var player = PlayerHolder.player
            var isAlive = false

            if (player != null) {
                try {
                    // Reading playbackState acts as a liveness probe; if it throws, the holder is
                    // released and a new instance is built below.
                    player.playbackState
                    isAlive = true
                } catch (_: Exception) {
                    Log.e("UNITV_DEBUG", "PlayerHolder: Thread morta detectada, reiniciando...")
                    PlayerHolder.release()
                }
            }

            // 2. Se morreu ou está nulo, forçamos a criação do player
            if (!isAlive || player == null) {
                Log.d("UNITV_DEBUG", "PlayerHolder: Criando nova instância.")
                // Built on applicationContext and stored in PlayerHolder, so it is not bound to
                // this activity.
                player = ExoPlayer.Builder(applicationContext).build()
                PlayerHolder.player = player
            }

            // 3. Vincula visão e sinaliza que estamos prontos
            this.player = player
            playerView.player = this.player
            this.player?.addListener(playerListener)
            listenerAttached = true
            // The activity is on the shared player again, so later playChannel calls take the
            // shared path and onStop only detaches.
            playerReleased = false

            // 4. Só chama o prepare se houver algo para tocar, ou se o player compartilhado está em outro canal
            val playingUrl = this.player?.currentMediaItem?.localConfiguration?.uri?.toString()
            // Returning to the same channel while the player is buffering or playing keeps it
            // going without a new prepare. An idle or ended player, or a different URL, triggers
            // prepareAndPlay.
            if (this.player?.playbackState == Player.STATE_IDLE || this.player?.playbackState == Player.STATE_ENDED || playingUrl != primaryUrl) {
                primaryUrl?.let { prepareAndPlay(it) }
            }

        } catch (e: Exception) {
            Log.e(logTag, "Erro ao iniciar player no onStart: ${e.message}")
            recreatePlayer()
        }
    }

    /**
     * Detaches from whichever player is bound. A local player is released here, while the shared
     * one keeps its state in PlayerHolder.
     */
    override fun onStop() {
        super.onStop()
        Log.d(logTag, "PlayerActivity: onStop - Desvinculando visão")

        // Limpa runnable de overlay se tiver algum agendado
        cancelPendingHide()

        if (listenerAttached) {
            player?.removeListener(playerListener)
            listenerAttached = false
        }

        // Desconecta view; o player local (recriado após falha) não está no PlayerHolder, então é liberado
        if (playerReleased) player?.release()
        playerView.player = null
        player = null
    }

    override fun onPause() {
        super.onPause()

        // Only a local player on SDK 23 or lower is released here. Its position is saved into
        // resumePosition first, for the rebuild in onResume.
        val keepReleaseForPip = playerReleased && Build.VERSION.SDK_INT <= 23

        // No padrão atual, não tocamos no player aqui
        // Mantemos o player vivo pelo PlayerHolder
        // Só liberamos o player local em SDK antiga

        if (keepReleaseForPip) {
            val player = player
            if (player != null) {
                // guarda a posição atual se quiser usar depois
                resumePosition = player.currentPosition

                // pausa, remove listener e libera recursos
                player.pause()
                player.removeListener(playerListener)
                player.release()
            }
            this.player = null
        }

        // Cancela overlays que não fazem sentido em background
        cancelPendingHide()
    }

    /**
     * Clearing the keep-screen-on flag and the reference does not release the shared player.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Matamos qualquer runnable de hide pendente
        cancelPendingHide()

        // Remove a flag de tela ligada
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Limpa referência Kotlin
        player = null
    }

    /**
     * Pushes the five guide fields to their views; blank ones are hidden.
     */
    fun refreshEpgViews() {
        setTextOrHide(txtEpgAgora, epgAgora)
        setTextOrHide(txtEpgProximo, epgProximo)
        setTextOrHide(txtEpgProximo2, epgProximo2)
        setTextOrHide(txtEpgProximo3, epgProximo3)
        setTextOrHide(txtSynopsis, synopsis)
    }

    /**
     * Example: the current name ESPN HD normalizes to ESPN. ESPN FHD matches exactly and ESPN 2 HD
     * (normalized to ESPN 2) matches by prefix, so they land under FHD and HD. Each quality list
     * keeps first-seen order and drops repeated stream ids.
     */
    fun buildQualityOptions(): Map<VideoQuality, List<LiveStream>> {
        val streams = AppCache.liveStreams
        val currentName = currentChannelStream?.name ?: channelName
        val base = normalizeChannelName(currentName)
        // An empty name or an empty cache gives an empty map, which cycleQuality reports as
        // unavailable and showQualityOverlay shows as no icons.
        if (base.isBlank() || streams.isEmpty()) return emptyMap()

        // Reset posições quando muda de canal
        if (lastQueryName != base) {
            lastQueryName = base
            qualityPositions.clear()
        }

        // 1) Matching menos “engordador”
        val matches = streams.filter { stream ->
            val n = normalizeChannelName(stream.name)
            // Matching is loose in both directions: either normalized name may be a prefix or a
            // substring of the other.
            n == base ||
                    n.startsWith(base) ||
                    base.startsWith(n) ||
                    n.contains(base) ||
                    base.contains(n)
        }
        if (matches.isEmpty()) return emptyMap()

        // 2) Agrupa por qualidade (apenas essas 4), dedupe por streamId
        val grouped = LinkedHashMap<VideoQuality, ArrayList<LiveStream>>()

        // A LinkedHashMap keeps the qualities in the order they are first seen.
        matches.forEach { stream ->
            val q = qualityFromName(stream.name)
            val list = grouped.getOrPut(q) { ArrayList() }

            // Dedupe na fonte
            val exists = list.any { it.streamId == stream.streamId }
            if (!exists) list.add(stream)
        }

        // 3) Só guarda quem tiver opção
        val options = grouped.mapValues { it.value.toList() }
            .filter { it.value.isNotEmpty() }

        Log.d(
            logTag,
            "buildQualityOptionsForCurrent: base=$base matches=${matches.size} counts=" +
                    options.entries.joinToString { "${it.key}:${it.value.size}" }
        )

        return options
    }

    /**
     * Also clears overlayVisibleFlag; with nothing scheduled, a call only resets the flag.
     */
    fun cancelPendingHide() {
        overlayVisibleFlag = false
        hideRunnable?.let { mainHandler.removeCallbacks(it) }
        hideRunnable = null
    }

    companion object {
        /**
         * Turns HTML entities and tags into plain text through Html.fromHtml, using the overload
         * with flags from API 24; on an exception the input comes back unchanged.
         */
        private fun decodeHtmlText(text: String): String {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim()
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(text).toString().trim()
                }
            } catch (_: Exception) {
                text
            }
        }

        /**
         * Example: [BR] Globo HD (Alt) is uppercased, loses its bracketed parts and the trailing
         * HD, and ends as GLOBO.
         */
        fun normalizeChannelName(raw: String?): String {
            if (raw.isNullOrBlank()) return ""
            var n = raw.uppercase()
            // Remove conteúdos entre [..] ou (..)
            n = n.replace(Regex("\\[.*?\\]"), " ")
            // The separator rules below turn dots into spaces before the H.265 rule runs, so H.265
            // is actually removed as H 265 by the " 265" rule.
            n = n.replace(Regex("\\(.*?\\)"), " ")
            // Remove separadores comuns e qualidades
            n = n.replace("|", " ")
                .replace("-", " ")
                .replace("_", " ")
                .replace(".", " ")
                .replace(",", " ")
                .replace("H.265", " ")
                .replace("H265", " ")
                .replace("HEVC", " ")
                .replace(" 265", " ")
            // Remove qualidades seguidas de número (ex: HD1, FHD0, SD1)
            n = n.replace(Regex("\\b(HD|FHD|SD|HEVC|H265|H\\.265)\\s*0*\\d+\\b"), " ")
            // Example: CANAL FHD1 loses FHD1 to the regex above and becomes CANAL. Bare HD and SD
            // are removed anywhere, including inside a word, after their spaced forms.
            n = n.replace(" FULLHD", " ")
                .replace(" FULL HD", " ")
                .replace(" FHD", " ")
                .replace(" HD", " ")
                .replace(" SD", " ")
                .replace("FULLHD", " ")
                .replace("FULL HD", " ")
                .replace("FHD", " ")
                .replace("HD", " ")
                .replace("SD", " ")
                .replace("1080P", " ")
                .replace("1080", " ")
                .replace("720P", " ")
                .replace("720", " ")
                .replace("480P", " ")
                .replace("480", " ")
                .replace("4K", " ")
                .replace("UHD", " ")
            // Collapses the spaces left by the removals and trims, so names that differ only in
            // tags compare equal.
            n = n.replace(Regex("\\s+"), " ").trim()
            return n
        }

        @JvmStatic
        fun qualityFromName(name: String?): VideoQuality {
            // Checks run from HEVC down, and FHD must come before HD because FHD contains HD.
            // Example: Globo FHD H265 is HEVC, Globo 1080 is FHD, and a name with no marker is SD.
            val n = (name ?: "").uppercase()
            return when {
                n.contains("HEVC") || n.contains("265") || n.contains("H.265") -> VideoQuality.HEVC
                n.contains("FHD") || n.contains("FULLHD") || n.contains("1080") -> VideoQuality.FHD
                n.contains("HD") || n.contains("720") -> VideoQuality.HD
                else -> VideoQuality.SD
            }
        }

        /**
         * Focus highlighting is left to FocusStyleListener; icons start at 0.65 alpha.
         */
        private fun applyFocusStyle(view: View) {
            view.onFocusChangeListener = FocusStyleListener()
            view.alpha = 0.65f
        }

        /**
         * Hiding a view does not clear its old text.
         */
        private fun setTextOrHide(view: TextView, text: String) {
            if (text.isBlank()) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                view.text = text
            }
        }

        /**
         * Guide timestamps are in seconds and are multiplied by 1000 for Date; a formatting
         * failure shows --:--.
         */
        private fun formatEpgTime(fmt: SimpleDateFormat, timestampSeconds: Long): String {
            return try {
                val date = Date(timestampSeconds * 1000)
                fmt.format(date)
            } catch (_: Exception) {
                "--:--"
            }
        }

        /**
         * A trimmed value whose length is a multiple of 4 and that uses only Base64 characters is
         * tried as Base64. Short plain words can pass this test too; when the decoded bytes are
         * not valid UTF-8, the strict decoder throws and the value goes to the plain path.
         */
        private fun decodeEpgText(raw: String?): String {
            if (raw.isNullOrBlank()) return ""
            val trimmed = raw.trim()
            if (trimmed.length % 4 == 0 && trimmed.matches(Regex("^[A-Za-z0-9+/=\\r\\n]+$"))) {
                try {
                    val decoded = Base64.decode(trimmed, Base64.DEFAULT)
                    val text = Charsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(decoded)).toString().trim()
                    val unescaped = decodeHtmlText(text)
                    // Falls back from the unescaped text to the decoded text, and then to the raw
                    // value, whenever the earlier result is blank.
                    return unescaped.ifBlank { text.ifBlank { trimmed } }
                } catch (_: Exception) {
                    // not base64
                }
            }
            // Plain values only go through HTML unescaping.
            return decodeHtmlText(trimmed)
        }
    }
}
