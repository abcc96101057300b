/*
 * Drives PlayerActivity under Robolectric against a StandIn panel server, launching it with an
 * Intent that carries an .m3u8 primary URL, a .ts fallback URL and a channel name for one stream
 * id. Most tests first fill the app cache with loginAndCache. They then press keys through
 * dispatchKeyEvent, click rows of the category and channel RecyclerViews or enter a PIN in the
 * latest AlertDialog, and check the player's current media URL, toasts, view visibilities and the
 * panel's request log. The main looper is advanced by hand, so posted work such as the stall timer
 * runs when the test chooses.
 */
package com.example.unitv

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import app.channels.async.StallRecoveryRunnable.STALL_TIMEOUT_MS
import channels.VideoQuality
import com.example.unitv.activities.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and its
     * own copy of the panel data, closed in stop.
     */
    private val panel = StandIn()
    /**
     * The helpers below idle this looper so that tasks posted to the main thread run at a point
     * the test chooses.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @After
    fun stop() = panel.close()

    /**
     * setup() runs create, start, postCreate, resume and visible, so the controller holds a
     * resumed activity; the same stream id builds both the .m3u8 and the .ts URL.
     */
    private fun player(streamId: Int, name: String): ActivityController<PlayerActivity> {
        val base = "${panel.url}/live/demo/demo/$streamId"
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("extra_primary_url", "$base.m3u8").putExtra("extra_fallback_url", "$base.ts")
            .putExtra("extra_channel_name", name)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
    }

    private fun launch(streamId: Int, name: String) = player(streamId, name).get()

    private fun live(id: Int, ext: String = "m3u8") = "${panel.url}/live/demo/demo/$id.$ext"
    /**
     * The !! calls make a test fail with NullPointerException when no player, media item or local
     * configuration is set.
     */
    private fun PlayerActivity.playing() = player!!.currentMediaItem!!.localConfiguration!!.uri.toString()
    private fun PlayerActivity.key(code: Int) = dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    /**
     * A view that is not VISIBLE gives an empty string, so the waitUntil checks on txtSynopsis and
     * txtEpgAgora wait until the view is both shown and filled.
     */
    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun idleFor(ms: Long) = looper.idleFor(Duration.ofMillis(ms))

    private fun PlayerActivity.rows(id: Int): Map<String, View> {
        // Idling 100 ms of looper time first lets pending main-thread work, such as a layout pass,
        // run before the children are read.
        idleFor(100)
        val list = findViewById<RecyclerView>(id)
        // Only children the RecyclerView has laid out are seen; a TextView row is keyed by its own
        // text, any other by its tvChannelName child, and duplicate texts keep the last row, while
        // the map keeps the rows' order.
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy {
            (it as? TextView ?: it.findViewById(R.id.tvChannelName)).text.toString()
        }
    }

    private fun PlayerActivity.pick(id: Int, row: String) {
        // getValue throws NoSuchElementException when no laid-out row has that text; the looper is
        // idled after the click so its effects are visible.
        rows(id).getValue(row).performClick()
        looper.idle()
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null if there is
     * none.
     */
    private fun find(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    private fun enterPin(pin: String) {
        // Takes the most recent dialog Robolectric recorded; the callers open it just before by
        // picking a locked channel.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find(dialog.window!!.decorView)!!.setText(pin)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
    }

    /**
     * Sets stall to true on the given stream ids in the panel data; the stall tests call it before
     * loginAndCache and later wait for a /seg/<id>/ request before idling for STALL_TIMEOUT_MS.
     */
    private fun stall(vararg ids: Int) = panel.edit { data ->
        data.getAsJsonArray("live_streams").map { it.asJsonObject }
            .filter { it["stream_id"].asInt in ids }.forEach { it.addProperty("stall", true) }
    }

    @Test
    fun playsTheHlsUrlAndHidesTheSpinnerWhenReady() {
        panel.loginAndCache()
        val activity = launch(1002, "ESPN HD")
        assertEquals(live(1002), activity.playing())
        // waitUntil idles the looper in 20 ms steps with real sleeps between them, failing after
        // 15 seconds by default.
        waitUntil { activity.isPrepared }
        assertEquals(View.GONE, activity.progressBar.visibility)
        assertTrue(panel.asked("/live/demo/demo/1002.m3u8"))
    }

    @Test
    fun aNewLaunchPlaysItsOwnChannelOnTheSharedPlayer() {
        panel.loginAndCache()
        // The first activity is finished before the second launch, which must play its own stream
        // 1011, not 1002.
        launch(1002, "ESPN HD").finish()
        assertEquals(live(1011), launch(1011, "SporTV HD").playing())
    }

    @Test
    fun aLocalPlayerMadeWhenThePlayerIsMissingIsReleasedAtStopAndTheSharedOneTakesOver() {
        panel.loginAndCache()
        val controller = player(1002, "ESPN HD")
        val activity = controller.get()
        // With player cleared, prepareAndPlay must set a new player, which is kept as local to
        // compare after the restart.
        activity.player = null
        activity.prepareAndPlay(live(1002))
        val local = activity.player!!
        waitUntil { activity.isPrepared }
        // Stopping the activity must leave the local player in STATE_IDLE; start and resume must
        // then install a different player playing the same URL.
        controller.pause().stop()
        assertEquals(Player.STATE_IDLE, local.playbackState)
        controller.start().resume()
        assertEquals(live(1002), activity.playing())
        assertTrue(activity.player !== local)
    }

    @Test
    fun leftWithNoChannelsCachedOpensTheEmptyChannelList() {
        // login only stores credentials, so the cache lists that StandIn's init emptied stay
        // empty.
        panel.login()
        val activity = launch(1002, "ESPN HD")
        // dispatchKeyEvent returns true only when the key was handled.
        assertTrue(activity.key(KeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.channel_list_overlay).visibility)
    }

    @Test
    fun failedHlsFallsBackToTsThenRetriesUpToMaxThenToasts() {
        panel.loginAndCache()
        val activity = launch(1061, "Canal Offline")
        // Each poll idles 500 ms of looper time, up to 30 s in all, so the retry and fallback
        // steps can run until the error toast appears.
        waitUntil(30_000) { idleFor(500); ShadowToast.shownToastCount() > 0 }
        assertEquals("Não foi possível reproduzir o canal.", toast())
        // Every retry is used up, the last URL tried is the .ts fallback, and the .m3u8 was also
        // requested.
        assertEquals(activity.maxRetries, activity.retryCount)
        assertEquals(live(1061, "ts"), activity.playing())
        assertTrue(panel.asked("/live/demo/demo/1061.m3u8"))
        assertEquals(View.GONE, activity.progressBar.visibility)
    }

    @Test
    fun enterShowsTheXmltvEpgAndOnlyTheExistingQualities() {
        // Removes stream 1001 from the panel data before caching, which the imgSd view then
        // reflects as GONE while the other three qualities stay VISIBLE.
        panel.edit { data -> data.getAsJsonArray("live_streams").removeAll { it.asJsonObject["stream_id"].asInt == 1001 } }
        panel.loginAndCache()
        val activity = launch(1002, "ESPN HD")
        activity.key(KeyEvent.KEYCODE_ENTER)
        waitUntil { activity.text(R.id.txtSynopsis).isNotEmpty() }
        assertEquals("ESPN", activity.text(R.id.txtInfoChannel))
        // The time in parentheses is matched by pattern, not by value, so the check does not
        // depend on the clock.
        assertTrue(activity.text(R.id.txtEpgAgora).matches(Regex("Agora \\(\\d\\d:\\d\\d\\): SportsCenter")))
        assertTrue(activity.text(R.id.txtEpgProximo).matches(Regex("A seguir \\(\\d\\d:\\d\\d\\): NBA: Lakers x Celtics")))
        assertEquals("Os principais resultados e notícias do esporte.", activity.text(R.id.txtSynopsis))
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.imgSd, R.id.imgHd, R.id.imgFhd, R.id.imgHevc).map { activity.findViewById<View>(it).visibility })
    }

    @Test
    fun qualityOverlaySwitchesToFhdAndASingleStreamStays() {
        panel.loginAndCache()
        val activity = launch(1002, "ESPN HD")
        activity.key(KeyEvent.KEYCODE_ENTER)
        // ENTER opens the overlay, RIGHT moves one step and ENTER picks it; the toast and the URL
        // show the switch to stream 1003.
        activity.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        activity.key(KeyEvent.KEYCODE_ENTER)
        assertEquals("Trocando para: ESPN FHD", toast())
        assertEquals(live(1003), activity.playing())
        waitUntil { activity.text(R.id.txtEpgAgora).startsWith("Agora") }
        // One more ENTER on that single FHD stream must neither toast again nor change the URL, so
        // the toast count stays at 1.
        activity.key(KeyEvent.KEYCODE_ENTER)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(live(1003), activity.playing())
    }

    @Test
    fun qualityCyclesWithinItsGroupAndWraps() {
        panel.loginAndCache()
        val activity = launch(1002, "ESPN HD")
        // cycleQuality moves through the HD group: 1002 to 1005, shown as (2/2), then wraps back
        // to 1002 as (1/2).
        activity.cycleQuality(VideoQuality.HD)
        assertEquals("Trocando para: ESPN 2 HD (2/2)", toast())
        assertEquals(live(1005), activity.playing())
        activity.cycleQuality(VideoQuality.HD)
        assertEquals("Trocando para: ESPN HD (1/2)", toast())
        assertEquals(live(1002), activity.playing())
    }

    @Test
    fun channelOverlayListsFavouritesAndCategoriesAndPlaysAChannel() {
        panel.loginAndCache()
        // Stores 1041 as the only favourite in the app's preferences before launch; Favoritos then
        // lists just CNN Brasil HD.
        RuntimeEnvironment.getApplication().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
            .putStringSet("favorites", setOf("1041")).commit()
        val activity = launch(1002, "ESPN HD")
        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        // The expected lists check both the names and their order.
        assertEquals(listOf("Favoritos", "Esportes", "Notícias", "Filmes 24h", "Adultos"), activity.rows(R.id.recyclerCategorias).keys.toList())
        activity.pick(R.id.recyclerCategorias, "Favoritos")
        assertEquals(listOf("CNN Brasil HD"), activity.rows(R.id.recyclerCanais).keys.toList())
        activity.pick(R.id.recyclerCategorias, "Notícias")
        assertEquals(listOf("CNN Brasil HD", "GloboNews HD"), activity.rows(R.id.recyclerCanais).keys.toList())
        activity.pick(R.id.recyclerCanais, "GloboNews HD")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.channel_list_overlay).visibility)
        assertEquals(live(1042), activity.playing())
    }

    @Test
    fun lockedChannelPlaysOnlyWithTheRightPin() {
        panel.loginAndCache()
        val activity = launch(1002, "ESPN HD")
        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        activity.pick(R.id.recyclerCategorias, "Adultos")
        activity.pick(R.id.recyclerCanais, "XXX Adult")
        // A wrong PIN must leave stream 1002 playing with playWhenReady still true.
        enterPin("1234")
        assertEquals("PIN incorreto. Acesso negado.", toast())
        assertEquals(live(1002), activity.playing())
        assertTrue(activity.player!!.playWhenReady)
        // The category is not picked again, so the reopened list is expected to still show the
        // Adultos channels, and the right PIN then switches to 1051.
        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        activity.pick(R.id.recyclerCanais, "XXX Adult")
        enterPin("0000")
        assertEquals(live(1051), activity.playing())
    }

    @Test
    fun stalledStreamSwitchesToAnotherOfTheSameChannel() {
        stall(1002)
        panel.loginAndCache()
        val activity = launch(1002, "ESPN HD")
        // Waits for a segment request of stream 1002 before starting the stall clock, while the
        // spinner stays shown.
        waitUntil { panel.asked("/seg/1002/") }
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        // Advancing looper time by STALL_TIMEOUT_MS lets the stall check fire; it switches to 1005
        // of the same group.
        idleFor(STALL_TIMEOUT_MS)
        assertEquals("Sinal travado. Trocando para: ESPN 2 HD", toast())
        assertEquals(live(1005), activity.playing())
    }

    @Test
    fun stallWithNoOtherStreamInTheGroupGoesToTheNeighbouringGroup() {
        // Starting on 1004 with 1003 also stalled, the first timeout moves to ESPN FHD and the
        // second to ESPN HD, stream 1002, which is not stalled.
        stall(1003, 1004)
        panel.loginAndCache()
        val activity = launch(1004, "ESPN H265")
        waitUntil { panel.asked("/seg/1004/") }
        idleFor(STALL_TIMEOUT_MS)
        assertEquals("Sinal travado. Trocando para: ESPN FHD", toast())
        waitUntil { panel.asked("/seg/1003/") }
        idleFor(STALL_TIMEOUT_MS)
        assertEquals("Sinal travado. Trocando para: ESPN HD", toast())
        assertEquals(live(1002), activity.playing())
    }

    @Test
    fun aStallAfterAChannelPickedFromTheListSwitchesWithinThePickedChannel() {
        stall(1011)
        panel.loginAndCache()
        val activity = launch(1002, "ESPN HD")
        // ENTER then BACK opens and closes the info overlay before the channel list is used, so
        // the stall follows a list pick rather than the launch.
        activity.key(KeyEvent.KEYCODE_ENTER)
        activity.key(KeyEvent.KEYCODE_BACK)
        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        activity.pick(R.id.recyclerCategorias, "Esportes")
        // Scrolling to position 6 brings lower rows into the laid-out children, which rows needs
        // in order to find SporTV HD.
        activity.findViewById<RecyclerView>(R.id.recyclerCanais).scrollToPosition(6)
        activity.pick(R.id.recyclerCanais, "SporTV HD")
        waitUntil { panel.asked("/seg/1011/") }
        idleFor(STALL_TIMEOUT_MS)
        // The switch stays within the picked channel, going to 1012, rather than to another ESPN
        // stream.
        assertEquals("Sinal travado. Trocando para: SporTV 2 HD", toast())
        assertEquals(live(1012), activity.playing())
    }
}
