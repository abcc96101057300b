/*
 * Robolectric tests of the account flow: the launch check in SplashActivity, the verdicts of
 * SplashXcValidator on several panel replies, and the sync that SettingsActivity runs. Each test
 * drives the shared panel object through login, activation, edits or closing. It then builds the
 * activity, waits for its background work to end and reads the outcome from the started intent,
 * the views, UnitVPrefs and AppCache. The panel is closed after every test, so no state carries
 * over to the next one.
 */
package com.example.unitv

import android.view.View
import app.channels.async.SplashXcValidator
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.activities.SplashActivity
import com.example.unitv.utils.AppCache
import com.example.unitv.utils.ChannelLoader
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val panel = StandIn()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = panel.close()

    /**
     * Waits until some activity has been started, then takes that intent off the queue and returns
     * the last part of its class name, so com.example.unitv.activities.MainActivity gives
     * MainActivity; a later call needs a new start.
     */
    private fun opened(): String {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.')
    }

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup()

    /**
     * Builds a fresh SettingsActivity and treats its progress bar turning GONE as the end of its
     * sync; the status text it returns is what the user would read.
     */
    private fun sync(): String {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitUntil { settings.progressBar.visibility == View.GONE }
        return settings.statusView.text.toString()
    }

    @Test
    fun launchCheckOpensHomeOnlyForAnActiveAccount() {
        // With no account set up, the splash sends the user to pick a playlist.
        splash()
        assertEquals("ChangePlaylistActivity", opened())
        // After login but before activation, the splash still opens the playlist screen and no
        // user info is stored.
        panel.login()
        splash()
        assertEquals("ChangePlaylistActivity", opened())
        assertNull(ChannelLoader.loadUserInfo(app))
        // The splash opens home only once the account is active, and then the stored user info has
        // status Active.
        panel.activateAccount()
        splash()
        assertEquals("MainActivity", opened())
        assertEquals("Active", ChannelLoader.loadUserInfo(app)!!.status)
    }

    @Test
    fun validatorRefusesBlockedNonJsonInactiveAndExpiredAccounts() = runBlocking {
        // Each validator call takes the next queued body in order, so the five bodies line up with
        // the five checks below.
        val server = MockWebServer()
        // One hour ahead, so the Banned body is refused for its status and not for its expiry.
        val later = System.currentTimeMillis() / 1000 + 3600
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        for (body in listOf(
            "User blocked", "<html>erro</html>", """{"user_info":{"status":"Banned","exp_date":"$later"}}""",
            """{"user_info":{"status":"Active","exp_date":"1600000000"}}""", """{"user_info":{"status":"active"}}""",
        )) server.enqueue(MockResponse().setBody(body))
        // A plain-text refusal, an HTML page, a Banned status and an exp_date already past each
        // make the validator return false.
        repeat(4) { assertFalse(SplashXcValidator(server.url("/").toString(), "u", "p", splash)) }
        // A lowercase active with no exp_date must pass.
        assertTrue(SplashXcValidator(server.url("/").toString(), "u", "p", splash))
        server.shutdown()
    }

    @Test
    fun syncShowsPersistsAndCachesTheAccountAndAFailedListKeepsTheStoredOne() {
        panel.login()
        sync()
        val movies = ChannelLoader.loadVodStreams(app)!!
        // The first sync stored the movie list; the panel now sends vod_streams as a string, and
        // the second sync must keep the stored movies.
        panel.edit { it.add("vod_streams", JsonPrimitive("quebrado")) }
        val shown = sync()
        // Each line is checked on its own, with the whole status text as the failure message.
        for (line in listOf("Usuário: demo", "Status: Expired", "Canais: 18", "Filmes: ${movies.size}", "Séries: 6")) {
            assertTrue(shown, shown.contains(line))
        }
        // After the sync, the stored lists and the in-memory AppCache must hold the same items.
        assertEquals(AppCache.liveStreams, ChannelLoader.loadChannels(app))
        assertEquals(AppCache.series, ChannelLoader.loadSeries(app))
        assertEquals(18, AppCache.liveStreams.size)
        assertTrue(movies.isNotEmpty())
        // The broken vod_streams left the movies both in storage and in the cache unchanged.
        assertEquals(movies, ChannelLoader.loadVodStreams(app))
        assertEquals(movies, AppCache.vodStreams)
    }

    @Test
    fun syncStoresNothingOnAWrongPasswordShowsAServerErrorAndPromptsWithoutAccount() {
        // With a wrong password, the sync must store no user info.
        panel.login(password = "errada")
        sync()
        assertNull(ChannelLoader.loadUserInfo(app))
        // With the panel closed, the request fails and the status text reports the sync error.
        panel.close()
        assertTrue(sync().startsWith("Erro ao sincronizar"))
        // With nothing stored at all, the sync sends the user to pick a playlist instead.
        app.getSharedPreferences("UnitVPrefs", 0).edit().clear().commit()
        sync()
        assertEquals("ChangePlaylistActivity", opened())
    }
}
