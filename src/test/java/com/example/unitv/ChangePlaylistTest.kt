/*
 * Robolectric tests of ChangePlaylistActivity, which reads the playlists from the appInfoUrl kept
 * in UnitVPrefs. One test follows the spinner and the first listing, then a refresh that picks up
 * a playlist added to the panel. It ends with a choice that stores that playlist's account and
 * opens SplashActivity. The other test points at an address where nothing answers and expects the
 * spinner gone and no list.
 */
package com.example.unitv

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import com.example.unitv.activities.ChangePlaylistActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChangePlaylistTest {
    private val panel = StandIn()
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UnitVPrefs", 0)

    @After
    fun stop() = panel.close()

    /**
     * Stores the address before the activity is built, so it is already in place when setup runs.
     */
    private fun open(appInfoUrl: String): ChangePlaylistActivity {
        prefs.edit().putString("appInfoUrl", appInfoUrl).commit()
        return Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().get()
    }

    @Test
    fun listsPollsAndStoresTheChosenPlaylistsAccount() {
        val activity = open("${panel.url}/app_info")
        val list = activity.findViewById<ListView>(R.id.listPlaylists)
        val spinner = activity.findViewById<ProgressBar>(R.id.progressPlaylists)
        assertEquals(View.VISIBLE, spinner.visibility)
        waitUntil { list.adapter?.count == 2 }
        assertEquals(View.GONE, spinner.visibility)
        assertEquals("Lista Principal", list.adapter.getItem(0))
        panel.edit {
            it.getAsJsonArray("playlists").add(JsonObject().apply {
                addProperty("name", "Lista Nova")
                addProperty("url", "https://painel.exemplo:8443/get.php?username=ana&password=s%40nha&type=m3u_plus")
            })
        }
        // Advances the main looper by 3.5 s so the activity fetches the list again and shows the
        // added playlist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        waitUntil { list.adapter.count == 3 }
        list.performItemClick(null, 2, 2)
        waitUntil { activity.isFinishing }
        // The origin of the playlist URL becomes baseUrl, and its query gives the username and the
        // password, with %40 decoded to @.
        assertEquals("https://painel.exemplo:8443", prefs.getString("baseUrl", null))
        assertEquals("ana", prefs.getString("username", null))
        assertEquals("s@nha", prefs.getString("password", null))
        assertEquals(
            "com.example.unitv.activities.SplashActivity",
            shadowOf(activity).nextStartedActivity.component!!.className,
        )
    }

    @Test
    fun withTheServiceDownTheSpinnerGoesAndNothingIsListed() {
        // Port 9 on the loopback address: the request fails, the spinner is hidden and no adapter
        // is ever set.
        val activity = open("http://127.0.0.1:9/app_info")
        waitUntil { activity.findViewById<ProgressBar>(R.id.progressPlaylists).visibility == View.GONE }
        assertNull(activity.findViewById<ListView>(R.id.listPlaylists).adapter)
    }
}
