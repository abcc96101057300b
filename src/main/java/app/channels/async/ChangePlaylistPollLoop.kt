/*
 * Calls ChangePlaylistActivity.loadPlaylist with false every 3.5 seconds until the scope stops
 * being active, logging failures instead of ending the loop.
 */
package app.channels.async

import android.util.Log
import com.example.unitv.activities.ChangePlaylistActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ChangePlaylistPollLoop(
    private val activity: ChangePlaylistActivity
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            try {
                ChangePlaylistActivity.loadPlaylist(activity, false)
            } catch (e: Exception) {
                Log.w("ChangeIBO", "Polling erro: ${e.message}")
            }
            // The delay sits outside the try, so a cancellation thrown while waiting ends the
            // loop.
            delay(3500)
        }
    }
}
