package com.example.unitv

import android.content.Context
import android.os.Looper
import playback.PlayerHolder
import com.example.unitv.models.SeriesCategory
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppCache
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** The stand-in panel of stubs/ on a free port, over a copy of its data that a test may change. */
class StandIn : Closeable {
    /**
     * Each instance works on a temporary copy, so edit never touches stubs/panel_data.json.
     */
    private val data = File.createTempFile("panel", ".json").also { File("stubs/panel_data.json").copyTo(it, true) }
    /**
     * Port 0 lets the OS choose a free port; the server reports it on its first line.
     */
    private val process = ProcessBuilder("python3", "stubs/panel_server.py", "--port", "0", "--data", data.path)
        .redirectErrorStream(true).start()
    /** The request lines the stand-in logged, such as "GET /live/demo/demo/1002.m3u8". */
    val requests = CopyOnWriteArrayList<String>()
    val url: String

    init {
        val lines = process.inputStream.bufferedReader()
        // Blocks until that first line arrives; everything after "listening on " is taken as the
        // port.
        url = "http://127.0.0.1:" + lines.readLine().substringAfter("listening on ")
        // Drains the remaining output into requests; an unread pipe could fill and stall the
        // server.
        thread(isDaemon = true) { lines.forEachLine { requests.add(it) } }
        // The host's part: Android creates the manifest's providers at start, Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // AppCache outlives a test, so it is emptied here before each test fills it.
        AppCache.userInfo = null
        AppCache.liveCategories = emptyList()
        AppCache.liveStreams = emptyList()
        AppCache.vodCategories = emptyList()
        AppCache.vodStreams = emptyList()
        AppCache.seriesCategories = emptyList()
        AppCache.series = emptyList()
    }

    fun edit(change: (JsonObject) -> Unit) {
        val json = JsonParser().parse(data.readText()).asJsonObject
        change(json)
        data.writeText(json.toString())
    }

    /** A test's own active account: only tests make the stand-in's account usable. */
    fun activateAccount() = edit {
        val account = it.getAsJsonObject("account")
        account.addProperty("status", "Active")
        // Epoch seconds 30 days ahead: 30 × 86400 = 2,592,000 s.
        account.addProperty("exp_date", (System.currentTimeMillis() / 1000 + 30 * 86400).toString())
    }

    /** Stores the stand-in's account as a chosen playlist does, and points TMDB's settings at the stand-in. */
    fun login(password: String = "demo") {
        RuntimeEnvironment.getApplication().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
            .putString("baseUrl", url).putString("username", "demo").putString("password", password)
            .putString("tmdbApiUrl", "$url/tmdb/3").putString("tmdbImageUrl", "$url/tmdb/img").commit()
    }

    /** Logs in and fills the cache from the stand-in, as a sync and a Splash check leave them. */
    fun loginAndCache() = runBlocking {
        login()
        RetrofitClient.configureRetrofit(url)
        val api = RetrofitClient.api
        // body()!! makes an empty or failed response fail the test at once.
        AppCache.liveCategories = api.getLiveCategories("demo", "demo").body()!!
        AppCache.liveStreams = api.getLiveStreams("demo", "demo").body()!!
        AppCache.vodCategories = api.getVodCategories("demo", "demo").body()!!
        AppCache.vodStreams = api.getVodStreams("demo", "demo").body()!!
        AppCache.series = api.getSeries("demo", "demo").body()!!
        AppCache.seriesCategories = api.getSeriesCategories("demo", "demo").body()!!
            .map { SeriesCategory(it.categoryId, it.categoryName, it.parentId) }
    }

    /**
     * Substring match, so "/seg/1002/" matches any segment under that path.
     */
    fun asked(path: String) = requests.any { it.contains(path) }

    override fun close() {
        process.destroy()
        data.delete()
        PlayerHolder.release()
    }
}

/** Runs the main looper until [done], its clock keeping pace with the app's background work in real time. */
fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // 20 ms of looper time per 20 ms of real sleep keeps the clock in step with background
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        // Throws IllegalStateException "timed out" once the real-time limit passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
