/*
 * Asks the activity's held view model to reload its channels.
 */
package app.channels.async

import com.example.unitv.activities.CanaisActivity

suspend fun CanaisRefreshTask(activity: CanaisActivity) {
    activity.viewModelHolder.value.loadChannels()
}
