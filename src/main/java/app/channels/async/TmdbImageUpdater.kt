package app.channels.async

import com.example.unitv.utils.PosterLoader
import com.example.unitv.activities.MainActivity

/** Shows a title's TMDB backdrop (else its poster), only while the screen still shows that title. */
fun TmdbImageUpdater(activity: MainActivity, title: String, images: Pair<String?, String?>) {
    // The fetch may finish after the screen moved on, and a stale title's images are dropped.
    if (activity.titleView?.text?.toString() == title) {
        PosterLoader.load(activity.backdropView, images.second ?: images.first)
    }
}
