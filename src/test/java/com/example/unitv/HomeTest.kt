/*
 * Robolectric tests of the home screen, MainActivity. They cover the movie and series rows with
 * the chosen title, and events whose dialog lists the matching channels and opens
 * LightPlayerActivity. They also cover the light player's switch to its TS fallback, how
 * FilterStreamsTask splits and matches terms, and the guards that apply details only to the title
 * still shown. The last ones test searchTerms and the TMDB details fetched through the panel. home
 * logs in, caches the panel data and waits for the content list to fill, while laidOut and texts
 * turn the rows into their first non-empty texts.
 */
package com.example.unitv

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.channels.async.FilterStreamsTask
import app.channels.async.MetaInfo
import app.channels.async.MetaTitleUpdater
import app.channels.async.OverviewTextUpdater
import com.example.unitv.activities.LightPlayerActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.AppCache
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val panel = StandIn()

    @After
    fun stop() = panel.close()

    private fun home(): MainActivity {
        panel.loginAndCache()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerContent).adapter!!.itemCount > 0 }
        return activity
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 8000)
        return list
    }

    /**
     * Searches the views depth first for the first non-empty TextView text; a row with none gives
     * an empty string.
     */
    private fun firstText(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).map { firstText(view.getChildAt(it)) }.firstOrNull { it.isNotEmpty() }.orEmpty()
        else -> ""
    }

    private fun texts(list: RecyclerView) = (0 until list.childCount).map { firstText(list.getChildAt(it)) }

    @Test
    fun showsMoviesAndSeriesAndTheChosenTitle() {
        val activity = home()
        val list = laidOut(activity.findViewById(R.id.recyclerContent))
        val shown = texts(list)
        // The rows are a Filmes header, then every movie, then a Séries header, so the series
        // header sits at the movie count plus 1.
        assertEquals("Filmes", shown[0])
        assertEquals(AppCache.vodStreams[0].name, shown[1])
        assertEquals("Séries", shown[AppCache.vodStreams.size + 1])
        // Clicking the first movie shows its name as the title.
        list.getChildAt(1).performClick()
        assertEquals(AppCache.vodStreams[0].name, activity.titleView!!.text.toString())
    }

    private fun chooseEvent(activity: MainActivity, index: Int) {
        val events = activity.findViewById<ListView>(R.id.listEvents)
        events.performItemClick(null, index, index.toLong())
    }

    @Test
    fun anEventListsTheUsersChannelsThatShowItAndOneOpensTheLightPlayer() {
        val activity = home()
        chooseEvent(activity, 0)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's content view is a RecyclerView, and its adapter is set only once the
        // matching channels are found.
        val list = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        waitUntil { list.adapter != null }
        val names = texts(laidOut(list))
        // Only channels from the user's own list that show the event are listed.
        assertEquals(listOf("Premiere 2 FHD", "Premiere Clubes HD", "SporTV 2 HD", "SporTV HD"), names)
        list.getChildAt(0).performClick()
        // Picking a channel closes the dialog and starts LightPlayerActivity with that stream's
        // .m3u8 URL, its .ts fallback and its name.
        assertTrue(!dialog.isShowing)
        val intent = shadowOf(activity).nextStartedActivity
        val id = AppCache.liveStreams.first { it.name == names[0] }.streamId
        assertEquals("${panel.url}/live/demo/demo/$id.m3u8", intent.getStringExtra("EXTRA_URL"))
        assertEquals("${panel.url}/live/demo/demo/$id.ts", intent.getStringExtra("EXTRA_FALLBACK"))
        assertEquals(names[0], intent.getStringExtra("EXTRA_NAME"))
        val player = Robolectric.buildActivity(LightPlayerActivity::class.java, Intent(intent)).setup()
        // The light player must request the HLS URL from the panel before it is paused and
        // stopped.
        waitUntil { panel.asked("/live/demo/demo/$id.m3u8") }
        player.pause().stop()
    }

    @Test
    fun theLightPlayerShowsTheNameAndTurnsToTheFallbackOnAnError() {
        val base = "${panel.url}/live/demo/demo/1063"
        val intent = Intent(RuntimeEnvironment.getApplication(), LightPlayerActivity::class.java)
            .putExtra("EXTRA_URL", "$base.m3u8").putExtra("EXTRA_FALLBACK", "$base.ts").putExtra("EXTRA_NAME", "Canal Sem HLS HD")
        val player = Robolectric.buildActivity(LightPlayerActivity::class.java, intent).setup()
        assertEquals("Canal Sem HLS HD", player.get().findViewById<TextView>(R.id.txtLightName).text.toString())
        // After an error on the .m3u8 URL, the player must request the .ts URL; each check
        // advances the main looper by 0.5 s, for up to 30 s, so that retries and timers can run.
        waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); panel.asked("/1063.ts") }
        player.pause().stop()
    }

    @Test
    fun anEventWithNoChannelToastsAndCloses() {
        val activity = home()
        // The third event matches no channel, so a toast appears and the dialog closes.
        chooseEvent(activity, 2)
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil { !dialog.isShowing }
        assertEquals("Canais não localizados na sua lista.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun labelsSplitIntoTermsWithAliasesAndExcludedChannelsDrop() = runBlocking {
        val activity = home()
        // Replaces the cached channels so that matching is checked against six known names.
        AppCache.liveStreams = listOf(
            LiveStream(1, "Disney Premium HD"), LiveStream(2, "Disney+ 4K"), LiveStream(3, "Premiere Clubes"),
            LiveStream(4, "Sport Premium HD"), LiveStream(5, "Sport Premiere HD"), LiveStream(6, "Canal XXX Sport Premium"),
        )
        // One label with the separators |, ; and / gives the terms DISNEY PREMIUM, sport premium,
        // PPV and YouTube. Ids 2 and 3 match although neither name holds a term as written, 6
        // drops with XXX in its name, and the order must be exactly 1, 2, 3, 5, 4.
        val found = FilterStreamsTask(activity, listOf("DISNEY PREMIUM | sport premium ; PPV / YouTube")).run()
        assertEquals(listOf(1, 2, 3, 5, 4), found.map { it.streamId })
    }

    @Test
    fun detailsApplyOnlyWhileTheSameTitleIsShownAndSearchTermsDropTagsAndYear() = runBlocking {
        val activity = home()
        // The title shown is Duna, so the updates for Outro leave the meta and the overview empty,
        // while the updates for Duna fill them, with the meta as year • ★ rating.
        activity.titleView!!.text = "Duna"
        MetaTitleUpdater(activity, "Outro", MetaInfo("1999", 5.0), false)
        OverviewTextUpdater(activity, "Outro", "texto velho")
        assertEquals("", activity.findViewById<TextView>(R.id.txtMeta).text.toString())
        assertEquals("", activity.overviewView!!.text.toString())
        MetaTitleUpdater(activity, "Duna", MetaInfo("2021", 7.8), false)
        OverviewTextUpdater(activity, "Duna", "Paul Atreides")
        assertEquals("2021 • ★ 7.8", activity.findViewById<TextView>(R.id.txtMeta).text.toString())
        assertEquals("Paul Atreides", activity.overviewView!!.text.toString())
        // searchTerms drops the [4K] tag and takes the year from parentheses or from after a dash;
        // a number such as 2049 that is part of the title stays in it and gives no year.
        assertEquals(Pair("Duna", "2021"), MainActivity.searchTerms("Duna [4K] (2021)"))
        assertEquals(Pair("Tropa de Elite", "2007"), MainActivity.searchTerms("Tropa de Elite - 2007"))
        assertEquals(Pair("Blade Runner 2049", null), MainActivity.searchTerms("Blade Runner 2049"))
    }

    @Test
    fun aChosenTitleShowsItsTmdbDetailsFromTheSettingsAddressAndAnUnknownOneOnlyItsTitle() {
        val activity = home()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerContent)
        val meta = activity.findViewById<TextView>(R.id.txtMeta)
        // Clicks a row and checks that the title now shows that row's text.
        fun choose(row: Int) = laidOut(list).getChildAt(row).performClick().also { assertEquals(texts(list)[row], activity.titleView!!.text.toString()) }
        // Rows 1 and 12 are titles the panel's TMDB answers know; only the text before the first "
        // de" is compared, so long overviews are checked by their start.
        for ((row, details, backdrop) in listOf(Triple(1, "2019 • ★ 7.6: Um assassino", "irlandes"), Triple(12, "2016 • ★ 8.6: Quando um garoto", "stranger"))) {
            choose(row)
            waitUntil { activity.overviewView!!.text.isNotEmpty() && meta.text.isNotEmpty() }
            assertEquals(details, "${meta.text}: ${activity.overviewView!!.text}".substringBefore(" de"))
            // The home shows a backdrop only while its title is on screen, so the next title waits for this one's.
            waitUntil { panel.asked("/tmdb/img/$backdrop-backdrop.png") }
        }

        // Row 3 is unknown: after three searches with query Bird and a further 0.5 s, the meta,
        // the overview and the backdrop all stay empty.
        choose(3)
        waitUntil { panel.requests.count { it.contains("/tmdb/3/search/") && it.contains("query=Bird") } == 3 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("", ""), listOf(meta.text.toString(), activity.overviewView!!.text.toString()))
        assertEquals(null, activity.backdropView.drawable)
    }
}
