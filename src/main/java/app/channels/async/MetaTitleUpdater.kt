/*
 * Applies metadata only while the title view still shows that title, dropping stale results.
 */
package app.channels.async

import com.example.unitv.activities.MainActivity

suspend fun MetaTitleUpdater(activity: MainActivity, title: String, meta: MetaInfo, animate: Boolean) {
    if (activity.titleView?.text?.toString() == title) {
        activity.updateMeta(meta, title, animate)
    }
}
