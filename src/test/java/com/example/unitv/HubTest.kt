/*
 * Robolectric tests of the provider hubs built on HubActivity. Netflix shows posters with rank
 * images and ratings, and lists the movies of category 10 with the resume progress taken from
 * vod_resume. It also shows a series' seasons and episodes. Each hub keeps only its own categories
 * of movies and series. A movie played in LightPlayerActivity saves its position, which then shows
 * as progress and is resumed on the next play. Rows are read after each list is laid out in a 4000
 * by 4000 area.
 */
package com.example.unitv

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.activities.HubActivity
import com.example.unitv.activities.LightPlayerActivity
import com.example.unitv.activities.NetflixActivity
import com.example.unitv.activities.ParamountActivity
import com.example.unitv.activities.StarActivity
import com.example.unitv.utils.AppCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HubTest {
    private val panel = StandIn()

    @After
    fun stop() = panel.close()

    private fun <T : HubActivity> hub(type: Class<T>): T {
        panel.loginAndCache()
        return Robolectric.buildActivity(type).setup().get()
    }

    private fun rows(activity: HubActivity, id: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(id)
        list.measure(0, 0)
        list.layout(0, 0, 4000, 4000)
        return list
    }

    /**
     * Reads EXTRA_URL from the next started activity; reading it also takes that intent off the
     * queue.
     */
    private fun played(activity: HubActivity) = shadowOf(activity).nextStartedActivity.getStringExtra("EXTRA_URL")

    @Test
    fun netflixShowsNumberedPostersAndMoviesWithProgressAndPlaysThem() {
        // Positions and durations are in ms: 2001 stands at 30 s of 2 h, and 2002 is past its end,
        // at 9 000 000 of 7 200 000.
        RuntimeEnvironment.getApplication().getSharedPreferences("vod_resume", 0).edit()
            .putLong("vod_2001", 30_000).putLong("vod_dur_2001", 7_200_000)
            .putLong("vod_2002", 9_000_000).putLong("vod_dur_2002", 7_200_000).commit()
        val activity = hub(NetflixActivity::class.java)
        val posters = rows(activity, R.id.recyclerSeries)
        val first = posters.getChildAt(0)
        // The first poster shows its rating as ★ 8.7 and carries the rank_1 image.
        assertEquals("★ 8.7", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(R.drawable.rank_1, shadowOf(first.findViewById<ImageView>(R.id.imgPoster).drawable).createdFromResId)
        // The third top entry has no cover, so its badge shows ic_placeholder.
        val noCover = rows(activity, R.id.recyclerTop).getChildAt(2).findViewById<ImageView>(R.id.imgProviderBadge)
        assertEquals(R.drawable.ic_placeholder, shadowOf(noCover.drawable).createdFromResId)
        val list = rows(activity, R.id.recyclerList)
        assertEquals(AppCache.vodStreams.filter { it.categoryId == "10" }.size, list.childCount)
        val progress = (0 until list.childCount).map { list.getChildAt(it).findViewById<ProgressBar>(R.id.vodProgress) }
        // 30 000 of 7 200 000 is about 0.4% and must show as 1, 2002 is capped at 100, and the
        // third movie has no entry, so its bar is hidden.
        assertEquals(listOf(1, 100, 0), progress.map { if (it.visibility == View.VISIBLE) it.progress else 0 })
        list.getChildAt(0).performClick()
        assertEquals("${panel.url}/movie/demo/demo/2001.mp4", played(activity))

        // Tapping the first poster's overlay opens its series, with two seasons and the three
        // episodes of the first one; choosing Temp. 2 lists its two episodes, and the first of
        // them plays stream 50121.
        first.findViewById<View>(R.id.poster_overlay).performClick()
        val seasons = activity.findViewById<RecyclerView>(R.id.recyclerSeasons)
        waitUntil { seasons.adapter != null }
        val labels = rows(activity, R.id.recyclerSeasons)
        assertEquals(listOf("Temp. 1", "Temp. 2"), (0 until labels.childCount).map { (labels.getChildAt(it) as TextView).text.toString() })
        assertEquals(3, rows(activity, R.id.recyclerList).childCount)
        labels.getChildAt(1).performClick()
        val episodes = rows(activity, R.id.recyclerList)
        assertEquals(2, episodes.childCount)
        episodes.getChildAt(0).performClick()
        assertEquals("${panel.url}/series/demo/demo/50121.mp4", played(activity))
    }

    @Test
    fun eachHubListsOnlyItsProvidersTitles() {
        for ((type, movieCategory, seriesCategory) in listOf(
            Triple(ParamountActivity::class.java, "11", "21"), Triple(StarActivity::class.java, "12", "22"),
        )) {
            // Paramount must take movie category 11 and series 21, and Star 12 and 22.
            val model = hub(type).viewModelHolder.value
            assertEquals(AppCache.vodStreams.filter { it.categoryId == movieCategory }, model.movies)
            assertEquals(AppCache.series.filter { it.categoryId == seriesCategory }, model.series)
        }
    }

    @Test
    fun aMoviePlayedAndLeftShowsItsProgressAndResumesThere() {
        panel.loginAndCache()
        val hub = Robolectric.buildActivity(NetflixActivity::class.java).setup()
        val activity = hub.get()
        rows(activity, R.id.recyclerList).getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The hub is stopped while the player runs and is restarted afterwards, which makes it
        // redraw the progress.
        hub.pause().stop()
        val player = Robolectric.buildActivity(LightPlayerActivity::class.java, intent).setup()
        val exo = player.get().findViewById<PlayerView>(R.id.light_player_view).player!!
        // Advances the main looper by 0.5 s per check until playback is past 30 s.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); exo.currentPosition > 30_000 }
        player.pause().stop()
        val resume = activity.getSharedPreferences("vod_resume", 0)
        val position = resume.getLong("vod_2001", 0)
        // Stopping the player saves both the position and the duration, and the duration must be
        // about 120 000 ms, within 100 ms.
        assertEquals(120_000.0, resume.getLong("vod_dur_2001", 0).toDouble(), 100.0)
        hub.restart().start().resume()
        val progress = rows(activity, R.id.recyclerList).getChildAt(0).findViewById<ProgressBar>(R.id.vodProgress)
        assertEquals(View.VISIBLE, progress.visibility)
        // The progress is position / 1200, which is the percentage of 120 000 ms, truncated.
        assertEquals((position / 1200).toInt(), progress.progress)
        // A new player built from the same intent must start within 100 ms of the saved position.
        val again = Robolectric.buildActivity(LightPlayerActivity::class.java, intent).setup()
        assertEquals(position.toDouble(), again.get().findViewById<PlayerView>(R.id.light_player_view).player!!.currentPosition.toDouble(), 100.0)
        again.pause().stop()
    }
}
