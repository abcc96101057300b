package com.example.unitv

import android.content.Intent
import android.view.View
import com.example.unitv.activities.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val panel = StandIn()

    @After
    fun stop() = panel.close()

    private fun launch(streamId: Int, name: String): PlayerActivity {
        val base = "${panel.url}/live/demo/demo/$streamId"
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("extra_primary_url", "$base.m3u8").putExtra("extra_fallback_url", "$base.ts")
            .putExtra("extra_channel_name", name)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    @Test
    fun playsTheHlsUrlAndHidesTheSpinnerWhenReady() {
        panel.loginAndCache()
        val activity = launch(1002, "ESPN HD")
        assertEquals("${panel.url}/live/demo/demo/1002.m3u8", activity.playerHolder!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        waitUntil { activity.isPrepared }
        assertEquals(View.GONE, activity.progressBar.visibility)
        assertEquals(true, panel.asked("/live/demo/demo/1002.m3u8"))
    }
}
