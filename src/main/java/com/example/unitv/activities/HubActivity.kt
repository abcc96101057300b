/*
 * Builds a provider's screen from catalogue data. HubModel keeps the series and movies whose
 * category names contain the provider string, loading them once per ViewModel. onCreate binds two
 * horizontal poster rows and fills the vertical list with movies, and PosterClickHandler routes a
 * series to openSeries and a movie to playMovie. openSeries fetches episodes through Retrofit and
 * lists season labels that select episodes, and play builds the stream URL from the stored
 * account.
 */
package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CatalogAdapter
import app.adapters.ContentAdapter
import app.adapters.VodStreamAdapter
import app.channels.async.PosterClickHandler
import app.channels.async.StreamNameFilter
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppCache
import com.example.unitv.utils.ChannelLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A provider's hub (NetflixActivity, ParamountActivity, StarActivity): the provider's series as
 * numbered posters, its movies as numbered cards and as a list with the resume progress. A series
 * shows its seasons, a season its episodes; a movie or an episode plays in LightPlayerActivity.
 */
abstract class HubActivity(private val provider: String) : AppCompatActivity() {
    /**
     * Each subclass supplies its ViewModel, which keeps the loaded lists across activity
     * recreation.
     */
    abstract val viewModelHolder: Lazy<HubModel>

    private lateinit var listTitle: TextView
    private lateinit var seasonsList: RecyclerView
    private lateinit var itemsList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub)
        findViewById<TextView>(R.id.txtHubTitle).text = provider
        listTitle = findViewById(R.id.txtListTitle)
        seasonsList = findViewById(R.id.recyclerSeasons)
        itemsList = findViewById(R.id.recyclerList)

        val model = viewModelHolder.value
        // load must run before the adapters take model.series and model.movies, since they get the
        // lists as they are at that moment.
        model.load(this, provider)
        val seriesPosters = ContentAdapter(PosterClickHandler(this))
        seriesPosters.items = model.series
        val movieCards = ContentAdapter(PosterClickHandler(this), 0)
        movieCards.items = model.movies
        bind(R.id.recyclerSeries, seriesPosters, RecyclerView.HORIZONTAL)
        bind(R.id.recyclerTop, movieCards, RecyclerView.HORIZONTAL)
        seasonsList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        itemsList.layoutManager = LinearLayoutManager(this)
        // The list starts with the provider's movies, and each click plays the movie.
        showList(model.movies) { playMovie(it as VodStream) }
    }

    override fun onResume() {
        super.onResume()
        // Back from the player: the list's resume progress may have changed.
        itemsList.adapter?.notifyDataSetChanged()
    }

    private fun bind(listId: Int, adapter: RecyclerView.Adapter<*>, orientation: Int) {
        val list = findViewById<RecyclerView>(listId)
        list.layoutManager = LinearLayoutManager(this, orientation, false)
        list.adapter = adapter
    }

    /**
     * Each call makes a new adapter, so switching between movies and episodes replaces the whole
     * list.
     */
    private fun showList(items: List<VodStream>, onClick: (Any?) -> Any?) {
        val adapter = VodStreamAdapter(onClick)
        adapter.items = items
        itemsList.adapter = adapter
    }

    fun playMovie(movie: VodStream) = play("movie", movie)

    /** Fetches the series' episodes and lists its seasons; the first season's episodes show at once. */
    fun openSeries(series: Series) {
        listTitle.text = series.name
        lifecycleScope.launch {
            // Any failure, or a missing body, leaves info null, which gives no seasons and an
            // empty episode list.
            val info = try {
                withContext(Dispatchers.IO) { RetrofitClient.api.getSeriesInfo(pref("username"), pref("password"), series.seriesId).body() }
            } catch (e: Exception) {
                null
            }
            val seasons = info?.episodes.orEmpty().mapValues { (_, episodes) -> episodes.map { it.toVodStream() } }
            // Labels sort numerically, with non-numeric labels last; "10", "2", "x" become "2",
            // "10", "x".
            val labels = seasons.keys.sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }
            // The season rows use StreamNameFilter's season mode, which looks up the chosen label
            // in seasons and shows that season's episodes.
            seasonsList.adapter = CatalogAdapter(labels, StreamNameFilter(this@HubActivity, seasons))
            seasonsList.visibility = View.VISIBLE
            // Without seasons, this shows an empty list.
            showEpisodes(labels.firstOrNull()?.let { seasons[it] }.orEmpty())
        }
    }

    fun showEpisodes(episodes: List<VodStream>) = showList(episodes) { play("series", it as VodStream) }

    private fun play(kind: String, item: VodStream) {
        val uri = pref("baseUrl").toUri()
        // A movie with streamId 7 and no containerExtension becomes
        // <scheme>://<authority>/movie/<username>/<password>/7.mp4; episodes use "series" in place
        // of "movie".
        val url = "${uri.scheme}://${uri.authority}/$kind/${pref("username")}/${pref("password")}/${item.streamId}.${item.containerExtension ?: "mp4"}"
        startActivity(
            Intent(this, LightPlayerActivity::class.java).putExtra("EXTRA_URL", url).putExtra("EXTRA_NAME", item.name)
                .putExtra("EXTRA_RESUME_ID", "${item.streamId}")
        )
    }

    /**
     * Missing keys read as empty strings, so URLs are still built without an account.
     */
    private fun pref(key: String) = getSharedPreferences("UnitVPrefs", MODE_PRIVATE).getString(key, "").orEmpty()

    /** The provider's series and movies: those whose category name holds the provider's name. */
    class HubModel : ViewModel() {
        var series: List<Series> = emptyList()
        var movies: List<VodStream> = emptyList()
        // Guards load so that a recreated activity sharing this ViewModel does not filter again.
        private var loaded = false

        fun load(activity: HubActivity, provider: String) {
            if (loaded) return
            loaded = true
            // Each source falls back to ChannelLoader when the cache is empty, and a null result
            // from it becomes an empty list.
            val seriesCategories = AppCache.seriesCategories.ifEmpty { ChannelLoader.loadSeriesCategories(activity).orEmpty() }
                .associate { it.categoryId to it.categoryName }
            val vodCategories = AppCache.vodCategories.ifEmpty { ChannelLoader.loadVodCategories(activity).orEmpty() }
                .associate { it.categoryId to it.categoryName }
            // Items are matched by category id, so an item counts only if its categoryId is a key
            // of a matching category.
            val seriesIds = providerCategories(seriesCategories, provider)
            val vodIds = providerCategories(vodCategories, provider)
            series = AppCache.series.ifEmpty { ChannelLoader.loadSeries(activity).orEmpty() }.filter { it.categoryId in seriesIds }
            movies = AppCache.vodStreams.ifEmpty { ChannelLoader.loadVodStreams(activity).orEmpty() }.filter { it.categoryId in vodIds }
        }
    }

    /**
     * With names {"1" to "Star Séries", "2" to "Drama"} and provider "star", the result is {"1"};
     * null names never match.
     */
    companion object {
        /** The ids of the categories whose name holds [provider], in any case. */
        fun providerCategories(names: Map<String?, String?>, provider: String): Set<String?> =
            names.filterValues { it?.contains(provider, ignoreCase = true) == true }.keys
    }
}
