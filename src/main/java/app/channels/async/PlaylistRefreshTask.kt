/*
 * Wraps one ChangePlaylistActivity.loadPlaylist call, passing true, as a suspend task.
 */
package app.channels.async

import com.example.unitv.activities.ChangePlaylistActivity

class PlaylistRefreshTask(
    private val activity: ChangePlaylistActivity
) {
    suspend fun run() {
        ChangePlaylistActivity.loadPlaylist(activity, true)
    }
}
