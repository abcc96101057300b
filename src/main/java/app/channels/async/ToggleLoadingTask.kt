/*
 * Only switches the activity's loading state on; nothing here turns it off.
 */
package app.channels.async

import com.example.unitv.activities.ChangePlaylistActivity

class ToggleLoadingTask(private val activity: ChangePlaylistActivity) {
    fun run() {
        activity.setLoading(true)
    }
}
