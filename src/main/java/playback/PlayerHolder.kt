package playback

import android.util.Log
import androidx.media3.exoplayer.ExoPlayer

/** The app's player holder: [player] keeps the one ExoPlayer alive across PlayerActivity restarts and [release] releases it. */
object PlayerHolder {
    /**
     * Outlives activities; only release sets it back to null.
     */
    var player: ExoPlayer? = null

    fun release() {
        // A failing release is logged, not thrown, and player is nulled anyway, so the next user
        // builds a new one.
        try {
            player?.release()
        } catch (e: Exception) {
            Log.e("UNITV_DEBUG", "PlayerHolder: erro ao liberar o player: ${e.message}")
        }
        player = null
    }
}
