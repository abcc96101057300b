package playback

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.channels.async.StallRecoveryRunnable
import com.example.unitv.activities.PlayerActivity

/**
 * PlayerActivity's player events: the buffering spinner, the stall check, and on an error the TS
 * fallback once, then re-prepares up to maxRetries, then a toast.
 */
class PlayerEventListener(private val activity: PlayerActivity) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // READY resets retryCount, so a later failure gets the full maxRetries again.
            Player.STATE_READY -> {
                activity.progressBar.visibility = View.GONE
                activity.isPrepared = true
                activity.retryCount = 0
                activity.cancelPendingHide()
            }
            Player.STATE_BUFFERING -> {
                activity.progressBar.visibility = View.VISIBLE
                // Every BUFFERING state schedules a stall check (kind 0) after STALL_TIMEOUT_MS.
                schedule(StallRecoveryRunnable(activity, 0), StallRecoveryRunnable.STALL_TIMEOUT_MS)
            }
        }
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // Another stream while still buffering brings no new BUFFERING state: watch it for a stall too.
        if (activity.player?.playbackState == Player.STATE_BUFFERING) onPlaybackStateChanged(Player.STATE_BUFFERING)
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e(activity.logTag, "Erro no player: ${error.errorCodeName}")
        val fallback = activity.fallbackUrl
        if (fallback != null && activity.primaryUrl != fallback) {
            // The HLS URL failed: the TS URL once; prepareAndPlay makes it the primary URL.
            activity.prepareAndPlay(fallback)
            return
        }
        // Re-prepares use kind 1 after RETRY_DELAY_MS; the count resets only on READY.
        if (activity.retryCount < activity.maxRetries) {
            activity.retryCount++
            schedule(StallRecoveryRunnable(activity, 1), RETRY_DELAY_MS)
            return
        }
        // Retries are spent: the spinner goes and nothing more is attempted.
        activity.progressBar.visibility = View.GONE
        Toast.makeText(activity, "Não foi possível reproduzir o canal.", Toast.LENGTH_LONG).show()
    }

    /**
     * Each check or retry first calls cancelPendingHide, and is kept in hideRunnable before it is
     * posted.
     */
    private fun schedule(runnable: StallRecoveryRunnable, delayMs: Long) {
        activity.cancelPendingHide()
        activity.hideRunnable = runnable
        activity.mainHandler.postDelayed(runnable, delayMs)
    }

    companion object {
        /**
         * 2 s between an error and the re-prepare.
         */
        const val RETRY_DELAY_MS = 2_000L
    }
}
