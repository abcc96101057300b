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

/**
 * A plain player: EXTRA_URL, EXTRA_FALLBACK when that fails, EXTRA_NAME on screen. A hub's movie or
 * episode also gives EXTRA_RESUME_ID: it starts from that id's position in "vod_resume", and on stop
 * stores its position and duration there (`vod_<id>`, `vod_dur_<id>`, in ms) once the duration is known.
 */
class LightPlayerActivity : AppCompatActivity() {
    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null
    private val resumeId: String? get() = intent.getStringExtra("EXTRA_RESUME_ID")
    private val resume get() = getSharedPreferences("vod_resume", MODE_PRIVATE)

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
        resumeId?.let { exoPlayer.seekTo(resume.getLong("vod_$it", 0L)) }
        exoPlayer.prepare()
        exoPlayer.play()
        player = exoPlayer
        playerView.player = exoPlayer
    }

    override fun onStop() {
        super.onStop()
        playerView.player = null
        val id = resumeId
        val stopped = player
        // An unknown duration is C.TIME_UNSET, which is negative.
        if (id != null && stopped != null && stopped.duration > 0) {
            resume.edit().putLong("vod_$id", stopped.currentPosition).putLong("vod_dur_$id", stopped.duration).apply()
        }
        player?.release()
        player = null
    }
}
