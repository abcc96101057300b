/*
 * Shows an overview in at most four lines, ending with an ellipsis, but only while the title view
 * still shows the given title.
 */
package app.channels.async

import android.text.TextUtils
import com.example.unitv.activities.MainActivity

suspend fun OverviewTextUpdater(activity: MainActivity, title: String, overview: String) {
    if (activity.titleView?.text == title) {
        activity.overviewView?.text = overview
        activity.overviewView?.maxLines = 4
        activity.overviewView?.ellipsize = TextUtils.TruncateAt.END
    }
}
