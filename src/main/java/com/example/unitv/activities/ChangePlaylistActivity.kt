/*
 * Fetches the app-info document with OkHttp and Gson and lists its playlists by name. On a choice,
 * it writes the playlist's panel, username and password to "UnitVPrefs" and restarts at
 * SplashActivity. onCreate shows the spinner, launches one refresh and starts a poll loop that
 * runs only while the activity is started.
 */
package com.example.unitv.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.channels.async.ApplyAppInfoRunnable
import app.channels.async.ChangePlaylistPollLoop
import app.channels.async.ChangePlaylistRunnable
import app.channels.async.PlaylistRefreshTask
import app.channels.async.PlaylistUrlUpdateTask
import app.channels.async.ToggleLoadingTask
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** Lists the playlists that the app-info service offers; choosing one stores its account. */
class ChangePlaylistActivity : AppCompatActivity() {
    private lateinit var progressBar: ProgressBar
    private lateinit var listView: ListView
    /**
     * Starts empty, so a click can only reach an index that applyAppInfo has already listed.
     */
    private var playlists: List<AppInfoModel.UrlModel> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_playlist)
        progressBar = findViewById(R.id.progressPlaylists)
        listView = findViewById(R.id.listPlaylists)
        listView.setOnItemClickListener { _, _, position, _ ->
            val chosen = playlists[position]
            // The choice is handled in lifecycleScope, so it is cancelled if the activity is
            // destroyed first.
            lifecycleScope.launch { PlaylistUrlUpdateTask(this@ChangePlaylistActivity, chosen).run() }
        }

        ToggleLoadingTask(this).run()
        lifecycleScope.launch { PlaylistRefreshTask(this@ChangePlaylistActivity).run() }
        lifecycleScope.launch {
            // repeatOnLifecycle cancels the loop on stop and restarts it on start, so polling
            // pauses while the screen is hidden.
            repeatOnLifecycle(Lifecycle.State.STARTED) { ChangePlaylistPollLoop(this@ChangePlaylistActivity).run(this) }
        }
    }

    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** Lists the playlists by name; an unchanged answer leaves the list (and its focus) as it is. */
    fun applyAppInfo(info: AppInfoModel) {
        if (info.urls == playlists) return
        playlists = info.urls
        // Each change installs a new adapter, which resets the list's scroll and focus.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, playlists.map { it.name })
    }

    companion object {
        private val http = OkHttpClient()

        /** Fetches the app info from the "appInfoUrl" setting and hands it, or the failure, to the UI thread. */
        suspend fun loadPlaylist(activity: ChangePlaylistActivity, refresh: Boolean) {
            // The stored "appInfoUrl" takes priority; without it, the app_info_url string resource
            // is used.
            val url = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).getString("appInfoUrl", null)
                ?: activity.getString(R.string.app_info_url)
            try {
                val info = withContext(Dispatchers.IO) {
                    // use closes the response on every path, including the thrown non-success
                    // error.
                    http.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                        // A missing body makes !! throw; like a failed call or bad JSON, this
                        // lands in the catch below.
                        Gson().fromJson(response.body()!!.string(), AppInfoModel::class.java)
                    }
                }
                activity.runOnUiThread(ApplyAppInfoRunnable(activity, info, refresh))
            } catch (e: Exception) {
                Log.w("ChangeIBO", "App info indisponível: ${e.message}")
                // Every failure only logs a warning and hands kind 0 to ChangePlaylistRunnable on
                // the UI thread.
                activity.runOnUiThread(ChangePlaylistRunnable(activity, 0))
            }
        }

        /** Stores the panel of the playlist's link (scheme://host:port) and its account, then checks it again. */
        suspend fun updateUrl(activity: ChangePlaylistActivity, urlModel: AppInfoModel.UrlModel) {
            // Only the scheme and authority go to baseUrl; a link with ?username=u&password=p
            // stores u and p, and a missing parameter stores an empty string.
            val link = Uri.parse(urlModel.url)
            activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
                .putString("baseUrl", "${link.scheme}://${link.authority}")
                .putString("username", link.getQueryParameter("username").orEmpty())
                .putString("password", link.getQueryParameter("password").orEmpty())
                .apply()
            // apply updates the in-memory prefs at once, so SplashActivity reads the new account;
            // finish removes this screen from the back stack.
            activity.startActivity(Intent(activity, SplashActivity::class.java))
            activity.finish()
        }
    }
}
