/*
 * Suspend task that hands the stored UrlModel to ChangePlaylistActivity.updateUrl for this
 * activity on each run call.
 */
package app.channels.async

import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel

class PlaylistUrlUpdateTask(
    private val activity: ChangePlaylistActivity,
    private val urlModel: AppInfoModel.UrlModel
) {
    suspend fun run() {
        ChangePlaylistActivity.updateUrl(activity, urlModel)
    }
}
