/*
 * Robolectric tests of the live-channel list in CanaisActivity and of CatalogAdapter. They cover
 * the grouping of streams into one LogicalChannel per channel and the favourite star, which is
 * read from the favorites set in UnitVPrefs. They also cover the play intent with its HLS and TS
 * URLs, how the highlight follows a channel when a new list arrives, the empty list when nothing
 * is synced, and a long press that toggles a favourite which PlayerActivity's lists show as well.
 * Rows exist as child views only after the RecyclerView is measured and laid out, so every check
 * of rows lays it out first.
 */
package com.example.unitv

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CatalogAdapter
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CanaisTest {
    private val panel = StandIn()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = panel.close()

    /**
     * Measures the list and lays it out in a 1000 by 4000 area, so that its visible rows become
     * child views that can be read and clicked.
     */
    private fun rows(activity: CanaisActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerChannels)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return list
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun listsOneRowPerChannelWithItsFavouriteMarkAndPlaysIt() {
        panel.loginAndCache()
        // Favourites are stream ids kept as strings; 1011 must mark the SPORTV row and no other.
        app.getSharedPreferences("UnitVPrefs", 0).edit().putStringSet("favorites", setOf("1011")).commit()
        val controller = Robolectric.buildActivity(CanaisActivity::class.java).setup()
        val activity = controller.get()
        waitUntil { activity.adapter.itemCount > 0 }
        @Suppress("UNCHECKED_CAST")
        val channels = activity.adapter.items as List<LogicalChannel>
        // The four ESPN variants fold into the first channel in this order, and ESPN appears as
        // one row only.
        assertEquals(listOf("ESPN SD", "ESPN HD", "ESPN FHD", "ESPN H265"), channels[0].streams.map { it.name })
        assertEquals(1, channels.count { it.displayName == "ESPN" })
        val list = rows(activity)
        val espn = list.getChildAt(0)
        assertEquals("ESPN", text(espn, R.id.tvChannelName))
        assertEquals("Categoria ID: 1", text(espn, R.id.tvChannelSubtitle))
        // The visibility of every row's star; exactly one of them must be VISIBLE.
        val stars = (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.ivFavorite).visibility }
        assertEquals(listOf(View.VISIBLE), stars.filter { it == View.VISIBLE })
        assertEquals("SPORTV", text(list.getChildAt(stars.indexOf(View.VISIBLE)), R.id.tvChannelName))

        // Marking 1001 as a favourite and pausing and resuming must refresh the stars without
        // rebuilding the activity; the star is read again from the same row view.
        app.getSharedPreferences("UnitVPrefs", 0).edit().putStringSet("favorites", setOf("1001")).commit()
        controller.pause().resume()
        rows(activity)
        val star = espn.findViewById<View>(R.id.ivFavorite)
        assertEquals(View.VISIBLE, star.visibility)
        assertEquals("Canal favorito", star.contentDescription)

        // A click starts the player with stream 1001, giving .m3u8 as the primary URL and .ts as
        // the fallback.
        espn.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("${panel.url}/live/demo/demo/1001.m3u8", intent.getStringExtra("extra_primary_url"))
        assertEquals("${panel.url}/live/demo/demo/1001.ts", intent.getStringExtra("extra_fallback_url"))
    }

    @Test
    fun aNewListKeepsTheHighlightOnTheSameChannel() {
        // A bare adapter with an empty handler checks only how the highlight moves.
        val adapter = CatalogAdapter { }
        val a = LogicalChannel("A", listOf(LiveStream(1, "A")))
        val b = LogicalChannel("B", listOf(LiveStream(2, "B")))
        adapter.setItems(listOf(a, b))
        adapter.selectedIndex = 1
        // B moves from index 1 to index 0 and gains a stream, yet it stays highlighted; a list
        // without B then clears the highlight to -1.
        adapter.setItems(listOf(b.copy(streams = b.streams + LiveStream(3, "B HD")), LogicalChannel("C", emptyList()), a))
        assertEquals(0, adapter.selectedIndex)
        adapter.setItems(listOf(a))
        assertEquals(-1, adapter.selectedIndex)
    }

    @Test
    fun withNothingSyncedTheListIsEmpty() {
        val activity = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        // Waits for the view model's channels to become non-null, so a count of 0 means an empty
        // result and not a list still loading.
        waitUntil { activity.viewModelHolder.value.channels.value != null }
        assertEquals(0, activity.adapter.itemCount)
    }

    @Test
    fun aLongPressTogglesTheFavouriteThatThePlayersFavouritesList() {
        panel.loginAndCache()
        val activity = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        waitUntil { activity.adapter.itemCount > 0 }
        val espn = rows(activity).getChildAt(0)
        val star = espn.findViewById<View>(R.id.ivFavorite)
        assertEquals(View.GONE, star.visibility)
        // The long press must add the favourite, and the same star view turns VISIBLE.
        espn.performLongClick()
        rows(activity)
        assertEquals(View.VISIBLE, star.visibility)

        espn.performClick()
        // Opens PlayerActivity with the intent from the click; DPAD_LEFT brings up its categories,
        // and the first category lists the four ESPN streams.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        val categories = player.findViewById<RecyclerView>(R.id.recyclerCategorias)
        waitUntil { categories.childCount > 0 }
        categories.getChildAt(0).performClick()
        val streams = player.findViewById<RecyclerView>(R.id.recyclerCanais)
        waitUntil { streams.childCount > 0 }
        assertEquals(listOf("ESPN SD", "ESPN HD", "ESPN FHD", "ESPN H265"), (0 until streams.childCount).map { text(streams.getChildAt(it), R.id.tvChannelName) })
        val hd = streams.getChildAt(1)
        // The stream marked by the long press in the channel list, ESPN HD, shows its star in the
        // player as well.
        assertEquals(View.VISIBLE, hd.findViewById<View>(R.id.ivFavorite).visibility)
        // A long press in the player removes that favourite, and its star goes once the list is
        // refreshed.
        hd.performLongClick()
        waitUntil { hd.findViewById<View>(R.id.ivFavorite).visibility == View.GONE }

        // A second long press on the channel row clears the star, and the favorites set ends
        // empty.
        espn.performLongClick()
        rows(activity)
        assertEquals(View.GONE, star.visibility)
        assertEquals(emptySet<String>(), app.getSharedPreferences("UnitVPrefs", 0).getStringSet("favorites", null))
    }
}
