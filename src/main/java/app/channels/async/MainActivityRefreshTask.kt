/*
 * Runs the main activity's refresh preparation, then reloads its content.
 */
package app.channels.async

import com.example.unitv.activities.MainActivity

suspend fun MainActivityRefreshTask(activity: MainActivity) {
    MainActivity.prepareRefresh(activity)
    activity.refreshContent()
}
