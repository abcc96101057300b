/*
 * Shows live channels as rows. The ViewModel groups AppCache's live streams by normalised name,
 * and its LiveData feeds the adapter through ObserverCallback, while CanaisDataLoader is launched
 * on the IO dispatcher. Choosing a row builds the stream URLs from the stored account and opens
 * PlayerActivity, and on return the rows are rebound with the "fav_changed" payload.
 */
package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CatalogAdapter
import app.channels.async.CallbackObserver
import app.channels.async.CanaisActivityAccessor
import app.channels.async.CanaisDataLoader
import app.channels.async.ObserverCallback
import com.example.unitv.R
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.AppCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The channel list: the synced live streams grouped into one row per channel; a row plays it. */
class CanaisActivity : AppCompatActivity() {

    /**
     * The ViewModel is created lazily from three accessors: CanaisActivityAccessor kinds 1, 0 and
     * 2 supply the store, the factory and the creation extras, in ViewModelLazy's argument order.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModelHolder = ViewModelLazy(
        ChannelsModel::class,
        CanaisActivityAccessor(this, 1) as () -> ViewModelStore,
        CanaisActivityAccessor(this, 0) as () -> ViewModelProvider.Factory,
        CanaisActivityAccessor(this, 2) as () -> CreationExtras,
    )

    lateinit var adapter: CatalogAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_canais)
        adapter = CatalogAdapter { channel -> openChannel(channel as LogicalChannel) }
        val list = findViewById<RecyclerView>(R.id.recyclerChannels)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Observing starts before the loader is launched, so any value the LiveData gets later is
        // shown; observe ties delivery to this activity's lifecycle.
        viewModelHolder.value.channels.observe(this, CallbackObserver(0, ObserverCallback(this)))
        lifecycleScope.launch(Dispatchers.IO) { CanaisDataLoader(this@CanaisActivity) }
    }

    override fun onResume() {
        super.onResume()
        // Back from the player: only the favourite marks may have changed.
        if (adapter.itemCount > 0) adapter.notifyItemRangeChanged(0, adapter.itemCount, "fav_changed")
    }

    /** Plays the channel's first stream: HLS first, TS as the fallback. */
    private fun openChannel(channel: LogicalChannel) {
        // A channel without streams does nothing.
        val stream = channel.streams.firstOrNull() ?: return
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val username = prefs.getString("username", "").orEmpty()
        val password = prefs.getString("password", "").orEmpty()
        val uri = prefs.getString("baseUrl", "").orEmpty().toUri()
        // Only the scheme and authority of baseUrl are kept and any path is dropped, so stream 42
        // gives .../live/<username>/<password>/42, to which .m3u8 and .ts are appended.
        val base = "${uri.scheme}://${uri.authority}/live/$username/$password/${stream.streamId}"
        startActivity(
            Intent(this, PlayerActivity::class.java)
                .putExtra("extra_primary_url", "$base.m3u8")
                .putExtra("extra_fallback_url", "$base.ts")
                .putExtra("extra_channel_name", stream.name)
        )
    }

    /** The channel rows: streams grouped by normalised name, in the order first seen. */
    class ChannelsModel : ViewModel() {
        val channels = MutableLiveData<List<LogicalChannel>>()

        fun loadChannels() {
            // groupBy keeps the order in which each name is first seen, so the same cache always
            // gives the same rows. Setting value directly must happen on the main thread.
            channels.value = AppCache.liveStreams
                .groupBy { PlayerActivity.normalizeChannelName(it.name) }
                .map { (name, streams) -> LogicalChannel(name, streams) }
        }
    }
}
