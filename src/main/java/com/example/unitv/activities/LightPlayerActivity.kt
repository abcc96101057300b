package com.example.unitv.activities

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.unitv.R

/** A plain player: EXTRA_URL, EXTRA_FALLBACK when that fails, EXTRA_NAME on screen. */
class LightPlayerActivity : AppCompatActivity() {
    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_light_player)
        playerView = findViewById(R.id.light_player_view)
        findViewById<TextView>(R.id.txtLightName).text = intent.getStringExtra("EXTRA_NAME").orEmpty()
    }

    override fun onStart() {
        super.onStart()
        val url = intent.getStringExtra("EXTRA_URL") ?: return
        var fallback = intent.getStringExtra("EXTRA_FALLBACK")
        val exoPlayer = ExoPlayer.Builder(this).build()
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                val next = fallback
                fallback = null
                if (next == null) {
                    Toast.makeText(this@LightPlayerActivity, "Não foi possível reproduzir.", Toast.LENGTH_LONG).show()
                    return
                }
                exoPlayer.setMediaItem(MediaItem.fromUri(next))
                exoPlayer.prepare()
            }
        })
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        exoPlayer.play()
        player = exoPlayer
        playerView.player = exoPlayer
    }

    override fun onStop() {
        super.onStop()
        playerView.player = null
        player?.release()
        player = null
    }
}
